/*
 * Fragment form for creating or editing a farm task with a date, name, notes, plan status, field,
 * and an optional planting. `onCreateView` binds views, fills the spinners from the database
 * adapters, and pre-fills the form when `taskUid` names an existing task. Spinner listeners then
 * keep the planting, field and planting-specific choices consistent. Saving flows from the menu
 * through `validateAndSave` to `createTask`. `createTask` either inserts a new unsynced
 * `TaskModel` or hands off to `updateTask`, which writes `ContentValues` only if the
 * edit-permission check allows it. Both the date picker and `updateDateText` share one `Calendar`,
 * so the shown date, the picker's start date and the chosen plan status stay in step.
 */
package com.zallevex.crop_manager.ui.activities.others;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.ui.crops_and_fields.fields.CreateFieldActivity;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.helper.FarmUtils;

import static app.helper.FarmUtils.bindRequiredError;
import static app.helper.FarmUtils.closeCursor;
import static app.helper.FarmUtils.findLabelIndex;
import static app.helper.FarmUtils.findTaskStatusIndex;
import static app.helper.FarmUtils.findYesNoOptionIndex;
import static app.helper.FarmUtils.getTrimmedText;
import static app.helper.FarmUtils.isBlank;
import static app.helper.FarmUtils.isFutureDate;
import static app.helper.FarmUtils.isLayoutVisible;
import static app.helper.FarmUtils.isSpinnerVisible;
import static app.helper.FarmUtils.populatePlantingSpinner;
import static app.helper.FarmUtils.populateSpinnerFromCursor;
import static app.helper.FarmUtils.showSuccessToast;
import static app.helper.FarmUtils.showWarningToast;
import static app.helper.FarmUtils.validateRequiredText;
import static app.helper.FarmUtils.validateSpinnerNotEqual;
import static app.helper.FarmUtils.validateSpinnerSelection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import enums.PlanStatus;
import enums.PlantingStatus;
import enums.EntityType;
import enums.YesNoOption;
import enums.YesNo;

import sync.SyncStatus;

import model.Planting;
import model.TaskModel;

public class CreateTaskFragment extends Fragment {
    @BindView(R.id.dateLayout)
    TextInputLayout dateLayout;
    @BindView(R.id.date)
    TextInputEditText date;
    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;
    @BindView(R.id.name)
    AutoCompleteTextView name;
    @BindView(R.id.notes)
    TextInputEditText notes;
    @BindView(R.id.plantingSpinner)
    CustomSearchableSpinner plantingSpinner;
    @BindView(R.id.fieldSpinner)
    CustomSearchableSpinner fieldSpinner;
    @BindView(R.id.addFieldBtn)
    ImageButton addFieldBtn;
    @BindView(R.id.planSpinner)
    Spinner planSpinner;
    @BindView(R.id.plantingSpecificSpinner)
    Spinner plantingSpecificSpinner;
    @BindView(R.id.plantingSpinnerTv)
    TextView plantingSpinnerTv;
    /**
     * When true, an existing `taskUid` is used only to pre-fill the form. `createTask` then
     * inserts a new task instead of updating, and the field spinner is left editable.
     */
    boolean createNew = false;
    /**
     * Null means the form creates a new task. It also switches the planting list between all
     * plantings (edit) and only PLANTED ones (new), and selects the action bar title.
     */
    String taskUid;
    private final TaskAdapter taskAdapter = TaskAdapter.getInstance();
    /**
     * Holds the currently chosen date. `onDatePicked` writes to it, `updateDateText` formats it,
     * and `showDatePicker` opens at it, so reopening the picker shows the last pick.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final Context appContext = WalletApplication.getAppContext();
    /**
     * Maps planting uid to the label shown in the spinner. Lookups pass `plantingMap.get(uid)` to
     * `findLabelIndex` to turn a uid into a spinner position, and `getSelectedKey` does the
     * reverse.
     */
    LinkedHashMap<String, String> plantingMap = new LinkedHashMap<>();
    List<String> plantingLabels = new ArrayList<>();
    /**
     * Same uid-to-label mapping as `plantingMap`, for fields. It is rebuilt on every
     * `loadFieldSpinner` call.
     */
    LinkedHashMap<String, String> fieldMap = new LinkedHashMap<>();
    List<String> fieldLabels = new ArrayList<>();
    /**
     * Planting uid passed in the launching intent's "plantingUid" extra. When present, the form
     * starts with the task marked planting-specific and that planting preselected.
     */
    private String plantingUid;
    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();

    private void updateTask(String date, String notes, String name, String plantingId, String fieldId, String plantingSpecific, String planStatus) {
        // A task that is already synced needs the edit-records permission. Without it, a warning
        // naming the permission label is shown and nothing is written, and the activity stays
        // open.
        if (taskAdapter.isSynced(taskUid) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel)) {
            showWarningToast(appContext.getString(R.string.not_allowed) + WalletApplication.editRecordsPermissionLabel);
        } else {
            var values = new ContentValues();

            values.put("date", date);
            values.put("notes", notes);
            values.put("specific_to_planting", plantingSpecific);
            values.put("plan_status", planStatus);
            values.put("name", name);
            // `planting_id` is set only when one was chosen. A blank selection leaves the stored
            // column untouched instead of clearing it.
            if (!isBlank(plantingId))
                values.put("planting_id", plantingId);
            // Choosing NO for planting-specific overrides any selected planting with an empty
            // string, so the task is detached from its planting even if the hidden spinner still
            // held one.
            if (YesNoOption.NO.name().equals(plantingSpecific))
                values.put("planting_id", "");
            if (!isBlank(fieldId) && !"default".equals(fieldId))
                values.put("field_id", fieldId);
            values.put("field_id", fieldId);

            // The update is keyed by `taskUid`. The activity is finished before the toast, and the
            // toast uses the app context, so it still appears after the screen closes.
            taskAdapter.updateRecord(taskUid, values);
            requireActivity().finish();
            showSuccessToast(getString(R.string.title_updated));
        }

    }

    private void updateDateText(EditText date) {

        var timeInMilliseconds = calendar.getTime();
        // `Locale.US` keeps the stored "yyyy-MM-dd" text in ASCII digits whatever the device
        // locale is. The same text is what `isFutureDate` checks and what gets saved.
        var dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        date.setText(dateFormat.format(timeInMilliseconds));
        // Clears the required-field error that `bindRequiredError` or validation may have set
        // while the date was empty.
        date.setError(null);

        // The plan status follows the picked date. When `isFutureDate` reports the date as future,
        // the PLANNED entry is selected, otherwise DONE. The user can still change it afterwards.
        var statusIndex = !isFutureDate(dateFormat.format(timeInMilliseconds)) ? findTaskStatusIndex(planSpinner, "DONE") : findTaskStatusIndex(planSpinner, "PLANNED");
        planSpinner.setSelection(statusIndex);
    }

    private void finishActivity() {
        requireActivity().finish();
    }

    private String getSelectedFieldId() {
        return FarmUtils.getSelectedKey(fieldMap, fieldSpinner);
    }

    private PlanStatus getSelectedPlanStatus() {
        // The position is used directly as an ordinal into `PlanStatus.values()`. This relies on
        // `setupSpinners` building the spinner's adapter from that same array in the same order,
        // so position 0 is the first constant.
        int pos = planSpinner.getSelectedItemPosition();
        int finalPos = pos;
        return PlanStatus.values()[finalPos];
    }

    private String getSelectedPlantingId() {
        return FarmUtils.getSelectedKey(plantingMap, plantingSpinner);
    }

    private YesNo getSelectedPlantingSpecific() {
        // Converts the spinner position to a `YesNo` constant by ordinal, so position 0 yields the
        // first `YesNo` constant. Callers compare the result's `name()` against option names.
        int pos = plantingSpecificSpinner.getSelectedItemPosition();
        int finalPos = pos;
        return YesNo.values()[finalPos];
    }

    private void onDatePicked(DatePicker view, int year, int month, int dayOfMonth) {
        // The `month` value comes from `DatePicker`, which counts from 0 just as `Calendar.MONTH`
        // does, so no adjustment is needed. Time-of-day fields keep whatever the calendar already
        // held.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateDateText(date);
    }

    private void showDatePicker(DatePickerDialog.OnDateSetListener listener, View v) {
        // The dialog opens on the shared calendar's current year, month and day, and reports the
        // user's choice through `listener` to `onDatePicked`.
        new DatePickerDialog(requireContext(),
                3, listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    private void openAddField(View view) {
        // Creating fields needs the fields permission. Without it, only a warning naming that
        // permission label appears.
        if (WalletApplication.hasPermission(WalletApplication.fieldsPermissionLabel)) {
            Intent intent = new Intent(getContext(), CreateFieldActivity.class);
            // After the new field is created and the user returns, `onResume` reloads the field
            // list. That reload only happens for a new task not tied to a planting.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.fieldsPermissionLabel);
        }
    }

    public static CreateTaskFragment newInstance() {
        return new CreateTaskFragment();
    }

    private void loadPlantingSpinner() {
        // Fresh collections are created on each call, so entries left from an earlier load, or
        // from a moment when the spinner's adapter was removed, never mix with the new rows.
        plantingMap = new LinkedHashMap<>();
        plantingLabels = new ArrayList<>();

        // When editing, every planting is listed so the task's current planting can be shown
        // whatever its status. A new task may only choose plantings whose status is PLANTED.
        if (taskUid != null) {
            Cursor plantings = plantingAdapter.fetchAllRecords();
            populatePlantingSpinner(plantingMap, plantingLabels, plantingSpinner, plantings, getString(R.string.search_for_record), requireContext(), false);
        } else {
            Cursor plantings = PlantingAdapter.getInstance().fetchAllRecords("status='" + PlantingStatus.PLANTED.name() + "'");
            populatePlantingSpinner(plantingMap, plantingLabels, plantingSpinner, plantings, getString(R.string.search_for_record), requireContext(), false);
        }

        // Preselects the planting from the intent. `onCreateView` reads `plantingUid` only after
        // `setupSpinners` has called this method, so the preselection takes effect on later calls,
        // such as the one the planting-specific listener makes.
        if (!isBlank(plantingUid)) {
            int selectedPosition = findLabelIndex(plantingSpinner, plantingMap.get(plantingUid));
            plantingSpinner.setSelection(selectedPosition);
        }
    }

    private void setupSpinners() {
        // Both enum spinners list constants in declaration order. The `getSelected...` helpers
        // depend on that order when they map a position back by ordinal.
        plantingSpecificSpinner.setAdapter(new ArrayAdapter<>(
                requireContext(),
                R.layout.spinner_dropdown_item,
                YesNoOption.values()
        ));

        planSpinner.setAdapter(new ArrayAdapter<>(
                requireContext(),
                R.layout.spinner_dropdown_item,
                PlanStatus.values()
        ));

        // Field must load before planting. Selecting a planting makes the planting listener look
        // up its field in `fieldMap`.
        loadFieldSpinner();
        loadPlantingSpinner();

        // Collects existing task names from `taskAdapter.getNames()` as autocomplete suggestions.
        // The cursor is closed once read, and with no rows the suggestion list is just empty.
        var names = new ArrayList<>();
        Cursor c = taskAdapter.getNames();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        closeCursor(c);

        var adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item, names);
        name.setAdapter(adapter);
    }

    private void validateAndSave() {
        // All values are read before validating so `createTask` receives exactly what was checked.
        String dateText = getTrimmedText(date);
        String conditionsText = getTrimmedText(notes);
        String nameText = getTrimmedText(name);
        String plantingId = getSelectedPlantingId();
        String fieldId = getSelectedFieldId();
        String planStatus = getSelectedPlanStatus().name();
        String plantingSpecific = getSelectedPlantingSpecific().name();

        // Each check is stored in its own variable instead of being chained with `&&`. That way
        // every validator runs and marks its own view, and several missing fields are flagged at
        // once rather than one per save attempt.
        boolean dateValid = validateRequiredText(date, dateLayout);
        // The name and planting checks pass when their view is hidden, so a planting spinner
        // hidden by answering NO cannot block saving.
        boolean nameValid = validateRequiredText(name, nameLayout) || !isLayoutVisible(nameLayout);
        boolean plantingValid = validateSpinnerSelection(plantingId, plantingSpinner) || !isSpinnerVisible(plantingSpinner);
        // The planting-specific choice must be something other than "DEFAULT", so the user has to
        // answer the question explicitly.
        boolean plantingSpecificValid = validateSpinnerNotEqual(plantingSpecific, "DEFAULT", plantingSpecificSpinner);

        if (!dateValid || !nameValid || !plantingValid || !plantingSpecificValid) {
            showWarningToast(getString(R.string.title_fill_required));
            return;
        }

        createTask(dateText, conditionsText, nameText, plantingId, fieldId, plantingSpecific, planStatus);
    }

    private void createTask(String date, String condition, String name, String plantingId, String fieldId, String plantingSpecific, String planStatus) {
        // Update happens only for an existing task opened normally. With `createNew` set, the same
        // pre-filled data is inserted as a new record.
        if (taskUid != null && !createNew) {
            updateTask(date, condition, name, plantingId, fieldId, plantingSpecific, planStatus);
        } else {
            TaskModel task = new TaskModel();
            task.setDate(date);
            task.setNotes(condition);
            task.setName(name);
            task.setSpecificToPlanting(plantingSpecific);
            task.setPlanStatus(planStatus);
            // The planting and field are stored as full model objects. Each is loaded through a
            // cursor that is closed right after `buildModelInstance` reads it.
            if (!isBlank(plantingId)) {
                PlantingAdapter adapter = PlantingAdapter.getInstance();
                Cursor plantingCursor = adapter.getPlanting(plantingId);
                task.setPlanting(adapter.buildModelInstance(plantingCursor));
                closeCursor(plantingCursor);
            }
            // "default" is treated as "no field chosen", the same as a blank id, so no field is
            // attached.
            if (!isBlank(fieldId) && !"default".equals(fieldId)) {
                FieldAdapter fieldAdapter = FieldAdapter.getInstance();
                Cursor fieldCursor = fieldAdapter.getField(fieldId);
                task.setField(fieldAdapter.buildModelInstance(fieldCursor));
                closeCursor(fieldCursor);
            }
            // New tasks always start NOT_SYNCED. `updateTask` reads the synced flag later to
            // decide whether the edit permission is required.
            task.setSyncStatus(SyncStatus.NOT_SYNCED.name());
            taskAdapter.addRecord(task, DatabaseAdapter.UpdateMethod.insert);
            requireActivity().finish();
            showSuccessToast(getString(R.string.title_created));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // Shows the "new task" title unless an existing task is being edited in place, using the
        // same condition `createTask` uses to choose update or insert.
        actionBar.setTitle(taskUid == null || createNew ? R.string.new_task : R.string.edit_task);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for `onCreateOptionsMenu` and `onOptionsItemSelected` to be called, which is
        // what provides the save action.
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
        View rootView = inflater.inflate(R.layout.fragment_create_task, container, false);
        // Fills the `@BindView` fields. Everything after this line, starting with `setupSpinners`,
        // uses those views, so binding must come first.
        ButterKnife.bind(this, rootView);
        setupSpinners();
        plantingUid = requireActivity().getIntent().getStringExtra("plantingUid");

        if (taskUid != null) {
            Cursor task = taskAdapter.getTask(taskUid);
            // A task that no longer exists only triggers a warning. The form stays open and empty,
            // so saving afterwards would go through the update path with that `taskUid`.
            if (task == null) {
                showWarningToast(getString(R.string.nolonger_exists));
            } else {
                TaskModel taskModel = taskAdapter.buildModelInstance(task);
                notes.setText(taskModel.getNotes());
                date.setText(taskModel.getDate());
                name.setText(taskModel.getName());

                int plantingSpecificSelectedPosition = findYesNoOptionIndex(plantingSpecificSpinner, taskModel.getSpecificToPlanting());
                plantingSpecificSpinner.setSelection(plantingSpecificSelectedPosition);
                // An existing task's planting-specific answer cannot be changed while editing.
                plantingSpecificSpinner.setEnabled(false);

                int taskStatusSelectedPosition = findTaskStatusIndex(planSpinner, taskModel.getPlanStatus());
                planSpinner.setSelection(taskStatusSelectedPosition);

                if (taskModel.getField() != null) {
                    int selectedFieldPosition = findLabelIndex(fieldSpinner, fieldMap.get(taskModel.getField().getUid()));
                    fieldSpinner.setSelection(selectedFieldPosition);

                    // The field stays locked while editing in place, but stays editable when the
                    // data is only being copied into a new task.
                    if (!createNew)
                        fieldSpinner.setEnabled(false);
                }

                if (taskModel.getPlanting() != null) {
                    int selectedPosition = findLabelIndex(plantingSpinner, plantingMap.get(taskModel.getPlanting().getUid()));
                    plantingSpinner.setSelection(selectedPosition);
                }
            }
            closeCursor(task);
        }

        // A task opened from a planting starts with YES selected. The planting-specific listener
        // reacts by showing the planting spinner and, for a new task, loading it with
        // `plantingUid` preselected.
        if (!isBlank(plantingUid)) {
            int plantingSpecificSelectedPosition = findYesNoOptionIndex(plantingSpecificSpinner, YesNoOption.YES.name());
            plantingSpecificSpinner.setSelection(plantingSpecificSelectedPosition);
        }

        plantingSpecificSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires for the initial selection and for each later change, and re-runs the
                // DEFAULT check so the error updates as the user picks.
                String plantingSpecific = getSelectedPlantingSpecific().name();

                // Validate the spinner using the utility method
                validateSpinnerNotEqual(plantingSpecific, "DEFAULT", plantingSpecificSpinner);

                // If the selected option is not "YES", hide the planting-related views
                if (!plantingSpecific.equals(YesNo.YES.name())) {
                    plantingSpinnerTv.setVisibility(View.GONE);
                    // Removing the adapter empties the hidden spinner, so no stale planting can be
                    // read back. That is also why YES reloads the list below.
                    plantingSpinner.setAdapter(null);
                    plantingSpinner.setVisibility(View.GONE);
                    // With no planting chosen, the field is no longer dictated by a planting and
                    // must be selectable again.
                    fieldSpinner.setEnabled(true);
                } else {
                    // Show the planting-related views and load planting data if necessary
                    plantingSpinnerTv.setVisibility(View.VISIBLE);
                    plantingSpinner.setVisibility(View.VISIBLE);
                    // In edit mode the list is not reloaded here. Once NO has removed the adapter,
                    // choosing YES again shows an empty planting spinner.
                    if (taskUid == null) {
                        loadPlantingSpinner();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        plantingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the field consistent with the planting. The chosen planting's field is
                // looked up in `fieldMap` and selected, and the field spinner is then locked so
                // the two cannot disagree.
                String plantingId = FarmUtils.getSelectedKey(plantingMap, plantingSpinner);

                validateSpinnerSelection(plantingId, plantingSpinner);
                Cursor plantingCursor = plantingAdapter.getPlanting(plantingId);
                Planting planting = plantingAdapter.buildModelInstance(plantingCursor);
                closeCursor(plantingCursor);

                int selectedPosition = findLabelIndex(fieldSpinner, fieldMap.get(planting.getField().getUid()));
                fieldSpinner.setSelection(selectedPosition);
                fieldSpinner.setEnabled(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The date field opens the picker instead of being typed into. `onDatePicked` then updates
        // the calendar, the text and the plan status together.
        DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> onDatePicked(view, year, month, dayOfMonth);
        date.setOnClickListener(v -> showDatePicker(listener, v));
        addFieldBtn.setOnClickListener(v -> openAddField(v));


        // Registers the required-field error display on the date and name inputs, the same pairs
        // that `validateAndSave` checks.
        FarmUtils.bindRequiredError(date, dateLayout);
        FarmUtils.bindRequiredError(name, nameLayout);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow closes the activity without saving.
        if (itemId == android.R.id.home) {
            finishActivity();
            return true;
        }
        if (itemId == R.id.menu_save) {
            validateAndSave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads fields so one just created through `openAddField` appears. This is skipped when
        // editing or when coming from a planting, where the field spinner's selection is set up by
        // other code.
        if (isBlank(taskUid) && isBlank(plantingUid))
            loadFieldSpinner();

    }

    void loadFieldSpinner() {
        // Rebuilds the field list from every field record. `EntityType.FIELDS` is passed to the
        // shared spinner helper along with the search prompt text.
        fieldMap = new LinkedHashMap<>();
        fieldLabels = new ArrayList<>();
        var fields = FieldAdapter.getInstance().fetchAllRecords();
        populateSpinnerFromCursor(fieldMap, fieldLabels, fieldSpinner, fields, this.getString(R.string.search_for_record), requireContext(), EntityType.FIELDS.name(), false);
    }
}
