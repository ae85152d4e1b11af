/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
 * serves. Kept under the shrunk names BaseDrawerActivity uses. Nothing is fetched: every value is
 * the default the app set.
 */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/** FirebaseRemoteConfig. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final Map<String, Object> defaults = new HashMap<>();

    /** getInstance() */
    public static a_2 j() {
        return INSTANCE;
    }

    /** setDefaultsAsync(Map) */
    public e6.j_2<Void> v(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
        return new e6.j_2<>(true, null);
    }

    /** setConfigSettingsAsync(FirebaseRemoteConfigSettings) */
    public e6.j_2<Void> t(t8.n_2 settings) {
        return new e6.j_2<>(true, null);
    }

    /** fetchAndActivate(): completes at once; the active values stay the defaults. */
    public e6.j_2<Boolean> i() {
        return new e6.j_2<>(true, Boolean.FALSE);
    }

    /** getString(key): the default set for the key, or "". */
    public String l(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
