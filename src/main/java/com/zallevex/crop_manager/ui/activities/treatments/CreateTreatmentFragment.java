/*
 * Shows a form that creates a treatment record or edits an existing one. onCreateView fills the
 * spinners from the field, planting and treatment tables, then loads the saved treatment into the
 * inputs when editing. A yes/no spinner switches between choosing a planting, which also sets the
 * field, and choosing a field directly. The save action validates the inputs, derives the plan
 * status from the date, and then either inserts a new TreatmentModel or updates the columns of the
 * existing row before finishing the activity. The uid-to-label maps are filled in setupSpinners
 * and must exist before a saved record is shown.
 */
package com.zallevex.crop_manager.ui.activities.treatments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.helper.FarmUtils;
import enums.EntityType;
import enums.PlanStatus;
import enums.PlantingStatus;
import enums.TreatmentType;
import enums.YesNoOption;
import model.Planting;
import model.TreatmentModel;
import sync.SyncStatus;

import static app.helper.FarmUtils.closeCursor;
import static app.helper.FarmUtils.findLabelIndex;
import static app.helper.FarmUtils.getTrimmedText;
import static app.helper.FarmUtils.isBlank;
import static app.helper.FarmUtils.showSuccessToast;
import static app.helper.FarmUtils.showWarningToast;

/**
 * Records a treatment, or edits the one named by treatmentUid. A treatment is specific to a
 * planting (its field follows the planting) or to a field; a future date makes it PLANNED.
 */
public class CreateTreatmentFragment extends Fragment {
    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;
    @BindView(R.id.name)
    AutoCompleteTextView name;
    @BindView(R.id.typeSpinner)
    Spinner typeSpinner;
    @BindView(R.id.productUsed)
    AutoCompleteTextView productUsed;
    @BindView(R.id.amountLayout)
    TextInputLayout amountLayout;
    @BindView(R.id.amount)
    TextInputEditText amount;
    @BindView(R.id.dateLayout)
    TextInputLayout dateLayout;
    @BindView(R.id.date)
    TextInputEditText date;
    @BindView(R.id.plantingSpecificSpinner)
    Spinner plantingSpecificSpinner;
    @BindView(R.id.plantingSpinnerTv)
    TextView plantingSpinnerTv;
    @BindView(R.id.plantingSpinner)
    CustomSearchableSpinner plantingSpinner;
    @BindView(R.id.fieldSpinner)
    CustomSearchableSpinner fieldSpinner;
    @BindView(R.id.notes)
    TextInputEditText notes;

    /**
     * When non-null the form is in edit mode: setupSpinners lists every planting, onCreateView
     * loads this record, the title reads as an edit, and saving updates this row instead of
     * inserting a new one.
     */
    String treatmentUid;
    /**
     * Starts as the intent's "plantingUid" extra and, in edit mode, is replaced by the saved
     * treatment's planting; showPlantingViews uses it to preselect a planting and that planting's
     * field.
     */
    private String plantingUid;
    private final TreatmentAdapter treatmentAdapter = TreatmentAdapter.getInstance();
    private final PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    /**
     * Shared with the date picker: each picked day is stored here, so the picker reopens on the
     * last chosen day instead of today.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Maps planting uid to the label shown in plantingSpinner, in insertion order. A uid is turned
     * into a spinner index by looking up its label and passing that to findLabelIndex, and
     * FarmUtils.getSelectedKey turns the current selection back into a uid.
     */
    LinkedHashMap<String, String> plantingMap = new LinkedHashMap<>();
    List<String> plantingLabels = new ArrayList<>();
    /**
     * Same uid-to-label mapping for fieldSpinner; selectFieldOfPlanting and the edit loader look
     * up labels here.
     */
    LinkedHashMap<String, String> fieldMap = new LinkedHashMap<>();
    List<String> fieldLabels = new ArrayList<>();

    public static CreateTreatmentFragment newInstance() {
        return new CreateTreatmentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs and the save action appears in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_treatment, container, false);
        ButterKnife.bind(this, rootView);
        plantingUid = requireActivity().getIntent().getStringExtra("plantingUid");
        // Must come before the saved record is loaded, because restoring the type, yes/no and
        // field selections looks up indexes in these adapters and in fieldMap.
        setupSpinners();

        if (treatmentUid != null) {
            Cursor cursor = treatmentAdapter.getTreatment(treatmentUid);
            // With no row for the uid, only a warning is shown and the inputs stay as
            // setupSpinners left them.
            if (cursor == null) {
                showWarningToast(getString(R.string.nolonger_exists));
            } else {
                TreatmentModel treatment = treatmentAdapter.buildModelInstance(cursor);
                name.setText(treatment.getName());
                typeSpinner.setSelection(FarmUtils.findInputCategoryIndex(typeSpinner, treatment.getType()));
                productUsed.setText(treatment.getProductUsed());
                amount.setText(FarmUtils.formatFloat(treatment.getAmount()));
                date.setText(treatment.getDate());
                notes.setText(treatment.getNotes());
                plantingSpecificSpinner.setSelection(FarmUtils.findYesNoOptionIndex(plantingSpecificSpinner, treatment.getSpecificToPlanting()));
                // Whether a treatment is planting-specific cannot change once it exists.
                plantingSpecificSpinner.setEnabled(false);
                // Overrides the intent extra so that showPlantingViews below selects the planting
                // the treatment was saved with.
                if (treatment.getPlanting() != null) {
                    plantingUid = treatment.getPlanting().getUid();
                }
                if (treatment.getField() != null) {
                    fieldSpinner.setSelection(findLabelIndex(fieldSpinner, fieldMap.get(treatment.getField().getUid())));
                }
            }
            closeCursor(cursor);
        } else if (!isBlank(plantingUid)) {
            // Opened from a planting: the treatment is for that planting.
            plantingSpecificSpinner.setSelection(FarmUtils.findYesNoOptionIndex(plantingSpecificSpinner, YesNoOption.YES.name()));
        }
        // Applies the initial yes/no choice. For a planting-specific treatment this shows the
        // planting list and selects the planting and field for plantingUid.
        showPlantingViews(YesNoOption.YES.name().equals(getSelectedPlantingSpecific()));

        // Keeps the planting views in step with later changes to the yes/no choice.
        plantingSpecificSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showPlantingViews(YesNoOption.YES.name().equals(getSelectedPlantingSpecific()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Picking a planting moves the field spinner to that planting's field, so a
        // planting-specific treatment always carries the planting's field.
        plantingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectFieldOfPlanting(FarmUtils.getSelectedKey(plantingMap, plantingSpinner));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The picker's month and Calendar.set are both zero-based, so the month passes through
        // unchanged. Locale.US keeps the yyyy-MM-dd text in ASCII digits whatever the device
        // locale.
        DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
            // Clears the required-field error left by an earlier failed save.
            date.setError(null);
        };
        // The picker opens on the day currently held in calendar.
        date.setOnClickListener(v -> new DatePickerDialog(requireContext(), AlertDialog.THEME_HOLO_LIGHT, listener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());

        FarmUtils.bindRequiredError(date, dateLayout);
        FarmUtils.bindRequiredError(name, nameLayout);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title depends on the mode; this assumes the hosting activity has set a support
        // action bar.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setTitle(treatmentUid == null ? R.string.new_treatment : R.string.edit_treatment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up closes the form without saving.
        if (itemId == android.R.id.home) {
            requireActivity().finish();
            return true;
        }
        if (itemId == R.id.menu_save) {
            validateAndSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupSpinners() {
        // Both adapters are built from the enum's values(), so a spinner position equals the
        // constant's ordinal; getSelectedPlantingSpecific and validateAndSave rely on that to map
        // a position back to a constant.
        typeSpinner.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item, TreatmentType.values()));
        plantingSpecificSpinner.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item, YesNoOption.values()));

        // Fresh collections on each fill, so labels from an earlier fill cannot linger.
        fieldMap = new LinkedHashMap<>();
        fieldLabels = new ArrayList<>();
        FarmUtils.populateSpinnerFromCursor(fieldMap, fieldLabels, fieldSpinner, FieldAdapter.getInstance().fetchAllRecords(),
                getString(R.string.search_for_record), requireContext(), EntityType.FIELDS.name(), false);

        // An edit lists every planting so the saved one can be shown; a new treatment only the
        // ones still planted.
        plantingMap = new LinkedHashMap<>();
        plantingLabels = new ArrayList<>();
        // The filter is a raw SQL condition that reads as status='PLANTED'. An edit lists all
        // plantings so that a planting no longer planted can still be shown.
        Cursor plantings = treatmentUid != null ? plantingAdapter.fetchAllRecords()
                : plantingAdapter.fetchAllRecords("status='" + PlantingStatus.PLANTED.name() + "'");
        FarmUtils.populatePlantingSpinner(plantingMap, plantingLabels, plantingSpinner, plantings,
                getString(R.string.search_for_record), requireContext(), false);

        // Name and product suggestions come from the "name" and "product_used" values of existing
        // treatments.
        name.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item, readColumn(treatmentAdapter.getNames(), "name")));
        productUsed.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item, readColumn(treatmentAdapter.getProducts(), "product_used")));
    }

    /**
     * Copies one text column from every row, in cursor order, into a list and then closes the
     * cursor. An empty cursor gives an empty list, and a missing column throws from
     * getColumnIndexOrThrow.
     */
    private static List<String> readColumn(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        closeCursor(cursor);
        return values;
    }

    private String getSelectedPlantingSpecific() {
        // Maps the selected position back to its YesNoOption through the shared order of values();
        // for example, position 0 gives values()[0].
        return YesNoOption.values()[plantingSpecificSpinner.getSelectedItemPosition()].name();
    }

    /**
     * A planting-specific treatment shows the planting list and takes its field from the chosen
     * planting; otherwise the field is chosen directly.
     */
    private void showPlantingViews(boolean plantingSpecific) {
        plantingSpinnerTv.setVisibility(plantingSpecific ? View.VISIBLE : View.GONE);
        plantingSpinner.setVisibility(plantingSpecific ? View.VISIBLE : View.GONE);
        // The field spinner is locked while planting-specific, because the field then follows the
        // planting.
        fieldSpinner.setEnabled(!plantingSpecific);
        // A planting missing from plantingMap leaves the selection untouched; for a new treatment
        // this happens when the planting is not PLANTED.
        if (plantingSpecific && !isBlank(plantingUid) && plantingMap.containsKey(plantingUid)) {
            plantingSpinner.setSelection(findLabelIndex(plantingSpinner, plantingMap.get(plantingUid)));
            selectFieldOfPlanting(plantingUid);
        }
    }

    /**
     * A blank id returns at once. A missing planting row, or a planting without a field, leaves
     * the field spinner as it was.
     */
    private void selectFieldOfPlanting(String plantingId) {
        if (isBlank(plantingId)) {
            return;
        }
        Cursor cursor = plantingAdapter.getPlanting(plantingId);
        if (cursor != null) {
            Planting planting = plantingAdapter.buildModelInstance(cursor);
            if (planting.getField() != null) {
                fieldSpinner.setSelection(findLabelIndex(fieldSpinner, fieldMap.get(planting.getField().getUid())));
            }
        }
        closeCursor(cursor);
    }

    private void validateAndSave() {
        String dateText = getTrimmedText(date);
        String nameText = getTrimmedText(name);
        String type = TreatmentType.values()[typeSpinner.getSelectedItemPosition()].name();
        String plantingSpecific = getSelectedPlantingSpecific();
        boolean forPlanting = YesNoOption.YES.name().equals(plantingSpecific);
        String plantingId = forPlanting ? FarmUtils.getSelectedKey(plantingMap, plantingSpinner) : null;
        String fieldId = FarmUtils.getSelectedKey(fieldMap, fieldSpinner);

        // Each check is stored separately instead of being chained with &&, so every invalid input
        // shows its error in the same pass rather than only the first one.
        boolean dateValid = FarmUtils.validateRequiredText(date, dateLayout);
        boolean nameValid = FarmUtils.validateRequiredText(name, nameLayout);
        // A DEFAULT entry in the type or yes/no spinner counts as nothing chosen.
        boolean typeValid = FarmUtils.validateSpinnerNotEqual(type, TreatmentType.DEFAULT.name(), typeSpinner);
        boolean specificValid = FarmUtils.validateSpinnerNotEqual(plantingSpecific, YesNoOption.DEFAULT.name(), plantingSpecificSpinner);
        // Only the active target is required: a planting when the treatment is planting-specific,
        // otherwise a field.
        boolean targetValid = forPlanting ? FarmUtils.validateSpinnerSelection(plantingId, plantingSpinner)
                : FarmUtils.validateSpinnerSelection(fieldId, fieldSpinner);
        if (!dateValid || !nameValid || !typeValid || !specificValid || !targetValid) {
            showWarningToast(getString(R.string.title_fill_required));
            return;
        }

        // The amount is optional. A blank amount saves 0, "2.5" saves 2.5f, and "abc" puts an
        // error on the amount input and stops the save without the generic toast.
        float amountValue = 0;
        String amountText = getTrimmedText(amount);
        if (!isBlank(amountText)) {
            try {
                amountValue = Float.parseFloat(amountText);
            } catch (NumberFormatException e) {
                amount.setError(getString(R.string.number_format_error));
                return;
            }
        }
        // The plan status is worked out again on every save, so an edit that moves the date
        // between the past and the future also switches the status.
        String planStatus = FarmUtils.isFutureDate(dateText) ? PlanStatus.PLANNED.name() : PlanStatus.DONE.name();
        String product = getTrimmedText(productUsed);
        String notesText = getTrimmedText(notes);

        if (treatmentUid != null) {
            updateTreatment(nameText, type, product, amountValue, dateText, plantingSpecific, plantingId, fieldId, notesText, planStatus);
            return;
        }

        TreatmentModel treatment = new TreatmentModel();
        treatment.setName(nameText);
        treatment.setType(type);
        treatment.setProductUsed(product);
        treatment.setAmount(amountValue);
        treatment.setDate(dateText);
        treatment.setSpecificToPlanting(plantingSpecific);
        treatment.setNotes(notesText);
        treatment.setPlanStatus(planStatus);
        // New records start NOT_SYNCED, which is the only status the list screen lets a user
        // delete.
        treatment.setSyncStatus(SyncStatus.NOT_SYNCED.name());
        // The planting and field are attached as models read back by uid; plantingId is null
        // unless the treatment is planting-specific.
        if (!isBlank(plantingId)) {
            Cursor plantingCursor = plantingAdapter.getPlanting(plantingId);
            treatment.setPlanting(plantingAdapter.buildModelInstance(plantingCursor));
            closeCursor(plantingCursor);
        }
        // A blank id or the "default" key means no field, and the treatment is saved without one.
        if (!isBlank(fieldId) && !"default".equals(fieldId)) {
            FieldAdapter fieldAdapter = FieldAdapter.getInstance();
            Cursor fieldCursor = fieldAdapter.getField(fieldId);
            treatment.setField(fieldAdapter.buildModelInstance(fieldCursor));
            closeCursor(fieldCursor);
        }
        treatmentAdapter.addRecord(treatment, DatabaseAdapter.UpdateMethod.insert);
        requireActivity().finish();
        showSuccessToast(getString(R.string.title_created));
    }

    private void updateTreatment(String name, String type, String product, float amount, String date,
                                 String plantingSpecific, String plantingId, String fieldId, String notes, String planStatus) {
        // Synced treatments may be edited only with the edit-records permission.
        if (treatmentAdapter.isSynced(treatmentUid) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel)) {
            showWarningToast(getString(R.string.not_allowed) + WalletApplication.editRecordsPermissionLabel);
            return;
        }
        // Only the columns put here are written.
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type);
        values.put("product_used", product);
        values.put("amount", amount);
        values.put("date", date);
        values.put("notes", notes);
        values.put("plan_status", planStatus);
        values.put("specific_to_planting", plantingSpecific);
        // When the treatment is not planting-specific, an empty planting_id is written to clear
        // any link. field_id is written only for a real selection, otherwise the stored field
        // stays.
        values.put("planting_id", isBlank(plantingId) ? "" : plantingId);
        if (!isBlank(fieldId) && !"default".equals(fieldId)) {
            values.put("field_id", fieldId);
        }
        treatmentAdapter.updateRecord(treatmentUid, values);
        requireActivity().finish();
        showSuccessToast(getString(R.string.title_updated));
    }
}
