#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. unpacks target/aar/*.aar into target/aar-x/<artifact>-<version>/ and their classes.jar and
#     libs/*.jar into target/classes (test-only AARs from target/aar-all into target/test-classes);
#  2. applies the aapt1 fix-ups to each AAR's res (ANDROID-BUILD.md P2-P4);
#  3. runs aapt: R.java for the app and every library package -> target/generated-sources/r,
#     resource APK -> target/resources.ap_ (command saved in target/aapt-command.txt);
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Usage: bash src/build/android-prep.sh [project-dir]
set -euo pipefail

BASE=$(cd "${1:-.}" && pwd)
cd "$BASE"

APP_PACKAGE=com.zallevex.crop_manager
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=${2:-target}
AAR_DIR=$T/aar            # the app's AARs (runtime scope)
AAR_ALL=$T/aar-all        # all AARs incl. test-only ones (test scope)
X=$T/aar-x                # unpacked AARs
R_DIR=$T/generated-sources/r
APK=$T/resources.ap_

die() { echo "android-prep: ERROR: $*" >&2; exit 1; }

command -v aapt >/dev/null 2>&1 ||
  die "aapt not found. Install it with: apt-get update && apt-get install -y aapt android-framework-res"
[ -f "$FRAMEWORK" ] ||
  die "$FRAMEWORK not found. Install it with: apt-get update && apt-get install -y android-framework-res"
command -v unzip >/dev/null 2>&1 || die "unzip not found. Install it with: apt-get install -y unzip"
[ -f "$MANIFEST" ] || die "$MANIFEST not found"
[ -d "$AAR_DIR" ] || die "$AAR_DIR not found (maven-dependency-plugin copy-aar runs in 'initialize')"

mkdir -p "$X" "$T/classes" "$T/test-classes"

# --- aapt1 fix-ups on one unpacked AAR's res/ -------------------------------------------------
fixup_res() {
  local res=$1
  [ -d "$res" ] || return 0
  local values=()
  mapfile -t values < <(find "$res" -path '*/values*/*.xml' -type f)
  if [ ${#values[@]} -gt 0 ]; then
    # P2: <id name="x"/> -> <item type="id" name="x"/>
    # P3: no format= on android: attrs in declare-styleables (either attribute order)
    sed -i -E \
      -e 's#<id([[:space:]]+name="[^"]*")[[:space:]]*/>#<item type="id"\1/>#g' \
      -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr[[:space:]]+name="(android:[^"]*)"[[:space:]]+format="[^"]*"#<attr name="\1"#g' \
      "${values[@]}"
  fi
  # P4: declare every @id/ and @+id/ name the AAR's XML mentions (aapt1 has no forward id refs),
  # except the ids its values already declare.
  local used declared
  used=$(grep -rhoE '"@\+?id/[A-Za-z0-9_]+' --include='*.xml' "$res" | sed -E 's#.*id/##' | sort -u || true)
  declared=$(grep -rhoE '<item[^>]*type="id"[^>]*>' --include='*.xml' "$res" 2>/dev/null |
    sed -nE 's#.*name="([^"]*)".*#\1#p' | sort -u || true)
  local missing
  missing=$(comm -23 <(printf '%s\n' "$used" | sed '/^$/d') <(printf '%s\n' "$declared" | sed '/^$/d'))
  if [ -n "$missing" ]; then
    mkdir -p "$res/values"
    {
      echo '<?xml version="1.0" encoding="utf-8"?>'
      echo '<resources>'
      printf '%s\n' "$missing" | sed 's#.*#    <item type="id" name="&"/>#'
      echo '</resources>'
    } > "$res/values/aapt1-ids.xml"
  fi
}

# --- unpack one AAR (only when it is new or changed) and copy its classes ---------------------
# $1 = aar file, $2 = class output dir
unpack_aar() {
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$X/$name
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    fixup_res "$dir/res"
    touch "$dir/.unpacked"
  fi
  local stamp="$out/.aar-stamps/$name"
  if [ ! -f "$stamp" ] || [ "$dir/.unpacked" -nt "$stamp" ]; then
    local jar
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$out"
    done
    mkdir -p "$out/.aar-stamps"
    touch "$stamp"
  fi
}

shopt -s nullglob
app_aars=("$AAR_DIR"/*.aar)
[ ${#app_aars[@]} -gt 0 ] || die "no AARs in $AAR_DIR"

declare -A is_app_aar=()
for aar in "${app_aars[@]}"; do
  unpack_aar "$aar" "$T/classes"
  is_app_aar[$(basename "$aar")]=1
done
# P6: AARs that only tests bring (androidx.test:monitor, espresso-idling-resource)
for aar in "$AAR_ALL"/*.aar; do
  [ -n "${is_app_aar[$(basename "$aar")]:-}" ] && continue
  unpack_aar "$aar" "$T/test-classes"
done

# --- resource dirs and library packages -----------------------------------------------------------
# Order of the library -S dirs: src/build/aar-order.txt (one <artifact>-<version> a line) first, then
# the rest by name. aapt1: the first -S wins, later ones are overlays.
names=()
if [ -f src/build/aar-order.txt ]; then
  while IFS= read -r n; do
    n=${n%%#*}; n=${n//[[:space:]]/}
    [ -n "$n" ] && [ -n "${is_app_aar[$n.aar]:-}" ] && names+=("$n")
  done < src/build/aar-order.txt
fi
for aar in "${app_aars[@]}"; do
  n=$(basename "$aar" .aar)
  [[ " ${names[*]} " == *" $n "* ]] || names+=("$n")
done

res_args=()
packages=()
for n in "${names[@]}"; do
  dir=$X/$n
  has_res=0
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && has_res=1
  [ "$has_res" = 1 ] && res_args+=(-S "$dir/res")
  if [ "$has_res" = 1 ] || [ -s "$dir/R.txt" ]; then
    pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -n 1 | sed -E 's/package="(.*)"/\1/')
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# --- aapt -------------------------------------------------------------------------------------------
cmd=(aapt package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FRAMEWORK"
  -J "$T/r-tmp"
  -F "$APK"
  -S src/main/res "${res_args[@]}")
[ -d src/main/assets ] && cmd+=(-A src/main/assets)
cmd+=(--extra-packages "$extra")

printf '%q ' "${cmd[@]}" | sed -e 's/ $//' -e "s#$T/r-tmp#$R_DIR#" > "$T/aapt-command.txt"
echo >> "$T/aapt-command.txt"

rm -rf "$T/r-tmp"
mkdir -p "$T/r-tmp" "$R_DIR"
if ! "${cmd[@]}" > "$T/aapt.log" 2>&1; then
  cat "$T/aapt.log" >&2
  die "aapt failed (command in $T/aapt-command.txt)"
fi
# keep R.java files whose content did not change untouched, so that they do not force a recompile
(cd "$T/r-tmp" && find . -name '*.java' -type f) | while IFS= read -r f; do
  if ! cmp -s "$T/r-tmp/$f" "$R_DIR/$f"; then
    mkdir -p "$(dirname "$R_DIR/$f")"
    cp "$T/r-tmp/$f" "$R_DIR/$f"
  fi
done
(cd "$R_DIR" && find . -name '*.java' -type f) | while IFS= read -r f; do
  [ -f "$T/r-tmp/$f" ] || rm -f "$R_DIR/$f"
done
rm -rf "$T/r-tmp"

# --- Robolectric build-system config --------------------------------------------------------------
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/$MANIFEST
android_resource_apk=$BASE/$APK
android_custom_package=$APP_PACKAGE
EOF

echo "android-prep: ${#app_aars[@]} AARs, ${#packages[@]} library R packages, R.java in $R_DIR, resources in $APK"
