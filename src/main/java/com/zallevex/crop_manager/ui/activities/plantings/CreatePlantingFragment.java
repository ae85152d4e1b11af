/*
 * Creates or edits a planting record through a form whose choice lists are filled from the local
 * database and whose save action writes a planting row and updates the chosen field's status.
 * onCreateView binds the views, fills the spinners and autocomplete suggestions, loads an existing
 * planting when plantingUid is set, then attaches listeners. Choosing a crop loads that crop's
 * varieties and its yield unit, and choosing a variety derives the first harvest date from the
 * planting date plus the variety's days to maturity. The save menu item validates the required
 * inputs, then inserts a new Planting when plantingUid is null or isCopy is true, and otherwise
 * updates the stored row. One Calendar is shared by both date pickers, and the id maps are
 * replaced whenever their lists are reloaded.
 */
package com.zallevex.crop_manager.ui.activities.plantings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.CreateCropActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.CreateCropVarietyActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.fields.CreateFieldActivity;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import enums.CultivationLevel;
import enums.EntityType;
import enums.FieldStatus;
import enums.PlantingStatus;

import app.helper.FarmUtils;

import sync.SyncStatus;

import model.CropVariety;
import model.FieldModel;
import model.Planting;

public class CreatePlantingFragment extends Fragment {
    /**
     * Singleton used for the seed suggestions, for loading the planting being edited, and for both
     * the insert and the update.
     */
    private final PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    /**
     * Application context used for the spinner adapters and for the warning message in
     * updatePlanting.
     */
    private final Context appContext = WalletApplication.getAppContext();

    @BindView(R.id.date)
    TextInputEditText date;
    @BindView(R.id.dateLayout)
    TextInputLayout dateLayout;
    @BindView(R.id.firstHarvestDateLayout)
    TextInputLayout firstHarvestDateLayout;
    @BindView(R.id.firstHarvestDate)
    TextInputEditText firstHarvestDate;
    @BindView(R.id.plantedFieldSpinner)
    Spinner plantedFieldSpinner;
    @BindView(R.id.statusSpinner)
    Spinner statusSpinner;
    @BindView(R.id.notes)
    TextInputEditText notes;
    @BindView(R.id.cropSpinner)
    CustomSearchableSpinner cropSpinner;
    @BindView(R.id.cropVarietySpinner)
    CustomSearchableSpinner cropVarietySpinner;
    @BindView(R.id.fieldSpinner)
    CustomSearchableSpinner fieldSpinner;
    @BindView(R.id.cropVarietyLayout)
    RelativeLayout cropVarietyLayout;
    @BindView(R.id.addVarietyBtn)
    ImageButton addVarietyBtn;
    @BindView(R.id.addCropBtn)
    ImageButton addCropBtn;
    @BindView(R.id.addFieldBtn)
    ImageButton addFieldBtn;
    @BindView(R.id.seedCompany)
    AutoCompleteTextView seedCompany;
    @BindView(R.id.seedCompanyLayout)
    TextInputLayout seedCompanyLayout;
    @BindView(R.id.seedLotNumber)
    TextInputEditText seedLotNumber;
    @BindView(R.id.seedLotNumberLayout)
    TextInputLayout seedLotNumberLayout;
    @BindView(R.id.seedOrigin)
    TextInputEditText seedOrigin;
    @BindView(R.id.seedOriginLayout)
    TextInputLayout seedOriginLayout;
    @BindView(R.id.seedType)
    AutoCompleteTextView seedType;
    @BindView(R.id.seedTypeLayout)
    TextInputLayout seedTypeLayout;
    @BindView(R.id.estimatedYieldLayout)
    TextInputLayout estimatedYieldLayout;
    @BindView(R.id.estimatedYield)
    TextInputEditText estimatedYield;
    @BindView(R.id.amount)
    TextInputEditText amount;
    @BindView(R.id.distance)
    TextInputEditText distance;
    @BindView(R.id.amountLayout)
    TextInputLayout amountLayout;
    @BindView(R.id.distanceLayout)
    TextInputLayout distanceLayout;

    /**
     * Preselection ids. loadCrops and loadFields reselect cropUid and fieldUid, and the crop
     * listener reselects cropVarietyUid. A non-null plantingUid switches the form to edit mode
     * unless isCopy is set.
     */
    String plantingUid, cropUid, cropVarietyUid, fieldUid;
    /**
     * When true, a loaded planting is saved as a new record through the insert path, and the title
     * reads as a new planting.
     */
    boolean isCopy = false;

    /**
     * Shared by both date pickers and by setDateToToday. Picking a first harvest date moves it, so
     * the next planting-date dialog opens on that day.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * Each map goes from record id to spinner label. The loaders replace these fields with new
     * instances, and the listeners always read the current field. LinkedHashMap keeps the cursor's
     * row order.
     */
    LinkedHashMap<String, String> fieldIds = new LinkedHashMap<>();
    List<String> fieldLabels = new ArrayList<>();
    LinkedHashMap<String, String> cropIds = new LinkedHashMap<>();
    List<String> cropLabels = new ArrayList<>();
    LinkedHashMap<String, String> cropVarietyIds = new LinkedHashMap<>();
    List<String> cropVarietyLabels = new ArrayList<>();


    /**
     * Stores the picked day in the shared calendar, writes it into the planting date field, then
     * recomputes the first harvest date from the new date.
     */
    private DatePickerDialog.OnDateSetListener plantingDateListener = (view, year, month, day) -> {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setDateToToday(date);
        updateFirstHarvestDate();
    };

    /**
     * Sets only the first harvest text. The planting date is not affected and nothing is
     * recomputed.
     */
    private DatePickerDialog.OnDateSetListener firstHarvestDateListener = (view, year, month, day) -> {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setDateToToday(firstHarvestDate);
    };

    private void showFirstHarvestDatePicker(DatePickerDialog.OnDateSetListener dateSetListener, View v) {
        // Opens on the shared calendar's current day and has no upper limit, so a harvest date may
        // lie in the future.
        new DatePickerDialog(requireContext(),
                AlertDialog.THEME_HOLO_LIGHT,
                dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    private void showPlantingDatePicker(DatePickerDialog.OnDateSetListener dateSetListener, View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                AlertDialog.THEME_HOLO_LIGHT,
                dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment, so a planting date can never be chosen in the
        // future.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Needs the crops permission. The selected crop id is passed under the extra key "fieldUid" so
     * the new variety screen knows which crop it belongs to.
     */
    private void onAddVarietyClick(View v) {
        if (WalletApplication.hasPermission(WalletApplication.cropsPermissionLabel)) {
            Intent i = new Intent(getContext(), CreateCropVarietyActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("fieldUid", getSelectedCropId());
            startActivity(i);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.cropsPermissionLabel);
        }
    }

    /**
     * Needs the crops permission. Otherwise a warning names the missing permission label.
     */
    private void onAddCropClick(View v) {
        if (WalletApplication.hasPermission(WalletApplication.cropsPermissionLabel)) {
            Intent i = new Intent(getContext(), CreateCropActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.cropsPermissionLabel);
        }
    }

    /**
     * Needs the fields permission. A field created here only appears in the list after onResume
     * reloads it.
     */
    private void onAddFieldClick(View v) {
        if (WalletApplication.hasPermission(WalletApplication.fieldsPermissionLabel)) {
            Intent i = new Intent(getContext(), CreateFieldActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.fieldsPermissionLabel);
        }
    }

    public static CreatePlantingFragment newInstance() {
        return new CreatePlantingFragment();
    }

    /**
     * Builds both enum spinners straight from values(), so each spinner position equals the enum
     * ordinal that getSelectedPlantedField and getSelectedStatus rely on.
     */
    private void populateSpinners() {
        ArrayAdapter<CultivationLevel> plantedFieldAdapter =
                new ArrayAdapter<>(appContext, R.layout.spinner_dropdown_item, CultivationLevel.values());
        plantedFieldSpinner.setAdapter(plantedFieldAdapter);

        ArrayAdapter<PlantingStatus> harvestingAdapter =
                new ArrayAdapter<>(appContext, R.layout.spinner_dropdown_item, PlantingStatus.values());
        statusSpinner.setAdapter(harvestingAdapter);

        // Runs before any listener is attached in onCreateView, so filling these lists does not
        // trigger the crop or field listeners.
        loadCrops();
        loadFields();

        //seed company
        List<String> sc = new ArrayList<>();
        // Reads the "seed_company" column row by row until moveToNext returns false. The values
        // only serve as suggestions, so free text is still allowed.
        Cursor companyCursor = plantingAdapter.getSeedCompanies();
        while (companyCursor.moveToNext()) {
            sc.add(companyCursor.getString(companyCursor.getColumnIndexOrThrow("seed_company")));
        }

        FarmUtils.closeCursor(companyCursor);
        ArrayAdapter<String> au = new ArrayAdapter<>(appContext,
                R.layout.spinner_dropdown_item, sc);

        seedCompany.setAdapter(au);

        //seed type
        List<String> st = new ArrayList<>();
        // Same pattern for the "seed_type" column. Each cursor is closed once it has been read.
        Cursor typeCursor = plantingAdapter.getSeedTypes();
        while (typeCursor.moveToNext()) {
            st.add(typeCursor.getString(typeCursor.getColumnIndexOrThrow("seed_type")));
        }

        FarmUtils.closeCursor(typeCursor);
        ArrayAdapter<String> at = new ArrayAdapter<>(appContext,
                R.layout.spinner_dropdown_item, st);

        seedType.setAdapter(at);
    }

    private void savePlanting() {
        System.out.println("Saving planting=======================================");
        // Gathers every input as trimmed text. The two enum spinners are reduced to their constant
        // names, for example FULLY_CULTIVATED.
        String d = FarmUtils.getTrimmedText(date);
        String n = FarmUtils.getTrimmedText(notes);
        String p = getSelectedPlantedField().name();
        String s = getSelectedStatus().name();
        String fh = FarmUtils.getTrimmedText(firstHarvestDate);
        String ei = FarmUtils.getTrimmedText(estimatedYield);
        String ai = FarmUtils.getTrimmedText(amount);
        String ds = FarmUtils.getTrimmedText(distance);

        //seed company
        String sc = FarmUtils.getTrimmedText(seedCompany);
        String st = FarmUtils.getTrimmedText(seedType);
        String sl = FarmUtils.getTrimmedText(seedLotNumber);
        String so = FarmUtils.getTrimmedText(seedOrigin);

        // These locals shadow the fields of the same name. The fields still hold the preselection
        // ids.
        String cropUid = getSelectedCropId();
        String cropVarietyUid = getSelectedCropVarietyId();
        String fieldUid = getSelectedFieldId();


        //validate fields
        boolean dateValid = FarmUtils.validateRequiredText(date, dateLayout);
        boolean quantityValid = FarmUtils.validateRequiredText(amount, amountLayout);
        // The DEFAULT cultivation level counts as no choice and is rejected.
        boolean plantedFieldValid = FarmUtils.validateSpinnerNotEqual(p, "DEFAULT", plantedFieldSpinner);
        boolean cropValid = FarmUtils.validateSpinnerSelection(cropUid, cropSpinner);
        boolean cropVarietyValid = FarmUtils.validateSpinnerSelection(cropVarietyUid, cropVarietySpinner);
        boolean fieldValid = FarmUtils.validateSpinnerSelection(fieldUid, fieldSpinner);

        // Nothing is written unless all six checks pass. The seed and yield inputs are optional.
        if (!dateValid || !plantedFieldValid || !cropValid || !cropVarietyValid || !fieldValid || !quantityValid) {
            FarmUtils.showWarningToast(getString(R.string.title_fill_required));
        } else {
            createPlanting(d, n, p, fh, ei, sc, st, sl, so, cropUid, cropVarietyUid, fieldUid, ai, ds, s);
        }
    }

    /**
     * Inserts a new planting when there is no plantingUid or the form is a copy, and otherwise
     * passes every value unchanged to updatePlanting.
     */
    private void createPlanting(String d, String n, String p, String fhd, String ey, String sc, String st, String sl, String so, String cropId, String cropVarietyId, String fieldId, String qty, String ds, String status) {
        if (plantingUid == null || isCopy) {
            Planting planting = new Planting();
            planting.setDate(d);
            planting.setNotes(n);
            planting.setPlantedFieldStatus(p);
            planting.setFirstHarvestDate(fhd);
            // Blank numeric inputs leave the model's values unset. Non-blank text must parse as a
            // float, or Float.parseFloat throws NumberFormatException.
            if (!FarmUtils.isBlank(ey))
                planting.setEstimatedYield(Float.parseFloat(ey));
            if (!FarmUtils.isBlank(qty))
                planting.setAmount(Float.parseFloat(qty));
            if (!FarmUtils.isBlank(ds))
                planting.setDistance(Float.parseFloat(ds));
            planting.setStatus(status);
            planting.setSeedCompany(sc);
            planting.setSeedType(st);
            planting.setSeedLotNumber(sl);
            planting.setSeedOrigin(so);

            // The crop is taken from the variety record, so in this path the crop spinner's id is
            // not used directly.
            CropVarietyAdapter cropVarietyAdapter = CropVarietyAdapter.getInstance();
            Cursor cursor = cropVarietyAdapter.getCropVariety(cropVarietyId);
            CropVariety cropVariety = cropVarietyAdapter.buildModelInstance(cursor);
            planting.setCropVariety(cropVariety);
            planting.setCrop(cropVariety.getCrop());
            FarmUtils.closeCursor(cursor);

            // The field is loaded both to attach it to the planting and to change its status.
            FieldAdapter fieldAdapter = FieldAdapter.getInstance();
            Cursor fieldCursor = fieldAdapter.getField(fieldId);
            FieldModel field = fieldAdapter.buildModelInstance(fieldCursor);
            planting.setField(field);

            ContentValues fieldCV = new ContentValues();
            // Only the FULLY_CULTIVATED level marks the field as fully cultivated. Every other
            // level, for example PARTIALLY_CULTIVATED, marks it as partially cultivated, and
            // DEFAULT cannot reach this point because validation rejects it.
            fieldCV.put("status",
                    CultivationLevel.FULLY_CULTIVATED.name().equals(p) ?
                            FieldStatus.FULLY_CULTIVATED.name() :
                            FieldStatus.PARTIALLY_CULTIVATED.name());
            fieldAdapter.updateRecord(field.getUid(), fieldCV);

            FarmUtils.closeCursor(fieldCursor);

            // A new record starts as NOT_SYNCED.
            planting.setSyncStatus(SyncStatus.NOT_SYNCED.name());
            // The record is written before the activity is finished, so leaving the screen does
            // not drop the insert.
            plantingAdapter.addRecord(planting, DatabaseAdapter.UpdateMethod.insert);
            requireActivity().finish();
            FarmUtils.showSuccessToast(getString(R.string.title_created));
        } else {
            updatePlanting(d, n, p, fhd, ey, sc, st, sl, so, cropId, cropVarietyId, fieldId, qty, ds, status);
        }
    }

    private void updatePlanting(String d, String n, String p, String fhd, String ey, String sc, String st, String sl, String so, String cropId, String cropVarietyId, String fieldId, String qty, String ds, String status) {
        // A record that is already synced needs the edit-records permission. Unsynced records can
        // be edited freely. When the check fails, nothing is written and the screen stays open.
        if (plantingAdapter.isSynced(plantingUid) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel)) {
            FarmUtils.showWarningToast(appContext.getString(R.string.not_allowed) + WalletApplication.editRecordsPermissionLabel);
            return;
        }

        DatabaseAdapter fieldAdapter = FieldAdapter.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("date", d);
        cv.put("notes", n);
        cv.put("planted_field_status", p);
        cv.put("status", status);
        cv.put("first_harvest_date", fhd);
        // Blank numeric inputs are left out of the update, so the stored values for those columns
        // are kept rather than cleared.
        if (!FarmUtils.isBlank(ey))
            cv.put("estimated_yield", Float.parseFloat(ey));
        if (!FarmUtils.isBlank(qty))
            cv.put("amount", Float.parseFloat(qty));
        if (!FarmUtils.isBlank(ds))
            cv.put("distance", Float.parseFloat(ds));

        ContentValues cvf = new ContentValues();
        // Uses the same cultivation-level rule as the insert path, applied to the currently
        // selected field. A field that the planting pointed to before is left unchanged.
        cvf.put("status", CultivationLevel.FULLY_CULTIVATED.name().equals(p) ? FieldStatus.FULLY_CULTIVATED.name() : FieldStatus.PARTIALLY_CULTIVATED.name());
        fieldAdapter.updateRecord(fieldId, cvf);

        cv.put("seed_company", sc);
        cv.put("seed_type", st);
        cv.put("seed_lot_number", sl);
        cv.put("seed_origin", so);

        // Unlike the insert path, crop_id here comes from the crop spinner.
        cv.put("crop_id", cropId);
        cv.put("crop_variety_id", cropVarietyId);
        cv.put("field_id", fieldId);

        // All the collected columns are written to the row matching plantingUid in one update.
        plantingAdapter.updateRecord(plantingUid, cv);

        requireActivity().finish();
        FarmUtils.showSuccessToast(getString(R.string.title_updated));
    }

    private void setDateToToday(EditText dateText) {
        // Formats whatever day the shared calendar holds, which is the day just picked, not
        // necessarily today, as yyyy-MM-dd in the US locale. It then clears any required error on
        // the field.
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String finalDate = sdf.format(date);
        dateText.setText(finalDate);
        dateText.setError(null);
    }

    private void updateFirstHarvestDate() {
        // The field is emptied first, so it stays blank whenever no variety is chosen, the
        // placeholder "default" is chosen, or the planting date is empty.
        firstHarvestDate.setText("");
        String cropVarietyId = getSelectedCropVarietyId();
        if (FarmUtils.isBlank(cropVarietyId) || "default".equals(cropVarietyId))
            return;
        String date = FarmUtils.getTrimmedText(this.date);
        if (FarmUtils.isBlank(date))
            return;
        CropVarietyAdapter feedTypeAdapter = CropVarietyAdapter.getInstance();
        Cursor cursor = feedTypeAdapter.getCropVariety(cropVarietyId);
        if (cursor != null) {
            // days_to_maturity is read from the variety row. A variety with 90 days planted on the
            // 10th of a month gives a date 90 days later, and Calendar.add carries the overflow
            // into the following months or year.
            int maturity = cursor.getInt(cursor.getColumnIndexOrThrow("days_to_maturity"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                // A separate Calendar is used so the shared picker calendar is not moved by this
                // calculation.
                Calendar cal = Calendar.getInstance();
                cal.setTime(Objects.requireNonNull(sdf.parse(date)));
                cal.add(Calendar.DATE, maturity);
                firstHarvestDate.setText(sdf.format(cal.getTime()));
                firstHarvestDate.setError(null);
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }
        FarmUtils.closeCursor(cursor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that the home and save items below are delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Home closes the screen without saving anything.
            case android.R.id.home:
                closeActivity();
                return true;
            case R.id.menu_save:
                savePlanting();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This menu provides the menu_save item that triggers savePlanting.
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity actionBar = (AppCompatActivity) requireActivity();
        // Uses the same test as createPlanting, so the title always matches the path that saving
        // will take.
        Objects.requireNonNull(actionBar.getSupportActionBar()).setTitle(plantingUid == null || isCopy ? R.string.new_planting : R.string.edit_planting);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String getSelectedCropId() {
        // getSelectedKey maps the spinner's current label back to its id. The listeners treat the
        // key "default" as meaning nothing is chosen.
        return FarmUtils.getSelectedKey(cropIds, cropSpinner);
    }

    private String getSelectedCropVarietyId() {
        return FarmUtils.getSelectedKey(cropVarietyIds, cropVarietySpinner);
    }

    private String getSelectedFieldId() {
        return FarmUtils.getSelectedKey(fieldIds, fieldSpinner);
    }

    private CultivationLevel getSelectedPlantedField() {
        // Indexes values() by spinner position. This is correct only because populateSpinners
        // built the adapter from values() in the same order.
        return CultivationLevel.values()[plantedFieldSpinner.getSelectedItemPosition()];
    }

    private PlantingStatus getSelectedStatus() {
        return PlantingStatus.values()[statusSpinner.getSelectedItemPosition()];
    }

    private void closeActivity() {
        requireActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    void loadCrops() {
        // New map and list instances are created, so the listeners see only the freshly loaded
        // rows.
        cropIds = new LinkedHashMap<>();
        cropLabels = new ArrayList<>();
        DatabaseAdapter adapter = CropAdapter.getInstance();
        Cursor c = adapter.fetchAllRecords();
        FarmUtils.populateSpinnerFromCursor(cropIds, cropLabels, cropSpinner, c, getString(R.string.search_for_record), requireContext(), EntityType.CROPS.name(), false);
        // Restores the preset crop if one is set. Otherwise the spinner keeps the selection that
        // populateSpinnerFromCursor left.
        if (!FarmUtils.isBlank(cropUid)) {
            int spinnerPosition = FarmUtils.findLabelIndex(cropSpinner, cropIds.get(cropUid));
            cropSpinner.setSelection(spinnerPosition);
        }
    }

    void loadFields() {
        fieldIds = new LinkedHashMap<>();
        fieldLabels = new ArrayList<>();
        DatabaseAdapter adapter = FieldAdapter.getInstance();
        Cursor c = adapter.fetchAllRecords();
        FarmUtils.populateSpinnerFromCursor(fieldIds, fieldLabels, fieldSpinner, c, getString(R.string.search_for_record), requireContext(), EntityType.FIELDS.name(), false);
        // Restores the preset field in the same way as loadCrops restores the crop.
        if (!FarmUtils.isBlank(fieldUid)) {
            int spinnerPosition = FarmUtils.findLabelIndex(fieldSpinner, fieldIds.get(fieldUid));
            fieldSpinner.setSelection(spinnerPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only in create mode are the crops and fields reloaded, so records added through the plus
        // buttons show up when the user returns. This also runs after the first onCreateView, so
        // in create mode the lists are filled twice.
        if (FarmUtils.isBlank(plantingUid)) {
            loadCrops();
            loadFields();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_planting, container, false);

        // Binding must come before populateSpinners, because the spinners it fills are injected
        // here.
        ButterKnife.bind(this, view);

        populateSpinners();

        // In edit mode, the saved values are copied into the form. The id maps are already filled
        // at this point, so the stored ids can be turned into labels.
        if (plantingUid != null) {
            Cursor cur = plantingAdapter.getPlanting(plantingUid);
            // If the planting is gone, only a warning is shown and the form stays blank, while
            // still in edit mode.
            if (cur == null) {
                FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
            } else {
                Planting planting = plantingAdapter.buildModelInstance(cur);
                notes.setText(planting.getNotes());
                date.setText(planting.getDate());
                firstHarvestDate.setText(planting.getFirstHarvestDate());
                // Numeric values are turned into text by concatenating them with an empty string.
                amount.setText(planting.getAmount() + "");
                estimatedYield.setText(planting.getEstimatedYield() + "");
                distance.setText(planting.getDistance() + "");

                //seed company
                seedCompany.setText(planting.getSeedCompany());
                seedType.setText(planting.getSeedType());
                seedLotNumber.setText(planting.getSeedLotNumber());
                seedOrigin.setText(planting.getSeedOrigin());

                int positionSpinner = FarmUtils.findCultivationLevelIndex(plantedFieldSpinner, planting.getPlantedFieldStatus());
                plantedFieldSpinner.setSelection(positionSpinner);

                positionSpinner = FarmUtils.findLabelIndex(fieldSpinner, fieldIds.get(planting.getField().getUid()));
                fieldSpinner.setSelection(positionSpinner);

                // The crop is null-checked before use. The variety is not set here; it is
                // reselected in the crop listener once that crop's varieties are loaded.
                if (planting.getCrop() != null) {
                    positionSpinner = FarmUtils.findLabelIndex(cropSpinner, cropIds.get(planting.getCrop().getUid()));
                    cropSpinner.setSelection(positionSpinner);
                }
                positionSpinner = FarmUtils.findCropStatusIndex(statusSpinner, planting.getStatus());
                statusSpinner.setSelection(positionSpinner);
            }
            FarmUtils.closeCursor(cur);
        }

        plantedFieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String p = getSelectedPlantedField().name();
                // Checks the choice again on every selection, so the error shows or clears at once
                // instead of waiting for save.
                FarmUtils.validateSpinnerNotEqual(p, "DEFAULT", plantedFieldSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String cropId = FarmUtils.getSelectedKey(cropIds, cropSpinner);
                FarmUtils.validateSpinnerSelection(cropId, cropSpinner);
                // The placeholder crop hides the variety section, removes its adapter and drops
                // the unit from the yield hint.
                if ("default".equals(cropId)) {
                    FarmUtils.hideView(cropVarietyLayout);
                    cropVarietySpinner.setAdapter(null);
                    estimatedYieldLayout.setHint(getString(R.string.title_estimated_yield));
                } else {
                    FarmUtils.showView(cropVarietyLayout);
                    cropVarietyIds = new LinkedHashMap<>();
                    cropVarietyLabels = new ArrayList<>();
                    CropVarietyAdapter cropVarietyAdapter = CropVarietyAdapter.getInstance();
                    // Varieties are loaded only for the chosen crop, so changing the crop rebuilds
                    // the whole list.
                    Cursor c = cropVarietyAdapter.getAllByCropSelection(cropId);
                    FarmUtils.populateSpinnerFromCursor(cropVarietyIds, cropVarietyLabels, cropVarietySpinner, c, getString(R.string.search_for_record), requireContext(), EntityType.CATEGORIES.name(), false);
                    if (!FarmUtils.isBlank(cropVarietyUid)) {
                        int spinnerPosition = FarmUtils.findLabelIndex(cropVarietySpinner, cropVarietyIds.get(cropVarietyUid));
                        cropVarietySpinner.setSelection(spinnerPosition);
                    }
                    //get estimated yield quantity unit
                    CropAdapter cropAdapter = CropAdapter.getInstance();
                    Cursor cropCursor = cropAdapter.getCrop(cropId);
                    // The hint gains the crop's harvest unit in brackets, as parsed by
                    // FarmUtils.parseQuantityUnit.
                    if (cropCursor != null) {
                        String cropYieldQuantityUnit = cropCursor.getString(cropCursor.getColumnIndexOrThrow("harvest_unit"));
                        estimatedYieldLayout.setHint(getString(R.string.title_estimated_yield) + " (" + FarmUtils.parseQuantityUnit(cropYieldQuantityUnit) + ")");
                    }
                    FarmUtils.closeCursor(cropCursor);

                    //set initial selection if update
                    if (plantingUid != null) {
                        Cursor cur = plantingAdapter.getPlanting(plantingUid);
                        if (cur != null) {
                            String selectedCropVariety = cur.getString(cur.getColumnIndexOrThrow("crop_variety_id"));
                            int spinnerPosition = FarmUtils.findLabelIndex(cropVarietySpinner, cropVarietyIds.get(selectedCropVariety));
                            cropVarietySpinner.setSelection(spinnerPosition);
                        }
                        FarmUtils.closeCursor(cur);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fieldId = FarmUtils.getSelectedKey(fieldIds, fieldSpinner);
                FarmUtils.validateSpinnerSelection(fieldId, fieldSpinner);
                // The cultivation level spinner is shown only after a real field is chosen.
                if ("default".equals(fieldId)) {
                    FarmUtils.hideSpinner(plantedFieldSpinner);
                } else {
                    FarmUtils.showSpinner(plantedFieldSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cropVarietySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String cropVarietyId = FarmUtils.getSelectedKey(cropVarietyIds, cropVarietySpinner);
                FarmUtils.validateSpinnerSelection(cropVarietyId, cropVarietySpinner);
                // Each variety selection recomputes the first harvest date, which replaces any
                // date picked by hand.
                updateFirstHarvestDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        date.setOnClickListener(v -> showPlantingDatePicker(plantingDateListener, v));

        firstHarvestDate.setOnClickListener(v -> showFirstHarvestDatePicker(firstHarvestDateListener, v));

        addVarietyBtn.setOnClickListener(v -> onAddVarietyClick(v));
        addCropBtn.setOnClickListener(v -> onAddCropClick(v));
        addFieldBtn.setOnClickListener(v -> onAddFieldClick(v));

        // Only the date and amount inputs get live required errors, matching the two text checks
        // in savePlanting.
        FarmUtils.bindRequiredError(date, dateLayout);
        FarmUtils.bindRequiredError(amount, amountLayout);

        return view;
    }

}
