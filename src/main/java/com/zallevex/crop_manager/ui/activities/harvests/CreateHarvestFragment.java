/*
 * Provides a form for creating a harvest record or editing an existing one, with an option to save
 * an edited record as a new one. onCreateView fills the planting spinner and the quality
 * suggestions, fills the form from the stored harvest when harvestUid is set, and attaches
 * listeners. The save menu item runs saveHarvest, which validates and then passes to insertHarvest
 * or updateHarvest. Both write paths set the planting's status from the final-harvest choice and
 * create or update an income record linked to the harvest. Text watchers on amount, rejected
 * amount and unit cost recompute the income field, while the shared calendar holds the chosen
 * date.
 */
package com.zallevex.crop_manager.ui.activities.harvests;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import enums.HarvestType;
import enums.PlantingStatus;
import enums.SpecificToField;
import enums.SpecificToPlanting;

import model.Harvest;
import model.Income;
import model.Planting;

import sync.SyncStatus;

import app.helper.FarmUtils;
import app.helper.SimpleTextWatcher;

public class CreateHarvestFragment extends Fragment {
    @BindView(R.id.dateLayout)
    TextInputLayout dateLayout;

    @BindView(R.id.amountLayout)
    TextInputLayout amountLayout;

    @BindView(R.id.batchNoLayout)
    TextInputLayout batchNoLayout;

    @BindView(R.id.amountRejectedLayout)
    TextInputLayout amountRejectedLayout;

    @BindView(R.id.amountIncomeLayout)
    TextInputLayout amountIncomeLayout;

    @BindView(R.id.unitCostLayout)
    TextInputLayout unitCostLayout;

    @BindView(R.id.date)
    TextInputEditText date;

    @BindView(R.id.notes)
    TextInputEditText notes;

    @BindView(R.id.amount)
    TextInputEditText amount;

    @BindView(R.id.amountIncome)
    TextInputEditText amountIncome;

    @BindView(R.id.amountRejected)
    TextInputEditText amountRejected;

    @BindView(R.id.unitCost)
    TextInputEditText unitCost;

    @BindView(R.id.batchNo)
    TextInputEditText batchNo;

    @BindView(R.id.harvestQuality)
    AutoCompleteTextView harvestQuality;

    @BindView(R.id.harvestQualityLayout)
    TextInputLayout harvestQualityLayout;

    @BindView(R.id.plantingSpinner)
    CustomSearchableSpinner plantingSpinner;

    @BindView(R.id.final_harvest)
    RadioGroup finalHarvest;

    @BindView(R.id.final_harvest_no)
    RadioButton final_harvest_no;

    @BindView(R.id.final_harvest_yes)
    RadioButton final_harvest_yes;

    /**
     * A null harvestUid means a new harvest. A non-null uid with saveAsNew true fills the form
     * from that record but inserts a new one on save.
     */
    String harvestUid;
    boolean saveAsNew = false;

    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    private final HarvestAdapter harvestAdapter = HarvestAdapter.getInstance();
    /**
     * Starts at the current time. The date picker opens on its fields and onDateChosen writes the
     * chosen day back into it.
     */
    private final Calendar calendar = Calendar.getInstance();
    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    private final Context appContext = WalletApplication.getAppContext();

    /**
     * Keyed by planting uid with the display label as the value: a get(uid) yields the label that
     * findLabelIndex looks up, and getSelectedKey maps the current label back to its uid.
     */
    LinkedHashMap<String, String> plantingIdsByLabel = new LinkedHashMap<>();
    List<String> plantingLabels = new ArrayList<>();

    // Records the harvest's income as an income entry
    private void addIncomeForHarvest(Harvest harvest) {
        // Needs a harvest whose planting and field are set, because both are copied onto the
        // income record. The income is typed HARVEST, marked specific to both field and planting,
        // and given an empty receipt number.
        Income income = new Income();
        income.setHarvest(harvest);
        income.setType(HarvestType.HARVEST.name());
        income.setDate(harvest.getDate());
        income.setField(harvest.getPlanting().getField());
        income.setSpecificToField(SpecificToField.YES.name());
        income.setSpecificToPlanting(SpecificToPlanting.YES.name());
        income.setPlanting(harvest.getPlanting());
        income.setAmount(harvest.getAmountIncome());
        income.setReceiptNumber("");
        income.setNotes(harvest.getNotes());
        income.setDate(harvest.getDate());
        IncomeAdapter.getInstance().addRecord(income, DatabaseAdapter.UpdateMethod.insert);
    }


    /**
     * Closes the host activity without saving anything.
     */
    private void closeScreen() {
        requireActivity().finish();
    }

    /**
     * The result is checked by validateSpinnerSelection in saveHarvest before any write uses it.
     */
    private String getSelectedPlantingUid() {
        return FarmUtils.getSelectedKey(plantingIdsByLabel, plantingSpinner);
    }

    /**
     * DatePicker months start at 0, as Calendar.MONTH does, so the value is stored unchanged. If
     * the third month is picked, it arrives as 2 and setDateText prints it as 03.
     */
    private void onDateChosen(DatePicker _view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        setDateText(date);
    }

    private void showDatePicker(DatePickerDialog.OnDateSetListener onDateSetListener, View _view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), DatePickerDialog.THEME_HOLO_DARK, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Capping the picker at the current moment keeps future days from being chosen.
        datePicker.setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    public CreateHarvestFragment() {
    }

    public static CreateHarvestFragment newInstance() {
        return new CreateHarvestFragment();
    }

    /**
     * Edit mode lists every planting, because the stored harvest's planting may already be
     * HARVESTED and would be missing from a filtered list. New mode lists only plantings whose
     * status is PLANTED.
     */
    private void loadSpinnerData() {

        // A fresh map and list on each call keep repeated loads from duplicating spinner entries.
        plantingIdsByLabel = new LinkedHashMap<>();
        plantingLabels = new ArrayList<>();
        if (harvestUid != null) {
            Cursor plantingCursor = PlantingAdapter.getInstance().fetchAllRecords();
            FarmUtils.populatePlantingSpinner(plantingIdsByLabel, plantingLabels, plantingSpinner, plantingCursor, getString(R.string.search_for_record), requireContext(), false);
        } else {
            String where = "status='" + PlantingStatus.PLANTED.name() + "'";
            Cursor plantingCursor = PlantingAdapter.getInstance().fetchAllRecords(where);
            FarmUtils.populatePlantingSpinner(plantingIdsByLabel, plantingLabels, plantingSpinner, plantingCursor, getString(R.string.search_for_record), requireContext(), false);
        }

        ArrayList<String> harvestQualityList = new ArrayList<>();
        // Each row's harvest_quality value becomes one drop-down suggestion. The cursor is closed
        // once every row has been read.
        Cursor qualityCursor = harvestAdapter.getHarvestQuality();
        while (qualityCursor.moveToNext()) {
            harvestQualityList.add(qualityCursor.getString(qualityCursor.getColumnIndexOrThrow("harvest_quality")));
        }
        FarmUtils.closeCursor(qualityCursor);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item, harvestQualityList);
        harvestQuality.setAdapter(adapter);
    }

    private void saveHarvest() {
        String dateString = FarmUtils.getTrimmedText(date);
        String notesString = FarmUtils.getTrimmedText(notes);
        String amountString = FarmUtils.getTrimmedText(amount);
        String batchNoString = FarmUtils.getTrimmedText(batchNo);
        String harvestQualityString = FarmUtils.getTrimmedText(harvestQuality);
        String selectedPlantingUid = getSelectedPlantingUid();
        String amountIncomeString = FarmUtils.getTrimmedText(amountIncome);
        String amountRejectedString = FarmUtils.getTrimmedText(amountRejected);
        String unitCostString = FarmUtils.getTrimmedText(unitCost);
        // The choice is YES unless the "no" button is checked, so a group with nothing checked
        // also counts as final.
        String harvestFinalString = finalHarvest.getCheckedRadioButtonId() == R.id.final_harvest_no ? "NO" : "YES";


        // All three validators run before the combined test, so every invalid field shows its own
        // error even when an earlier one already failed.
        boolean isDateValid = FarmUtils.validateRequiredText(date, dateLayout);
        boolean isAmountValid = FarmUtils.validateRequiredText(amount, amountLayout);
        boolean isSpinnerValid = FarmUtils.validateSpinnerSelection(selectedPlantingUid, plantingSpinner);

        if (isDateValid && isAmountValid && isSpinnerValid) {
            insertHarvest(dateString, notesString, amountString, batchNoString, harvestQualityString, selectedPlantingUid, harvestFinalString, amountIncomeString, amountRejectedString, unitCostString);
        } else {
            FarmUtils.showWarningToast(getString(R.string.title_fill_required));
        }

    }

    private void insertHarvest(String dateString, String notesString, String amountString, String batchNoString, String harvestQualityString, String selectedPlantingUid, String harvestFinalString, String amountIncomeString, String amountRejectedString, String unitCostString) {
        // If harvest is null or user wants to save it as a new one
        if (harvestUid == null || saveAsNew) {
            // A blank optional number becomes 0. A non-blank entry that does not parse throws
            // NumberFormatException, which this method does not catch.
            double amountIncomeDouble = FarmUtils.isBlank(amountIncomeString) ? 0 : Double.parseDouble(amountIncomeString);
            float amountRejectedFloat = FarmUtils.isBlank(amountRejectedString) ? 0 : Float.parseFloat(amountRejectedString);
            double unitCostDouble = FarmUtils.isBlank(unitCostString) ? 0 : Double.parseDouble(unitCostString);
            Harvest harvest = new Harvest();
            harvest.setDate(dateString);
            harvest.setNotes(notesString);
            harvest.setAmountIncome(amountIncomeDouble);
            harvest.setUnitCost(unitCostDouble);
            harvest.setAmountRejected(amountRejectedFloat);
            harvest.setHarvestFinal(harvestFinalString);

            // The amount has already passed required validation. If it were blank, the harvest
            // would keep the model's default amount.
            if (!FarmUtils.isBlank(amountString)) {
                float amountFloat = Float.parseFloat(amountString);
                harvest.setAmount(amountFloat);
            }

            harvest.setBatchNo(batchNoString);
            harvest.setHarvestQuality(harvestQualityString);
            PlantingAdapter plantingAdapterInstance = PlantingAdapter.getInstance();

            // The full planting model is loaded so the harvest, and any income built from it,
            // carries its field. The cursor is closed once the model is built.
            Cursor plantingCursor = plantingAdapterInstance.getPlanting(selectedPlantingUid);
            Planting planting = plantingAdapterInstance.buildModelInstance(plantingCursor);
            harvest.setPlanting(planting);
            FarmUtils.closeCursor(plantingCursor);
            // A new record is flagged NOT_SYNCED.
            harvest.setSyncStatus(SyncStatus.NOT_SYNCED.name());
            harvestAdapter.addRecord(harvest, DatabaseAdapter.UpdateMethod.insert);

            ContentValues values = new ContentValues();
            // A final harvest sets the planting to HARVESTED. A non-final one sets it to PLANTED,
            // which also reopens a planting that was harvested before.
            PlantingStatus plantingStatus = "YES".equals(harvestFinalString) ? PlantingStatus.HARVESTED : PlantingStatus.PLANTED;
            values.put("status", plantingStatus.name());
            plantingAdapterInstance.updateRecord(selectedPlantingUid, values);
            //create income for harvest
            if (amountIncomeDouble > 0) {
                addIncomeForHarvest(harvest);
            }
            requireActivity().finish();
            FarmUtils.showSuccessToast(getString(R.string.title_created));
        } else {
            updateHarvest(dateString, notesString, amountString, batchNoString, harvestQualityString, selectedPlantingUid, harvestFinalString, amountIncomeString, amountRejectedString, unitCostString);
        }
    }

    private void updateHarvest(String dateString, String notesString, String amountString, String batchNoString, String harvestQualityString, String selectedPlantingUid, String harvestFinalString, String amountIncomeString, String amountRejectedString, String unitCostString) {
        //If harvest exists, user wants to update it
        //if harvest is synced, user must have the right to edit record
        if (harvestAdapter.isSynced(harvestUid) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel)) {
            FarmUtils.showWarningToast(appContext.getString(R.string.not_allowed) + WalletApplication.editRecordsPermissionLabel);
        } else {
            double amountIncomeDouble = FarmUtils.isBlank(amountIncomeString) ? 0 : Double.parseDouble(amountIncomeString);
            float amountRejectedFloat = FarmUtils.isBlank(amountRejectedString) ? 0 : Float.parseFloat(amountRejectedString);
            double unitCostDouble = FarmUtils.isBlank(unitCostString) ? 0 : Double.parseDouble(unitCostString);
            // Only the listed columns change (and updateRecord marks the row for upload); the
            // creation date keeps its stored value. A blank amount leaves the stored amount as it was.
            ContentValues values = new ContentValues();
            values.put("date", dateString);
            values.put("notes", notesString);
            values.put("harvest_final", harvestFinalString);

            if (!FarmUtils.isBlank(amountString)) {
                float amountFloat = Float.parseFloat(amountString);
                values.put("amount", amountFloat);
            }

            values.put("batch_no", batchNoString);
            values.put("harvest_quality", harvestQualityString);
            values.put("planting_id", selectedPlantingUid);
            values.put("amount_income", amountIncomeDouble);
            values.put("amount_rejected", amountRejectedFloat);
            values.put("unit_cost", unitCostDouble);
            harvestAdapter.updateRecord(harvestUid, values);

            // The planting status follows the same rule as on insert: YES gives HARVESTED,
            // anything else gives PLANTED.
            ContentValues plantingStatusValues = new ContentValues();
            PlantingStatus plantingStatus = "YES".equals(harvestFinalString) ? PlantingStatus.HARVESTED : PlantingStatus.PLANTED;
            plantingStatusValues.put("status", plantingStatus.name());
            plantingAdapter.updateRecord(selectedPlantingUid, plantingStatusValues);
            // The harvest is read back after the update, so the linked income copies the stored
            // values, including an amount kept because the field was left blank.
            Cursor harvestCursor = harvestAdapter.getHarvest(harvestUid);
            if (harvestCursor != null) {
                Harvest harvest = harvestAdapter.buildModelInstance(harvestCursor);
                Cursor incomeForHarvest = incomeAdapter.getIncomeForHarvest(harvestUid);
                // An existing income for this harvest is overwritten with the new date, field,
                // planting, amount and notes, even when the amount is now 0. Without an existing
                // income, one is created only when the new amount is positive.
                if (incomeForHarvest != null) {
                    String incomeUid = incomeForHarvest.getString(incomeForHarvest.getColumnIndexOrThrow("uid"));
                    ContentValues incomeValues = new ContentValues();
                    incomeValues.put("harvest_id", harvestUid);
                    incomeValues.put("date", harvest.getDate());
                    incomeValues.put("field_id", harvest.getPlanting().getField().getUid());
                    incomeValues.put("planting_id", harvest.getPlanting().getUid());
                    incomeValues.put("amount", harvest.getAmountIncome());
                    incomeValues.put("notes", harvest.getNotes());
                    incomeAdapter.updateRecord(incomeUid, incomeValues);
                } else {
                    //create income for the harvest

                    if (amountIncomeDouble > 0) {
                        addIncomeForHarvest(harvest);
                    }
                }
                FarmUtils.closeCursor(incomeForHarvest);
            }
            FarmUtils.closeCursor(harvestCursor);
            requireActivity().finish();
            FarmUtils.showSuccessToast(getString(R.string.title_updated));
        }
    }


    private void setDateText(EditText date) {
        Date dateObject = calendar.getTime();
        String format = "yyyy-MM-dd";
        // Locale.US keeps the digits and separators in yyyy-MM-dd form whatever the device locale
        // is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        String dateString = simpleDateFormat.format(dateObject);
        date.setText(dateString);
        // Clears any required-field error, because the field now holds a date.
        date.setError(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set title for activity
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        // Relies on the host activity having installed a support action bar. New and save-as-new
        // get the new-harvest title, and a plain edit gets the edit title.
        actionBar.setTitle((harvestUid == null || saveAsNew) ? R.string.new_harvest : R.string.edit_harvest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's menu methods are not invoked, and the save item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_create_harvest, container, false);

        ButterKnife.bind(this, root);

        // The spinner map has to be filled first, so the stored or passed planting uid can be
        // turned into a label below.
        loadSpinnerData();
        Intent intent = requireActivity().getIntent();
        // An optional planting uid passed by the caller. It is applied after the stored harvest is
        // loaded, so it overrides that harvest's planting selection.
        String plantingUid = intent.getStringExtra("plantingUid");

        if (harvestUid != null) {

            Cursor harvestCursor = harvestAdapter.getHarvest(harvestUid);
            // A null cursor means the record is gone. The toast is shown and the form stays empty
            // but open.
            if (harvestCursor == null) {
                // The harvest has been deleted or doesn't exist
                FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
            } else {
                Harvest harvest = harvestAdapter.buildModelInstance(harvestCursor);
                notes.setText(harvest.getNotes());
                date.setText(harvest.getDate());
                // Float amounts are turned into text by concatenation, so 12 shows as "12.0". Unit
                // cost and income go through doubleToString instead.
                amount.setText(harvest.getAmount() + "");
                amountRejected.setText(harvest.getAmountRejected() + "");
                unitCost.setText(FarmUtils.doubleToString(harvest.getUnitCost()));
                amountIncome.setText(FarmUtils.doubleToString(harvest.getAmountIncome()));
                batchNo.setText(harvest.getBatchNo());
                harvestQuality.setText(harvest.getHarvestQuality());
                int plantingIndex = FarmUtils.findLabelIndex(plantingSpinner, plantingIdsByLabel.get(harvest.getPlanting().getUid()));
                plantingSpinner.setSelection(plantingIndex);

                if (!saveAsNew) {
                    // In a plain edit the harvest stays tied to its planting. Save-as-new leaves
                    // the spinner open so another planting can be chosen.
                    plantingSpinner.setEnabled(false);
                }

                if ("YES".equals(harvest.getHarvestFinal())) {
                    final_harvest_yes.setChecked(true);
                    final_harvest_no.setChecked(false);
                } else {
                    final_harvest_yes.setChecked(false);
                    final_harvest_no.setChecked(true);
                }
            }
            FarmUtils.closeCursor(harvestCursor);
        }
        // get planting id from intent
        if (!FarmUtils.isBlank(plantingUid)) {
            int plantingIndex = FarmUtils.findLabelIndex(plantingSpinner, plantingIdsByLabel.get(plantingUid));
            plantingSpinner.setSelection(plantingIndex);
        }


        plantingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection is re-validated on each change, which clears or shows the
                // spinner's error at once.
                String selectedPlantingUid = FarmUtils.getSelectedKey(plantingIdsByLabel, plantingSpinner);
                FarmUtils.validateSpinnerSelection(selectedPlantingUid, plantingSpinner);

                if (selectedPlantingUid != null) {


                    Cursor plantingCursor = plantingAdapter.getPlanting(selectedPlantingUid);
                    if (plantingCursor != null) {
                        Planting planting = plantingAdapter.buildModelInstance(plantingCursor);
                        // Both amount hints gain the crop's harvest unit in brackets, so the
                        // numbers are entered in that unit.
                        amountLayout.setHint(getString(R.string.title_harvest_amount) + " (" +
                                FarmUtils.parseQuantityUnit(planting.getCrop().getHarvestUnit()) + ")");

                        amountRejectedLayout.setHint(getString(R.string.title_harvest_amount_rejected) + " (" +
                                FarmUtils.parseQuantityUnit(planting.getCrop().getHarvestUnit()) + ")");
                    }

                    //Set Batch No
                    if (harvestUid == null) {
                        int nexBatchNo = harvestAdapter.getNextBatchNo(selectedPlantingUid);
                        batchNo.setText(nexBatchNo + "");
                    }
                    FarmUtils.closeCursor(plantingCursor);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //TextInputEditText Listeners
        DatePickerDialog.OnDateSetListener onDateSetListener = this::onDateChosen;
        // Tapping the date field opens the picker instead of relying on typed input.
        date.setOnClickListener(view -> showDatePicker(onDateSetListener, view));
        FarmUtils.bindRequiredError(date, dateLayout);
        // The amount field is the only one whose watcher both enforces required input and
        // recomputes income. Rejected amount and unit cost only recompute.
        addRequiredValidation(amount, amountLayout);

        addIncomeRecalculation(amountRejected, amountRejectedLayout);

        addIncomeRecalculation(unitCost, unitCostLayout);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes without saving. Save stays on screen when validation fails and finishes the
        // activity only after a successful write.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                closeScreen();
                return true;
            case R.id.menu_save:
                saveHarvest();
                return true;
        }
    }

    /**
     * Income is (amount − rejected) × unit cost. For example, 100 harvested, 10 rejected and a
     * unit cost of 2.5 give 90 × 2.5 = 225. The field is written only when both amount and unit
     * cost are positive, so otherwise a typed income is kept. A parse failure is caught and leaves
     * the field unchanged.
     */
    public void updateIncomeAmount() {
        String amountString = FarmUtils.getTrimmedText(amount);
        String amountRejectedString = FarmUtils.getTrimmedText(amountRejected);
        String unitCostString = FarmUtils.getTrimmedText(unitCost);
        try {
            float amountFloat = FarmUtils.isBlank(amountString) ? 0 : Float.parseFloat(amountString);
            float amountRejectedFloat = FarmUtils.isBlank(amountRejectedString) ? 0 : Float.parseFloat(amountRejectedString);
            double unitCostDouble = FarmUtils.isBlank(unitCostString) ? 0 : Double.parseDouble(unitCostString);
            if (amountFloat > 0 && unitCostDouble > 0) {
                amountIncome.setText(FarmUtils.doubleToString(((amountFloat - amountRejectedFloat) * unitCostDouble)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the required message while the trimmed text is blank. Once text is present it clears
     * the error and recomputes income, so no recomputation happens while the field is empty.
     */
    public void addRequiredValidation(EditText editText, TextInputLayout layout) {
        editText.addTextChangedListener(new SimpleTextWatcher(editText) {
            @Override
            public void onTextChanged(EditText editText, String documentString) {
                boolean blank = FarmUtils.isBlank(FarmUtils.getTrimmedText(editText));
                if (blank) {
                    layout.setError(WalletApplication.getAppContext().getString(R.string.required_message));
                } else {
                    updateIncomeAmount();
                    layout.setError(null);
                }
            }
        });
    }

    /**
     * Recomputes income on every text change. The layout argument is not read.
     */
    public void addIncomeRecalculation(EditText editText, TextInputLayout layout) {
        editText.addTextChangedListener(new SimpleTextWatcher(editText) {
            @Override
            public void onTextChanged(EditText editText, String documentString) {
                updateIncomeAmount();
            }
        });
    }
}
