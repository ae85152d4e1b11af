/*
 * Static helpers shared by the app's Android screens: they toggle view visibility, validate form
 * fields and spinners, map stored enum-name strings to enum constants and then to spinner
 * positions, fill searchable spinners from database cursors, build yyyy-MM-dd date windows and
 * date lists, describe elapsed time, format currency, load and save a logo bitmap, and show
 * toasts. Spinner filling and key lookup work as a pair: the populate methods append each cursor
 * row to a label list and a uid-keyed LinkedHashMap in the same order, and getSelectedKey later
 * reads the uid at the spinner's position. Most string and color lookups go through the
 * application context from WalletApplication, and currency formatting reads the chosen currency
 * code from default shared preferences. The class keeps no fields, and each date helper builds its
 * own formatter and Calendar on every call.
 */
package app.helper;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputLayout;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import enums.FieldType;
import enums.HarvestType;
import enums.HarvestUnit;
import enums.SpecificToPlanting;
import enums.YesNo;
import enums.YesNoOption;
import enums.ViewGrouping;
import enums.FieldStatus;
import enums.LightProfile;
import enums.PlanStatus;
import enums.CultivationLevel;
import enums.PlantingStatus;
import enums.SpecificToField;
import enums.TreatmentType;

import model.Planting;

import adapter.SpinnerListAdapter;

/**
 * Holds only static methods and no fields, so every call works from its arguments, the application
 * context and shared preferences alone.
 */
public class FarmUtils {

    /**
     * GONE removes the group from layout so its siblings close the gap; the show, hide and
     * is-visible helpers below repeat this pattern for spinners and TextInputLayouts.
     */
    public static void hideView(ViewGroup viewGroup) {
        viewGroup.setVisibility(View.GONE);
    }

    public static void showView(ViewGroup viewGroup) {
        viewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Checks only this view's own flag, so it returns true for a child whose parent is hidden.
     */
    public static boolean isVisible(ViewGroup viewGroup) {
        return viewGroup.getVisibility() == View.VISIBLE;
    }

    public static void hideSpinner(Spinner spinner) {
        spinner.setVisibility(View.GONE);
    }

    public static void showSpinner(Spinner spinner) {
        spinner.setVisibility(View.VISIBLE);
    }

    public static boolean isSpinnerVisible(Spinner spinner) {
        return spinner.getVisibility() == View.VISIBLE;
    }

    public static boolean isLayoutVisible(TextInputLayout textInputLayout) {
        return textInputLayout.getVisibility() == View.VISIBLE;
    }

    public static void hideLayout(TextInputLayout textInputLayout) {
        textInputLayout.setVisibility(View.GONE);
    }

    public static void showLayout(TextInputLayout textInputLayout) {
        textInputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the field is shown and holds non-blank text, clearing any earlier
     * error on the layout; a blank value (empty, whitespace or a lone dot, as isBlank defines it)
     * sets the required message instead.
     */
    public static boolean validateRequiredText(EditText editText, TextInputLayout textInputLayout) {
        if (editText.getVisibility() == View.VISIBLE) {
            if (isBlank(editText.getText().toString())) {
                textInputLayout.setError(WalletApplication.getAppContext().getString(R.string.required_message));
                return false;
            } else {
                textInputLayout.setError(null);
                return true;
            }
        } else {
            // A hidden field returns false without touching the error, so callers that combine
            // several results with AND treat a hidden field the same as an empty one.
            return false;
        }
    }

    /**
     * Puts the error background on the spinner and flags the selected item's TextView when the
     * selection is null or the literal key "default"; any other value restores the normal
     * background and clears the flag.
     */
    public static boolean validateSpinnerSelection(String selection, Spinner spinner) {
        Context context = WalletApplication.getAppContext();
        // getSelectedView can be null, for example when the adapter is empty, hence the null
        // checks before the error text is touched. The cast requires the item layout's root view
        // to be a TextView.
        TextView errorText = (TextView) spinner.getSelectedView();

        // The constant is on the left of equals, so a null selection does not throw before the
        // null check on the right is reached.
        if ("default".equals(selection) || selection == null) {
            spinner.setBackgroundResource(R.drawable.error_bg_spinner);

            if (errorText != null) {
                errorText.setError(context.getString(R.string.required_message) , null);
                errorText.setTextColor(context.getResources().getColor(R.color.theme_accent));
            }
            return false;
        }
        spinner.setBackgroundResource(R.drawable.spinner_background);
        if (errorText != null) {
            errorText.setError(null);
        }
        return true;
    }

    /**
     * Same visual error handling as validateSpinnerSelection, but it fails when the two values are
     * equal rather than when a value is missing; val1 must not be null because equals is called on
     * it.
     */
    public static boolean validateSpinnerNotEqual(String val1, String val2, Spinner spinner) {
        Context context = WalletApplication.getAppContext();
        TextView errorText = (TextView) spinner.getSelectedView();

        if (val1.equals(val2)) {
            spinner.setBackgroundResource(R.drawable.error_bg_spinner);

            if (errorText != null) {
                errorText.setError(context.getString(R.string.required_message) , null);
                errorText.setTextColor(context.getResources().getColor(R.color.theme_accent));
            }
            return false;
        }
        spinner.setBackgroundResource(R.drawable.spinner_background);
        if (errorText != null) {
            errorText.setError(null);
        }
        return true;
    }

    /**
     * Scans every position and keeps the last match; with no match it returns 0, so an unknown
     * unit selects the first item. The spinner's items must be HarvestUnit constants, since equals
     * on an enum is identity and never matches a string.
     */
    public static int findQuantityUnitIndex(Spinner spinner, String unit) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseQuantityUnit(unit))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * Compares by toString rather than equals, so it works for spinners holding plain strings or
     * objects whose toString is the label; ties resolve to the last match and no match gives 0.
     */
    public static int findLabelIndex(Spinner spinner, String label) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * Maps a stored name to a HarvestType by declaration position, not by valueOf, so reordering
     * the enum's constants changes which string maps where. Unlike most parsers here, any
     * unrecognised string maps to position 3 rather than 0; a null argument throws
     * NullPointerException from the string switch.
     */
    public static HarvestType parseReportGroup(String reportGroup) {
        HarvestType option = HarvestType.values()[0];
        switch (reportGroup) {
            case "DEFAULT":
                option = HarvestType.values()[0];
                break;
            case "CATEGORY":
                option = HarvestType.values()[1];
                break;
            case "HARVEST":
                option = HarvestType.values()[2];
                break;
            default:
                option = HarvestType.values()[3];
                break;
        }
        return option;
    }

    /**
     * The find*Index helpers all follow this shape: convert the stored string with the matching
     * parse method, then return the last spinner position whose item equals that constant, or 0 if
     * none does.
     */
    public static int findReportGroupIndex(Spinner spinner, String reportBy) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseReportGroup(reportBy))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * Three outcomes only: DEFAULT gives position 0, CATEGORY gives 1, and every other string
     * gives 2.
     */
    public static ViewGrouping parseViewGrouping(String viewGroup) {
        ViewGrouping group = ViewGrouping.values()[0];
        switch (viewGroup) {
            case "DEFAULT":
                group = ViewGrouping.values()[0];
                break;
            case "CATEGORY":
                group = ViewGrouping.values()[1];
                break;
            default:
                group = ViewGrouping.values()[2];
                break;
        }
        return group;
    }

    public static int findViewGroupingIndex(Spinner spinner, String viewBy) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseViewGrouping(viewBy))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * Seven known names map to positions 0 through 6; an unknown string keeps the initial position
     * 0, the same result as DEFAULT.
     */
    public static TreatmentType parseInputCategory(String inputCategory) {
        TreatmentType option = TreatmentType.values()[0];
        switch (inputCategory) {
            case "DEFAULT":
                option = TreatmentType.values()[0];
                break;
            case "FERTILIZER":
                option = TreatmentType.values()[1];
                break;
            case "FUNGICIDE":
                option = TreatmentType.values()[2];
                break;
            case "HERBICIDE":
                option = TreatmentType.values()[3];
                break;
            case "INSECTICIDE":
                option = TreatmentType.values()[4];
                break;
            case "NUTRIENTS":
                option = TreatmentType.values()[5];
                break;
            case "OTHER":
                option = TreatmentType.values()[6];
                break;
        }
        return option;
    }

    public static int findInputCategoryIndex(Spinner spinner, String category) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseInputCategory(category))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * Three known names map to positions 0 to 2; any other string keeps position 0.
     */
    public static CultivationLevel parseCultivationLevel(String cultivatedLevel) {
        CultivationLevel level = CultivationLevel.values()[0];
        switch (cultivatedLevel) {
            case "DEFAULT":
                level = CultivationLevel.values()[0];
                break;
            case "PARTIALLY_CULTIVATED":
                level = CultivationLevel.values()[1];
                break;
            case "FULLY_CULTIVATED":
                level = CultivationLevel.values()[2];
                break;
        }
        return level;
    }

    public static int findCultivationLevelIndex(Spinner spinner, String cultivatedLevel) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseCultivationLevel(cultivatedLevel))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * Only two names are recognised; an unknown string falls back to position 0, the same as
     * PLANTED.
     */
    public static PlantingStatus parseCropStatus(String plantingStatus) {
        PlantingStatus status = PlantingStatus.values()[0];
        switch (plantingStatus) {
            case "PLANTED":
                status = PlantingStatus.values()[0];
                break;
            case "HARVESTED":
                status = PlantingStatus.values()[1];
                break;
        }
        return status;
    }

    public static int findCropStatusIndex(Spinner spinner, String cropStatus) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseCropStatus(cropStatus))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * Nineteen names map to positions 0 to 18 in the order listed, so the enum must keep that
     * declaration order; each case label must match the stored string exactly, and an unknown name
     * keeps position 0.
     */
    public static HarvestUnit parseQuantityUnit(String valueUnit) {
        HarvestUnit harvestUnit = HarvestUnit.values()[0];
        switch (valueUnit) {
            case "DEFAULT":
                harvestUnit = HarvestUnit.values()[0];
                break;
            case "QUANTITY":
                harvestUnit = HarvestUnit.values()[1];
                break;
            case "BALES":
                harvestUnit = HarvestUnit.values()[2];
                break;
            case "BUNCHES":
                harvestUnit = HarvestUnit.values()[3];
                break;
            case "BUSHELS":
                harvestUnit = HarvestUnit.values()[4];
                break;
            case "DOZEN":
                harvestUnit = HarvestUnit.values()[5];
                break;
            case "GALLONS":
                harvestUnit = HarvestUnit.values()[6];
                break;
            case "GRAMS":
                harvestUnit = HarvestUnit.values()[7];
                break;
            case "KILOGRAMS":
                harvestUnit = HarvestUnit.values()[8];
                break;
            case "LITRES":
                harvestUnit = HarvestUnit.values()[9];
                break;
            case "OUNCES":
                harvestUnit = HarvestUnit.values()[10];
                break;
            case "PINTS":
                harvestUnit = HarvestUnit.values()[11];
                break;
            case "POUNDS":
                harvestUnit = HarvestUnit.values()[12];
                break;
            case "QUARTZ":
                harvestUnit = HarvestUnit.values()[13];
                break;
            case "TONNES":
                harvestUnit = HarvestUnit.values()[14];
                break;
            case "BOXES":
                harvestUnit = HarvestUnit.values()[15];
                break;
            case "SACKS":
                harvestUnit = HarvestUnit.values()[16];
                break;
            case "BASKETS":
                harvestUnit = HarvestUnit.values()[17];
                break;
            case "BARRELS":
                harvestUnit = HarvestUnit.values()[18];
                break;
        }
        return harvestUnit;
    }

    /**
     * Six names map in order to positions 0 to 5 of LightProfile; an unknown string gives position
     * 0.
     */
    public static LightProfile parseSunExposure(String sunExposure) {
        LightProfile mExposure = LightProfile.values()[0];
        switch (sunExposure) {
            case "DEFAULT":
                mExposure = LightProfile.values()[0];
                break;
            case "FULL_SUN":
                mExposure = LightProfile.values()[1];
                break;
            case "FULL_TO_PARTIAL_SUN":
                mExposure = LightProfile.values()[2];
                break;
            case "PARTIAL_SUN":
                mExposure = LightProfile.values()[3];
                break;
            case "PARTIAL_SHADE":
                mExposure = LightProfile.values()[4];
                break;
            case "FULL_SHADE":
                mExposure = LightProfile.values()[5];
                break;
        }
        return mExposure;
    }

    /**
     * Turns the spinner position back into a uid by listing the map's keys in insertion order.
     * This lines up only when the map and the spinner's list were filled together in the same
     * order, as the populate methods do, and uids are unique, since a repeated uid keeps one key
     * but adds two labels. An empty map returns null, and a position outside the key list, such as
     * -1 when nothing is selected, is caught and also returns null.
     */
    public static String getSelectedKey(LinkedHashMap<String, String> keyValuePairs, CustomSearchableSpinner spinner) {
        String selectedKey = null;

        if (keyValuePairs.size() == 0) {
            return selectedKey;
        }

        try {
            List<String> keyEntries = new ArrayList<>();
            keyEntries.addAll(keyValuePairs.keySet());
            selectedKey = keyEntries.get(spinner.getSelectedItemPosition());
        } catch (Exception e) {
            selectedKey = null;
        }

        return selectedKey;
    }

    /**
     * Reads the logo file path stored under the key_logo_path preference and decodes that file; a
     * missing preference, a missing file (FileNotFoundException is an IOException) or undecodable
     * data all end in null.
     */
    public static Bitmap loadLogoBitmap(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String path = prefs.getString(context.getString(R.string.key_logo_path), null);

        if (path != null) {
            try {
                FileInputStream fis = new FileInputStream(path);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Opens the data through the ContentResolver, so both content and file URIs can be read; a
     * null stream or an IOException returns null, and decodeStream itself returns null for data it
     * cannot decode.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Attaches a watcher that re-checks the field on every edit, so the required error appears as
     * soon as the text becomes blank and clears once it is not; the check uses the trimmed text,
     * so spaces alone still count as blank.
     */
    public static void bindRequiredError(EditText editText, TextInputLayout inputLayout) {
        editText.addTextChangedListener(new SimpleTextWatcher(editText) {
            @Override
            public void onTextChanged(EditText editText, String newText) {
                if (isBlank(getTrimmedText(editText))) {
                    inputLayout.setError(WalletApplication.getAppContext().getString(R.string.required_message));
                } else {
                    inputLayout.setError(null);
                }
            }
        });
    }

    /**
     * Returns one yyyy-MM entry per month, stepping from the start date while it is still before
     * the end date. Example: start on day 15 of month 1 and end on day 10 of month 3; month 1 and
     * month 2 are added, then day 15 of month 3 is after the end, so the loop stops and the end
     * month is left out.
     */
    public static List<String> monthsBetween(String startDate, String endDate) {
        List<String> yearMonths = new ArrayList<>();
        String pattern = "yyyy-MM-dd";
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        try {
            // If either string fails to parse, the trace is printed and that calendar keeps the
            // current time, so the loop then runs against now.
            startCalendar.setTime(dateFormat.parse(startDate));
            endCalendar.setTime(dateFormat.parse(endDate));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Calendar.add clamps the day of month, so a start on the 31st drifts to an earlier day
        // after a short month and stays there for later steps.
        while (startCalendar.before(endCalendar)) {
            String currentDate = dateFormat.format(startCalendar.getTime()).toUpperCase();
            String[] segments = currentDate.split("-");
            // The formatted date is split on its dashes and only the year and month parts are
            // kept.
            String yearMonth = segments[0] + "-" + segments[1];
            System.out.printf("Modified Date: %s%n", yearMonth);
            yearMonths.add(yearMonth);
            startCalendar.add(Calendar.MONTH, 1);
        }

        return yearMonths;
    }

    /**
     * Parses with the yyyy pattern; DateFormat.parse(String) stops once the pattern is consumed,
     * so a full yyyy-MM-dd string also works and yields the first day of that year.
     */
    public static List<String> yearsBetween(String startDate, String endDate) {
        System.out.printf("Start: %s, End: %s%n", startDate, endDate);
        List<String> years = new ArrayList<>();
        String pattern = "yyyy";
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        try {
            startCalendar.setTime(dateFormat.parse(startDate));
            endCalendar.setTime(dateFormat.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The end year is included because equal calendars also pass the test, so a start and end
        // in the same year give one entry and three consecutive years give three.
        while (startCalendar.before(endCalendar) || startCalendar.equals(endCalendar)) {
            String year = dateFormat.format(startCalendar.getTime()).toUpperCase();
            System.out.printf("Modified Date: %s%n", year);
            years.add(year);
            startCalendar.add(Calendar.YEAR, 1);
        }

        return years;
    }

    /**
     * Produces MM-dd labels for each day from start to end, both included. The loop adds every day
     * before the end, then the lines after it add the day where stepping stopped, which is the end
     * date when both parse to midnight. Equal dates give a single entry, and a start after the end
     * also gives one entry, the start day.
     */
    public static List<String> monthDaysBetween(String startDate, String endDate) {
        System.out.printf("Start: %s, End: %s%n", startDate, endDate);
        List<String> monthDays = new ArrayList<>();
        String pattern = "yyyy-MM-dd";
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        try {
            startCalendar.setTime(dateFormat.parse(startDate));
            endCalendar.setTime(dateFormat.parse(endDate));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        while (startCalendar.before(endCalendar)) {
            String currentDate = dateFormat.format(startCalendar.getTime()).toUpperCase();
            String[] segments = currentDate.split("-");
            String monthDay = segments[1] + "-" + segments[2];
            monthDays.add(monthDay);
            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        String lastDate = dateFormat.format(startCalendar.getTime()).toUpperCase();
        String[] segments = lastDate.split("-");
        String monthDay = segments[1] + "-" + segments[2];
        monthDays.add(monthDay);

        return monthDays;
    }

    /**
     * DONE maps to position 0 and PLANNED to position 1; any other string also gives position 0,
     * the same as DONE.
     */
    public static PlanStatus parseTaskStatus(String taskStatus) {
        PlanStatus status = PlanStatus.values()[0];
        switch (taskStatus) {
            case "PLANNED":
                status = PlanStatus.values()[1];
                break;
            case "DONE":
                status = PlanStatus.values()[0];
                break;
        }
        return status;
    }

    public static int findTaskStatusIndex(Spinner spinner, String status) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseTaskStatus(status))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * Four names map to positions 0 to 3 of FieldStatus; an unknown string keeps position 0.
     */
    public static FieldStatus parseFieldStatus(String fieldStatus) {
        FieldStatus status = FieldStatus.values()[0];
        switch (fieldStatus) {
            case "DEFAULT":
                status = FieldStatus.values()[0];
                break;
            case "AVAILABLE":
                status = FieldStatus.values()[1];
                break;
            case "PARTIALLY_CULTIVATED":
                status = FieldStatus.values()[2];
                break;
            case "FULLY_CULTIVATED":
                status = FieldStatus.values()[3];
                break;
        }
        return status;
    }

    public static int findFieldStatusIndex(Spinner spinner, String fieldStatus) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseFieldStatus(fieldStatus))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * Five names map to positions 0 to 4 of FieldType; an unknown string keeps position 0.
     */
    public static FieldType parseSpaceType(String spaceType) {
        FieldType type = FieldType.values()[0];
        switch (spaceType) {
            case "DEFAULT":
                type = FieldType.values()[0];
                break;
            case "FIELD":
                type = FieldType.values()[1];
                break;
            case "GREENHOUSE":
                type = FieldType.values()[2];
                break;
            case "SPEEDLING":
                type = FieldType.values()[3];
                break;
            case "GROW_TENT":
                type = FieldType.values()[4];
                break;
        }
        return type;
    }

    public static int findSpaceTypeIndex(Spinner spinner, String fieldType) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseSpaceType(fieldType))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    public static int findSunExposureIndex(Spinner spinner, String sunExposure) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseSunExposure(sunExposure))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * The four yes/no parsers here share one mapping: DEFAULT to 0, NO to 1, YES to 2, and
     * anything else to 0. Each returns its own enum type, so a spinner must hold constants of the
     * matching type for its find*Index helper to match.
     */
    public static YesNoOption parseYesNoOption(String yesNoOption) {
        YesNoOption option = YesNoOption.values()[0];
        switch (yesNoOption) {
            case "DEFAULT":
                option = YesNoOption.values()[0];
                break;
            case "NO":
                option = YesNoOption.values()[1];
                break;
            case "YES":
                option = YesNoOption.values()[2];
                break;
        }
        return option;
    }

    public static YesNo parseYesNo(String yesNo) {
        YesNo option = YesNo.values()[0];
        switch (yesNo) {
            case "DEFAULT":
                option = YesNo.values()[0];
                break;
            case "NO":
                option = YesNo.values()[1];
                break;
            case "YES":
                option = YesNo.values()[2];
                break;
        }
        return option;
    }

    public static SpecificToField parseSpecificToField(String specificToField) {
        SpecificToField option = SpecificToField.values()[0];
        switch (specificToField) {
            case "DEFAULT":
                option = SpecificToField.values()[0];
                break;
            case "NO":
                option = SpecificToField.values()[1];
                break;
            case "YES":
                option = SpecificToField.values()[2];
                break;
        }
        return option;
    }

    public static SpecificToPlanting parseSpecificToPlanting(String specificToPlanting) {
        SpecificToPlanting option = SpecificToPlanting.values()[0];
        switch (specificToPlanting) {
            case "DEFAULT":
                option = SpecificToPlanting.values()[0];
                break;
            case "NO":
                option = SpecificToPlanting.values()[1];
                break;
            case "YES":
                option = SpecificToPlanting.values()[2];
                break;
        }
        return option;
    }

    public static int findYesNoOptionIndex(Spinner spinner, String yesNoOption) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseYesNoOption(yesNoOption))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    public static int findSpecificToFieldIndex(Spinner spinner, String specificToField) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseSpecificToField(specificToField))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    public static int findSpecificToPlantingIndex(Spinner spinner, String specificToPlanting) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseSpecificToPlanting(specificToPlanting))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    public static int findYesNoIndex(Spinner spinner, String yesNo) {
        int itemIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(parseYesNo(yesNo))) {
                itemIndex = i;
            }
        }
        return itemIndex;
    }

    /**
     * Treats null, empty, whitespace-only and a lone dot after trimming (for example " . ") as
     * blank, so a value of just a point fails the required checks above.
     */
    public static boolean isBlank(String val) {
        if (val == null) {
            return true;
        } else {
            return TextUtils.isEmpty(val.trim()) || ".".equals(val.trim());
        }
    }

    /**
     * Writes the calendar's date as yyyy-MM-dd and clears any error on the field, then resets the
     * passed calendar to the current time, so a caller that keeps the same calendar finds it back
     * at now after each call.
     */
    public static void setDateText(EditText editText, Calendar cal) {
        String uiDate = "yyyy-MM-dd";
        SimpleDateFormat dateFormatter = new SimpleDateFormat(uiDate, Locale.US);
        Date date = cal.getTime();
        String modifiedDate = dateFormatter.format(date);
        editText.setText(modifiedDate);
        editText.setError(null);
        cal.setTime(new Date());
    }

    /**
     * String.valueOf keeps the double's own text form, so 2.0 becomes "2.0" and very large or very
     * small values use exponent notation such as 1.0E7.
     */
    public static String doubleToString(double value) {
        return String.valueOf(value);
    }

    /**
     * Converts yyyy-MM-dd to dd/MM/yyyy with strict parsing, so an out-of-range month or day is
     * rejected rather than rolled over. The input must parse: on failure the date stays null and
     * the final format call throws instead of returning text.
     */
    public static String formatDateToDisplay(String srcDate) {
        String reqPattern = "yyyy-MM-dd";
        DateFormat reqDateFormat = new SimpleDateFormat(reqPattern);
        reqDateFormat.setLenient(false);
        String resPattern = "dd/MM/yyyy";
        DateFormat resDateFormat = new SimpleDateFormat(resPattern);
        resDateFormat.setLenient(false);
        Date inputDate = null;
        try {
            inputDate = reqDateFormat.parse(srcDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resDateFormat.format(inputDate);
    }

    /**
     * Reads name and uid from each row (getColumnIndexOrThrow throws if either column is missing),
     * optionally relabels the row, and appends it to both the label list and the uid map in the
     * same order that getSelectedKey depends on. The lists are appended to, not cleared, so a
     * reused list must be cleared first. The cursor is closed here once read, and a null cursor
     * leaves the spinner without an adapter.
     */
    public static void populateSpinnerFromCursor(LinkedHashMap<String, String> keyValuePairs,
                                                 List<String> selectionList, CustomSearchableSpinner spinner, Cursor cursor, String title, Context context, String type, boolean ignoreDefault) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

                // FIELDS and CROPS rows whose uid is "default" get the all-fields or all-crops
                // label when ignoreDefault is set; any other type keeps the row's name.
                switch (type) {
                    case "FIELDS":
                        name = resolveFieldLabel(uid, name, ignoreDefault, context);
                        break;
                    case "CROPS":
                        name = resolveCropLabel(uid, name, ignoreDefault, context);
                        break;
                    default:
                        name = passThrough(name);
                        break;
                }

                selectionList.add(name);
                keyValuePairs.put(uid, name);
            }
            closeCursor(cursor);
            SpinnerListAdapter adapter = new SpinnerListAdapter(context, R.layout.spinner_dropdown_item, selectionList);
            spinner.setAdapter(adapter);
            spinner.setTitle(title);
        }
    }

    /**
     * The label changes only when ignoreDefault is set and the uid is exactly "default"; otherwise
     * the row's own name is shown.
     */
    public static String resolveCropLabel(String uid, String name, boolean ignoreDefault, Context context) {
        if (ignoreDefault && "default".equals(uid)) {
            return context.getString(R.string.all_crops);
        }

        return name;
    }

    public static String resolveFieldLabel(String uid, String name, boolean ignoreDefault, Context context) {
        if (ignoreDefault && "default".equals(uid)) {
            return context.getString(R.string.all_fields);
        }

        return name;
    }

    /**
     * Builds a full Planting from each row through the shared PlantingAdapter instance and uses
     * its label as the list entry and its uid as the map key. As with populateSpinnerFromCursor,
     * list and map are filled in the same order and the cursor is closed after the loop.
     */
    public static void populatePlantingSpinner(LinkedHashMap<String, String> keyValuePairs,
                                               List<String> selectionList, CustomSearchableSpinner spinner, Cursor cursor, String title, Context context, boolean labelWithField) {
        if (cursor != null) {
            PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();

            while (cursor.moveToNext()) {
                Planting plantModel = plantingAdapter.buildModelInstance(cursor);
                String plantingDisplay = buildPlantingLabel(plantModel, true);

                selectionList.add(plantingDisplay);
                keyValuePairs.put(plantModel.getUid(), plantingDisplay);
            }
            closeCursor(cursor);
            SpinnerListAdapter adapter = new SpinnerListAdapter(context, R.layout.spinner_dropdown_item, selectionList);
            spinner.setAdapter(adapter);
            spinner.setTitle(title);
        }
    }

    /**
     * The label text comes entirely from Planting.toString, so changing how plantings read in
     * spinners means changing that method.
     */
    public static String buildPlantingLabel(Planting plantModel, boolean labelWithField) {
        return plantModel.toString();
    }

    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Whole days between the timestamp and now, truncated toward zero by integer division: 36
     * hours back gives 1, and a timestamp in the future gives zero or a negative count. A day is
     * taken as a fixed 86,400,000 ms.
     */
    public static int daysSince(long timeInMilliseconds) {
        Date currentDate = Calendar.getInstance().getTime();
        Date pastDate = new Date(timeInMilliseconds);
        long difference = currentDate.getTime() - pastDate.getTime();

        // Convert difference from milliseconds to days
        final int millisecondsInADay = 24 * 60 * 60 * 1000;
        return (int) (difference / millisecondsInADay);
    }

    /**
     * Returns {start, end} as yyyy-MM-dd strings for a preset code. Positive codes look back: 2 to
     * 12 go back that many months from today, 14 is this year to date, 15 the whole previous year,
     * 16 three years back, and 13 or any code above 16 six years back; 1 is this month to date and
     * 0 the whole previous month. Negative codes: -1 last 7 days, -2 yesterday to today, -3 last
     * 14 days, -4 today, and -5, -6, -7 and anything lower look ahead 2, 7, 14 and 21 days.
     */
    public static String[] dateRangeForPreset(int preset) {
        Calendar calendar = Calendar.getInstance();
        Date endDate, startDate;
        String[] dateWindows = new String[2];

        if (preset > 1) {
            if (preset <= 12) {
                endDate = calendar.getTime();
                // Example: preset 3 on the 20th of a month starts on the 20th three months
                // earlier, with add clamping the day if that month is shorter.
                calendar.add(Calendar.MONTH, -preset);
                startDate = calendar.getTime();
            } else if (preset == 14) {
                // This year
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                // Setting DAY_OF_YEAR to 1 moves to the first of January of the current year; the
                // YEAR set on the line before leaves the year as it was.
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
                endDate = Calendar.getInstance().getTime();
            } else if (preset == 15) {
                // Last year
                calendar.add(Calendar.YEAR, -1);
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
                // After the year start is captured, the same calendar is moved to December and
                // then to its last day, giving the 31st of December of the previous year; the
                // month is set first so the maximum is taken for December.
                calendar.set(Calendar.MONTH, 11);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
                endDate = calendar.getTime();
            } else if (preset == 16) {
                endDate = calendar.getTime();
                calendar.add(Calendar.YEAR, -3);
                startDate = calendar.getTime();
            } else {
                endDate = calendar.getTime();
                calendar.add(Calendar.YEAR, -6);
                startDate = calendar.getTime();
            }

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == 1) {
            endDate = calendar.getTime();
            // Month to date: the end is now and the start is the first of the current month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == 0) {
            // The whole previous month: step back one month, take its first day, then its last day
            // through getActualMaximum, for example 28 or 29 in February.
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -1) {
            // last 7 days
            endDate = calendar.getTime();
            // Going back 6 days rather than 7 makes a seven-day window with today included; the -3
            // branch subtracts 13 for a fourteen-day window on the same basis.
            calendar.add(Calendar.DATE, -6);
            startDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -2) {
            // Yesterday
            endDate = calendar.getTime();
            calendar.add(Calendar.DATE, -1);
            startDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -3) {
            // Last two weeks
            endDate = calendar.getTime();
            calendar.add(Calendar.DATE, -13);
            startDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -4) {
            // Today
            startDate = calendar.getTime();
            endDate = startDate;

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -5) {
            // Next three days
            startDate = calendar.getTime();
            // Adding 2 days gives three calendar days with today included; the branches below add
            // 7, 14 and 21 days to today.
            calendar.add(Calendar.DATE, 2);
            endDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -6) {
            // Next week
            startDate = calendar.getTime();
            calendar.add(Calendar.DATE, 7);
            endDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -7) {
            // Next two weeks
            startDate = calendar.getTime();
            calendar.add(Calendar.DATE, 14);
            endDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else {
            // Next three weeks
            startDate = calendar.getTime();
            calendar.add(Calendar.DATE, 21);
            endDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        }

        return dateWindows;
    }

    /**
     * Same preset codes as dateRangeForPreset, except that longer look-back windows start on a
     * boundary: 2 to 12 start on the first day of the month reached, and 16 and the six-year
     * branch start on the first of January of the year reached. Example: preset 3 on the 20th of a
     * month starts on the 1st of the month three months earlier.
     */
    public static String[] dateRangeStartOfMonths(int preset) {
        Calendar calendar = Calendar.getInstance();
        Date endDate, startDate;
        String[] dateWindows = new String[2];

        if (preset > 1) {
            if (preset <= 12) {
                endDate = calendar.getTime();
                calendar.add(Calendar.MONTH, -preset);
                // Day 1 is set after the month step, so any clamping done by add has no effect on
                // the result.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = calendar.getTime();
            } else if (preset == 14) {
                // This year
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
                endDate = Calendar.getInstance().getTime();
            } else if (preset == 15) {
                // Last year
                calendar.add(Calendar.YEAR, -1);
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
                calendar.set(Calendar.MONTH, 11);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
                endDate = calendar.getTime();
            } else if (preset == 16) {
                endDate = calendar.getTime();
                calendar.add(Calendar.YEAR, -3);
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
            } else {
                endDate = calendar.getTime();
                calendar.add(Calendar.YEAR, -6);
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                startDate = calendar.getTime();
            }

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == 1) {
            endDate = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == 0) {
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -1) {
            endDate = calendar.getTime();
            calendar.add(Calendar.DATE, -6);
            startDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -2) {
            // Yesterday
            endDate = calendar.getTime();
            calendar.add(Calendar.DATE, -1);
            startDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -3) {
            // Last two weeks
            endDate = calendar.getTime();
            calendar.add(Calendar.DATE, -13);
            startDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -4) {
            // Today
            startDate = calendar.getTime();
            endDate = startDate;

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -5) {
            // Next three days
            startDate = calendar.getTime();
            calendar.add(Calendar.DATE, 2);
            endDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -6) {
            // Next week
            startDate = calendar.getTime();
            calendar.add(Calendar.DATE, 7);
            endDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else if (preset == -7) {
            // Next two weeks
            startDate = calendar.getTime();
            calendar.add(Calendar.DATE, 14);
            endDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        } else {
            // Next three weeks
            startDate = calendar.getTime();
            calendar.add(Calendar.DATE, 21);
            endDate = calendar.getTime();

            dateWindows[0] = formatIsoDate(startDate);
            dateWindows[1] = formatIsoDate(endDate);
        }

        return dateWindows;
    }

    /**
     * Locale.US keeps the digits ASCII, so the result has the same yyyy-MM-dd shape whatever the
     * device locale.
     */
    public static String formatIsoDate(Date date) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Wraps each value in single quotes and separates them with commas, for example [a, b] gives
     * 'a','b'; an empty list gives an empty string.
     */
    public static String quoteJoin(List<String> keyStrings) {
        StringBuilder concat = new StringBuilder();
        for (int index = 0; index < keyStrings.size(); index++) {
            concat.append("'");
            concat.append(keyStrings.get(index));
            concat.append("'");
            if (index < (keyStrings.size() - 1)) {
                concat.append(",");
            }
        }

        return concat.toString();
    }

    /**
     * Same joining without quotes: [a, b] gives a,b, and no comma follows the last item.
     */
    public static String joinValues(List<String> keyStrings) {
        StringBuilder concat = new StringBuilder();
        for (int index = 0; index < keyStrings.size(); index++) {
            concat.append(keyStrings.get(index));
            if (index < (keyStrings.size() - 1)) {
                concat.append(",");
            }
        }

        return concat.toString();
    }

    /**
     * The parsed date is local midnight, so it lies after now only from tomorrow onward and
     * today's date returns false; blank or unparseable input also returns false.
     */
    public static boolean isFutureDate(String srcDate) {
        if (isBlank(srcDate)) {
            return false;
        }

        boolean isFuture = false;
        String pattern = "yyyy-MM-dd";
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);

        try {
            Date date = dateFormat.parse(srcDate);
            Date today = new Date();
            isFuture = today.before(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return isFuture;
    }

    /**
     * Null-safe close used by both populate methods once they finish reading.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Rewrites yyyy-MM-dd as an English short month form, for example day 5 of month 3 becomes Mar
     * 05 followed by a comma and the year; blank input becomes "-" and text that fails to parse is
     * returned unchanged.
     */
    public static String toDisplayMonthDate(String originalDate) {
        String rsltDate;
        if (isBlank(originalDate)) {
            return "-";
        }

        DateFormat newFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date harvestDate = null;
        try {
            harvestDate = dbFormat.parse(originalDate);
            rsltDate = newFormat.format(harvestDate);
        } catch (ParseException e1) {
            rsltDate = originalDate;
            e1.printStackTrace();
        }

        return rsltDate;
    }

    /**
     * Describes how long ago a yyyy-MM-dd date was, in the unit chosen by the default age display
     * setting: weeks, months or years as whole days divided by 7, 30 or 365 with the remainder in
     * days, or by default a calendar breakdown into years, months and days. Blank input gives "-"
     * and a parse failure gives an empty string.
     */
    public static String timeAgo(String dateStr) {
        String timeString = "";
        if (isBlank(dateStr)) {
            return "-";
        }

        String pattern = "yyyy-MM-dd";
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);

        try {
            String ageType = WalletApplication.getDefaultAgeDisplay();
            // A UTC calendar is used so that the elapsed milliseconds map onto calendar fields
            // with no time-zone shift.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Date date = dateFormat.parse(dateStr);
            Date now = new Date();
            // The parsed date is local midnight while now includes the time of day, so a date of
            // today gives days 0: the default branch then prints 1 day, while the weeks, months
            // and years branches print an empty string.
            long mSDiff = now.getTime() - date.getTime();
            calendar.setTimeInMillis(mSDiff);

            // System time starts at 01 Jan 1970, so the elapsed time is read
            // as an offset from that date
            int days = (int) (mSDiff / (24 * 3600 * 1000));
            // Example: a 45-day gap lands on the 15th of the second month, giving years 0, months
            // 1 (MONTH is zero-based, which equals the number of whole months elapsed) and dayz
            // 14, so the default branch prints 1 month, 14 days.
            int years = calendar.get(Calendar.YEAR) - 1970;
            int months = calendar.get(Calendar.MONTH);
            int dayz = calendar.get(Calendar.DAY_OF_MONTH) - 1; // Important to reduce by 1

            int days_in_a_year = 365;
            int days_in_a_month = 30;
            int days_in_a_week = 7;
            String singular_year = "1 year";
            String singular_month = "1 month";
            String singular_week = "1 week";
            String singular_day = "1 day";

            switch (ageType) {
                case "weeks":
                    // Example: 10 days gives 1 week and 3 remaining days, shown as 1 week, 3 days;
                    // exactly 14 days gives 2 weeks with the trailing comma and space kept.
                    long weeks = days / days_in_a_week;
                    long remaining_days = days % days_in_a_week;
                    timeString += weeks > 0 ? weeks > 1 ? weeks + " weeks, " : singular_week + ", " : "";
                    timeString += remaining_days > 0 ? remaining_days > 1 ? remaining_days + " days" : " " + singular_day : "";
                    break;
                case "months":
                    // Months here are fixed 30-day blocks, so 45 days shows as 1 month, 15 days,
                    // while the calendar breakdown in the default branch gives 14 days for the
                    // same gap.
                    long inMonths = days / days_in_a_month;
                    long remaining_months_days = days % days_in_a_month;
                    timeString += inMonths > 0 ? inMonths > 1 ? inMonths + " months, " : singular_month + ", " : "";
                    timeString += remaining_months_days > 0 ? remaining_months_days > 1 ? remaining_months_days
                            + " days" : " " + singular_day : "";
                    break;
                case "years":
                    // A year is a fixed 365 days here, so 400 days gives 1 year, 35 days.
                    long years_2 = days / days_in_a_year;
                    long remaining_days_2 = days % days_in_a_year;
                    timeString += years_2 > 0 ? years_2 > 1 ? years_2 + " years, " : singular_year + ", " : "";
                    timeString += remaining_days_2 > 0 ? remaining_days_2 > 1 ? remaining_days_2 + " days"
                            : " " + singular_day : "";
                    break;
                default:
                    // This branch reads the calendar fields, so month lengths and leap years
                    // follow the real calendar counted from the epoch; zero years and zero months
                    // collapse to a days-only text.
                    if (years == 0) {
                        if (months == 0) {
                            if (dayz == 0) {
                                timeString += singular_day;
                            } else {
                                timeString += dayz > 1 ? dayz + " days" : singular_day;
                            }
                        } else {
                            timeString += months > 1 ? months + " months" : singular_month;

                            if (dayz == 0) {
                            } else {
                                timeString += dayz > 1 ? ", " + dayz + " days" : ", " + singular_day;
                            }
                        }

                    } else {
                        // With at least one year, months and days are appended only when non-zero,
                        // each after a comma.
                        timeString += years > 0 ? years > 1 ? years + " years" : singular_year : "";

                        if (months == 0) {
                            if (dayz == 0) {
                            } else {
                                timeString += dayz > 1 ? ", " + dayz + " days" : ", " + singular_day;
                            }
                        } else {
                            timeString += months > 1 ? ", " + months + " months " : ", " + singular_month;

                            if (dayz == 0) {
                            } else {
                                timeString += dayz > 1 ? ", " + dayz + " days" : ", " + singular_day;
                            }
                        }
                    }

                    break;
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return timeString;
    }

    /**
     * Colors by sign: red for negative, the theme's primary color for positive, black for exactly
     * zero. The value is unboxed for these comparisons, so it must not be null.
     */
    public static void setCurrencyText(TextView textView, Double value) {
        String currencyValue = formatCurrency(value);
        textView.setText(currencyValue);
        Context context = WalletApplication.getAppContext();
        int red = context.getResources().getColor(R.color.account_red);
        int green = context.getResources().getColor(R.color.theme_primary);
        int black = context.getResources().getColor(android.R.color.black);

        int valColor = value < 0 ? red : green;
        textView.setTextColor(value == 0 ? black : valColor);
    }

    /**
     * Same coloring as setCurrencyText, applied to the symbol-free format.
     */
    public static void setCurrencyTextNoSymbol(TextView textView, Double value, boolean flag) {
        String currencyValue = formatCurrencyNoSymbol(value);
        textView.setText(currencyValue);
        Context context = WalletApplication.getAppContext();
        int red = context.getResources().getColor(R.color.account_red);
        int green = context.getResources().getColor(R.color.theme_primary);
        int black = context.getResources().getColor(android.R.color.black);

        int valColor = value < 0 ? red : green;
        textView.setTextColor(value == 0 ? black : valColor);
    }

    /**
     * Formats with the device locale's currency pattern but the currency code saved in
     * preferences, falling back to USD; an unknown code makes Currency.getInstance throw. Capping
     * the fraction digits at the currency's default also lowers the minimum when it was higher, so
     * a zero-decimal currency prints no decimals while USD keeps two.
     */
    @SuppressLint("StringFormatInvalid")
    public static String formatCurrency(Double value) {
        Context context = WalletApplication.getAppContext();
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String currencyCode = sharePreferences.getString(context.getString(
                R.string.key_default_currency), "USD");
        Currency currency = Currency.getInstance(currencyCode);
        numberFormat.setCurrency(currency);
        int decimalPlaces = currency.getDefaultFractionDigits();
        numberFormat.setMaximumFractionDigits(decimalPlaces);
        String result = numberFormat.format(value);
        return result;
    }

    /**
     * Same formatting with the currency sign blanked: the symbols copy gets an empty currency
     * symbol first and is applied last, after setCurrency, because setCurrency refreshes the
     * formatter's own symbols and would bring the sign back. Grouping, the decimal separator and
     * any spacing from the locale pattern remain.
     */
    @SuppressLint("StringFormatInvalid")
    public static String formatCurrencyNoSymbol(Double value) {
        Context context = WalletApplication.getAppContext();
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.getDefault());
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        String currencyNoSymbol = "";
        symbols.setCurrencySymbol(currencyNoSymbol);

        SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String currencyCode = sharePreferences.getString(context.getString(
                R.string.key_default_currency), "USD");
        Currency currency = Currency.getInstance(currencyCode);
        formatter.setCurrency(currency);
        int decimalPlaces = currency.getDefaultFractionDigits();
        formatter.setMaximumFractionDigits(decimalPlaces);

        formatter.setDecimalFormatSymbols(symbols);
        String result = formatter.format(value);
        return result;
    }

    /**
     * Whole values print with no decimals, so 3.0 gives 3; values whose float text has more than
     * two decimals are rounded to two, so 2.456 gives 2.46; others keep their float text, so 2.5
     * stays 2.5. The app's default locale decides the decimal separator.
     */
    public static String formatFloat(float value) {
        if (value == (long) value) {
            return String.format(WalletApplication.getDefaultLocale(), "%d", (long) value);
        }

        String[] sections = String.valueOf(value).split("\\.");
        if (sections.length > 1) {
            String decPart2 = sections[1];
            if (decPart2.length() > 2) {
                return String.format(WalletApplication.getDefaultLocale(), "%.2f", value);
            } else {
                return String.format(WalletApplication.getDefaultLocale(), "%s", value);
            }
        }
        return String.format(WalletApplication.getDefaultLocale(), "%s", value);
    }

    /**
     * FROM_HTML_MODE_LEGACY on API 24 and later matches the behaviour of the one-argument call
     * used below that level.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * English full month name, two-digit day, year, then 24-hour hours and minutes.
     */
    public static String currentDateTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy HH:mm", Locale.ENGLISH);
        Date date = new Date();
        String dateStr = sdf.format(date);
        return dateStr;
    }

    /**
     * Unlike formatDateToDisplay, a parse failure does not throw: the current date and time is
     * returned in place of the input.
     */
    public static Date parseIsoDate(String srcDate) {
        String pattern = "yyyy-MM-dd";
        DateFormat dateFormat = new SimpleDateFormat(pattern);

        Date date = new Date();
        try {
            date = dateFormat.parse(srcDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return date;
    }

    /**
     * Shows a toast through the Toaster library with the success layout; any exception from
     * building or showing it is printed and dropped, so callers never fail because of a toast.
     */
    public static void showSuccessToast(String toastMessage) {
        try {
            ToastParams toastParams = new ToastParams();
            toastParams.text = toastMessage;
            toastParams.style = new CustomToastStyle(R.layout.toast_success);
            Toaster.show(toastParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showSuccessToast but with the warning layout.
     */
    public static void showWarningToast(String toastMessage) {
        try {
            ToastParams toastParams = new ToastParams();
            toastParams.text = toastMessage;
            toastParams.style = new CustomToastStyle(R.layout.toast_warn);
            Toaster.show(toastParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 29 and below the styled success toast is shown; on newer versions a plain long system
     * toast is used instead.
     */
    public static void showToast(String toastMessage) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            showSuccessToast(toastMessage);
        } else {
            Toast.makeText(WalletApplication.getAppContext(), toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The application context is not an Activity, so starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK; when no app can handle the URL a warning toast is shown instead.
     */
    public static void openWebPage(String url) {
        Context context = WalletApplication.getAppContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showWarningToast("You don't have any browser to open the web page!");
        }
    }

    /**
     * Scales the bitmap to the given width keeping its aspect ratio, writes it as farm_logo.png in
     * the app's files directory, overwriting any earlier file of that name, and returns its
     * absolute path, or null if writing fails.
     */
    public static String saveScaledLogo(Context context, Bitmap originalBitmap, int targetWidth) {
        // Calculate new height to keep aspect ratio
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        // Example: an 800x600 bitmap scaled to width 200 gets height 600 * 0.25 = 150; the int
        // cast drops any fraction.
        int targetHeight = (int) (originalHeight * ((float) targetWidth / originalWidth));

        // Scale the bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);

        File file = new File(context.getFilesDir(), "farm_logo.png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // createScaledBitmap can return the original bitmap when the size is unchanged, so
            // only a distinct scaled copy is recycled and the caller's bitmap is left usable.
            if (scaledBitmap != null && scaledBitmap != originalBitmap && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }
    }

    /**
     * Builds a name from today's yyyy-MM-dd date, an underscore, and a slice of the current epoch
     * milliseconds taken from index 5 up to but not including the last character. Example: with
     * the 13-digit value 1234567890123 the suffix is _6789012.
     */
    public static String buildFileTimestampName() {
        Date now = new Date();

        long ms = now.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String name = df.format(now);

        String timestamp = String.valueOf(ms);
        timestamp = "_"+timestamp.substring(5, timestamp.length()-1);
        name += timestamp;

        return name;
    }

    /**
     * Returns its argument as given; populateSpinnerFromCursor uses it for row types that need no
     * relabelling.
     */
    public static String passThrough(String value) {
        return value;
    }

}
