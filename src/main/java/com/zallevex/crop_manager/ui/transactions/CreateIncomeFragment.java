/*
 * Provides the form for recording a farm income, either creating a new record or editing the one
 * named by incomeId. onCreateView binds the views, fills the choice lists, copies an existing
 * record into the form when incomeId is set, and attaches listeners. Those listeners chain the
 * pickers: choosing "specific to field" shows and loads fields, a valid field shows the "specific
 * to planting" choice, and that choice shows and loads plantings for the chosen field. The save
 * menu item runs saveIncome, which validates only the inputs currently shown. It then passes the
 * values to insertIncome, which hands edits to updateIncome, and the activity finishes after a
 * successful write.
 */
package com.zallevex.crop_manager.ui.transactions;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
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

import app.helper.FarmUtils;

import enums.EntityType;
import enums.HarvestType;
import enums.SpecificToField;
import enums.SpecificToPlanting;
import enums.YesNo;

import sync.SyncStatus;

import model.Income;
import model.IncomeCategory;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CreateIncomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CreateIncomeFragment extends Fragment {

    /**
     * Holds the last date picked, so each picker opens on it and updateDateField formats it; it
     * starts at the current date and time.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * Shared adapter instances used for every income and category read and write in this fragment.
     */
    private IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    private IncomeCategoryAdapter incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();
    /**
     * Application context used for the income type adapter and for warning text that may be shown
     * after the activity has begun finishing.
     */
    private Context appContext = WalletApplication.getAppContext();

    /**
     * Id of the planting being edited, kept so loadPlantings can reselect it each time the
     * planting list is rebuilt.
     */
    private String plantingId;
    /**
     * Keyed by planting id with the spinner label as value, as the lookups by id below show;
     * loadPlantings replaces this map on every load.
     */
    LinkedHashMap<String, String> plantingIdsByName = new LinkedHashMap<>();
    List<String> plantingNames = new ArrayList<>();

    /**
     * Id of the field being edited, kept so loadFields can reselect it once the field list has
     * been loaded.
     */
    private String fieldId;
    LinkedHashMap<String, String> fieldIdsByName = new LinkedHashMap<>();
    List<String> fieldNames = new ArrayList<>();

    /**
     * Category id to label, rebuilt by loadCategories and read by selectedCategoryId.
     */
    LinkedHashMap<String, String> categoryIdsByName = new LinkedHashMap<>();
    List<String> categoryNames = new ArrayList<>();

    @BindView(R.id.categorySpinner)
    CustomSearchableSpinner categorySpinner;

    @BindView(R.id.amount)
    TextInputEditText amount;
    @BindView(R.id.amountLayout)
    TextInputLayout amountLayout;

    @BindView(R.id.date)
    TextInputEditText date;
    @BindView(R.id.dateLayout)
    TextInputLayout dateLayout;

    @BindView(R.id.notes)
    TextInputEditText notes;

    @BindView(R.id.typeSpinner)
    Spinner incomeType;

    @BindView(R.id.name)
    TextInputEditText name;
    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;

    @BindView(R.id.categoryLayout)
    RelativeLayout categoryLayout;

    @BindView(R.id.customer)
    AutoCompleteTextView customer;
    @BindView(R.id.specificSpinner)
    Spinner specificSpinner;
    @BindView(R.id.fieldSpinner)
    CustomSearchableSpinner fieldSpinner;
    @BindView(R.id.plantingSpinner)
    CustomSearchableSpinner plantingSpinner;
    @BindView(R.id.addCategoryBtn)
    ImageButton addCategoryBtn;
    @BindView(R.id.receiptNo)
    TextInputEditText receiptNo;

    @BindView(R.id.specificToPlantingSpinner)
    Spinner specificToPlantingSpinner;

    /**
     * Non-null means edit mode: the form is prefilled, three choices are locked, plantings are
     * listed differently, saving updates instead of inserting, and the title reads edit.
     */
    String incomeId;

    public CreateIncomeFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CreateIncomeFragment.
     */
    public static CreateIncomeFragment newInstance() {
        // Holds no arguments; edit mode depends on incomeId being set on the instance before its
        // view is created.
        return new CreateIncomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_income, container, false);

        // Views must be bound before setupSpinners or the prefill below touch them.
        ButterKnife.bind(this, view);

        // Fills the type, specific-to and category lists first, so the prefill can select
        // positions in them.
        setupSpinners();

        if (incomeId != null) {
            // Edit mode: load the stored record and copy it into the form.
            Cursor cursor = incomeAdapter.getIncome(incomeId);

            if (cursor == null) {
                // A null cursor means the record could not be found; the form stays empty, but
                // incomeId is still set, so saving would attempt an update.
                FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
            } else {
                Income income = incomeAdapter.buildModelInstance(cursor);

                notes.setText(income.getNotes());
                date.setText(income.getDate());
                amount.setText(FarmUtils.doubleToString(income.getAmount()));
                name.setText(income.getName());
                receiptNo.setText(income.getReceiptNumber());
                customer.setText(income.getCustomerName());

                // The specific-to and type choices are locked after creation; updateIncome never
                // writes the type, so it cannot change on edit.
                int specificToFieldIndex = FarmUtils.findSpecificToFieldIndex(specificSpinner, income.getSpecificToField());
                specificSpinner.setSelection(specificToFieldIndex);
                specificSpinner.setEnabled(false);

                int specificToPlantingIndex = FarmUtils.findSpecificToPlantingIndex(specificToPlantingSpinner, income.getSpecificToPlanting());
                specificToPlantingSpinner.setSelection(specificToPlantingIndex);
                specificToPlantingSpinner.setEnabled(false);

                // fieldId is stored here even if the field list is not loaded yet; loadFields
                // reselects it once the cascade from specificSpinner loads the fields.
                if (income.getField() != null) {
                    fieldId = income.getField().getUid();
                    int index = FarmUtils.findLabelIndex(fieldSpinner, fieldIdsByName.get(fieldId));
                    fieldSpinner.setSelection(index);
                }

                if (income.getIncomeCategory() != null) {
                    int index = FarmUtils.findLabelIndex(categorySpinner, categoryIdsByName.get(income.getIncomeCategory().getUid()));
                    categorySpinner.setSelection(index);
                }

                // plantingId is stored for the same reason, so loadPlantings can reselect it when
                // the planting list is built.
                if (income.getPlanting() != null) {
                    plantingId = income.getPlanting().getUid();
                    int index = FarmUtils.findLabelIndex(plantingSpinner, plantingIdsByName.get(plantingId));
                    plantingSpinner.setSelection(index);
                }

                int incomeTypeIndex = FarmUtils.findReportGroupIndex(incomeType, income.getType());
                incomeType.setSelection(incomeTypeIndex);
                incomeType.setEnabled(false);
            }

            // Runs in both branches, so the helper is handed the cursor even when it is null.
            FarmUtils.closeCursor(cursor);
        }

        // First link in the cascade. Any choice other than the constant named YES hides the field
        // and planting pickers and drops their adapters. It also resets the planting choice to
        // position 0, so stale ids cannot be read back at save time.
        specificSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpecificToField specificToField = selectedSpecificToField();
                // Marks the spinner with an error while the DEFAULT placeholder is chosen; the
                // result is ignored here, and saveIncome checks it again.
                FarmUtils.validateSpinnerNotEqual(specificToField.name(), "DEFAULT", specificSpinner);

                // The check compares constant names, so it relies on SpecificToField having a
                // constant named YES, like YesNo.
                if (!specificToField.name().equals(YesNo.YES.name())) {
                    fieldSpinner.setAdapter(null);
                    fieldSpinner.setVisibility(View.GONE);
                    plantingSpinner.setAdapter(null);
                    plantingSpinner.setVisibility(View.GONE);
                    specificToPlantingSpinner.setSelection(0);
                    specificToPlantingSpinner.setVisibility(View.GONE);
                } else {
                    fieldSpinner.setVisibility(View.VISIBLE);
                    // Reloads all fields on every YES selection; loadFields then restores fieldId
                    // if one was set.
                    loadFields();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Second link: the planting question is offered only once a real field is chosen. If
        // plantings are already shown, they are reloaded so the list matches the new field.
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean validSelection = FarmUtils.validateSpinnerSelection(selectedFieldId(), fieldSpinner);

                if (validSelection) {
                    specificToPlantingSpinner.setVisibility(View.VISIBLE);

                    if (plantingSpinner.getVisibility() == View.VISIBLE) {
                        loadPlantings(selectedFieldId());
                    }
                } else {
                    specificToPlantingSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Third link: YES shows the planting picker and loads the plantings of the currently
        // selected field, and any other choice hides it.
        specificToPlantingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpecificToPlanting specificToPlanting = readSpecificToPlanting();
                FarmUtils.validateSpinnerNotEqual(specificToPlanting.name(), "DEFAULT", specificToPlantingSpinner);

                if (!specificToPlanting.name().equals(SpecificToPlanting.YES.name())) {
                    plantingSpinner.setAdapter(null);
                    plantingSpinner.setVisibility(View.GONE);
                } else {
                    plantingSpinner.setVisibility(View.VISIBLE);
                    loadPlantings(selectedFieldId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // CATEGORY shows the category picker and hides the name input, while OTHER does the
        // reverse. Any other type, such as DEFAULT or HARVEST, hides both, so neither is required
        // by saveIncome.
        incomeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = selectedIncomeType().name();
                FarmUtils.validateSpinnerNotEqual(type, "DEFAULT", incomeType);
                switch (type) {
                    case "CATEGORY":
                        FarmUtils.showView(categoryLayout);
                        FarmUtils.hideLayout(nameLayout);
                        break;
                    case "OTHER":
                        FarmUtils.showLayout(nameLayout);
                        FarmUtils.hideView(categoryLayout);
                        break;
                    default:
                        FarmUtils.hideView(categoryLayout);
                        FarmUtils.hideLayout(nameLayout);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FarmUtils.validateSpinnerSelection(selectedCategoryId(), categorySpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Adding a category requires the farm setup permission; without it only a warning is
        // shown.
        addCategoryBtn.setOnClickListener(this::onAddCategoryClick);

        // Add listeners to show date picker when clicked
        DatePickerDialog.OnDateSetListener onDateSetListener = this::onDateSet;

        // The text field and its surrounding layout both open the same picker, so a tap anywhere
        // on the date input works.
        date.setOnClickListener(v -> showDatePicker(onDateSetListener, v));
        dateLayout.setOnClickListener(v -> showDatePickerFromLayout(onDateSetListener, v));

        // Attaches the helper's required-field error handling to date, amount and name.
        FarmUtils.bindRequiredError(date, dateLayout);
        FarmUtils.bindRequiredError(amount, amountLayout);
        FarmUtils.bindRequiredError(name, nameLayout);

        return view;
    }

    private SpecificToPlanting readSpecificToPlanting() {
        // Spinner positions equal enum ordinals because setupSpinners built this adapter from
        // SpecificToPlanting.values() in order.
        return SpecificToPlanting.values()[specificToPlantingSpinner.getSelectedItemPosition()];
    }

    private void onAddCategoryClick(View view) {
        if (WalletApplication.hasPermission(WalletApplication.farmSetupPermissionLabel)) {
            showAddCategoryDialog();
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.farmSetupPermissionLabel);
        }
    }

    /**
     * Month arrives zero-based, as Calendar.MONTH expects, so it is stored unchanged; the MM
     * pattern in updateDateField prints it one-based.
     */
    private void onDateSet(DatePicker view, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        updateDateField(date);
    }

    private void showDatePicker(DatePickerDialog.OnDateSetListener onDateSetListener, View v) {
        // Opens on the date held in calendar, which is the last pick or the current date.
        DatePickerDialog dialog = new DatePickerDialog(
                requireContext(),
                AlertDialog.THEME_HOLO_LIGHT,
                onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Set the max date to today
        dialog.getDatePicker().setMaxDate(new Date().getTime());

        dialog.show();
    }

    private void showDatePickerFromLayout(DatePickerDialog.OnDateSetListener onDateSetListener, View v) {
        // Same picker as showDatePicker, reached from the layout's click listener.
        DatePickerDialog dialog = new DatePickerDialog(
                requireContext(),
                AlertDialog.THEME_HOLO_LIGHT,
                onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Set the max date to today
        dialog.getDatePicker().setMaxDate(new Date().getTime());

        dialog.show();
    }

    /**
     * Builds a one-field dialog for a new category name; Save goes to saveNewCategory and Cancel
     * to cancelDialog.
     */
    private void showAddCategoryDialog() {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // ============ LinearLayout setup =============
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixel values, not density-scaled.
        params.setMargins(30, 30, 30, 30);

        // ============ EditText setup ===============
        EditText reminderText = new EditText(context);
        reminderText.setLayoutParams(params);
        reminderText.setHint("Enter name ...");
        reminderText.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(reminderText);

        // Set layout
        builder.setView(layout);

        builder.setTitle(context.getString(R.string.title_show_category));
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.save, (dialog, idx) -> saveNewCategory(reminderText, context, dialog, idx));
        builder.setNegativeButton(R.string.cancel_add, (dialog, idx) -> cancelDialog(dialog, idx));

        Dialog alertDialog = builder.create();

        // Buttons are styled in the show listener because AlertDialog creates its buttons only
        // when shown, so getButton would return null earlier.
        alertDialog.setOnShowListener(this::styleDialogButtons);

        alertDialog.show();
    }

    private void saveNewCategory(EditText categoryName, Context context, DialogInterface dialog, int idx) {
        String name = categoryName.getText().toString();

        // A blank name is rejected with a warning and nothing is saved.
        if (FarmUtils.isBlank(name)) {
            FarmUtils.showWarningToast(context.getString(R.string.title_category_name_required));
        } else {
            IncomeCategory category = new IncomeCategory();
            category.setName(name);

            // Inserts the category before the list is reloaded, so loadCategories reads it back
            // from the database.
            incomeCategoryAdapter.addRecord(category, com.zallevex.crop_manager.db.adapter.DatabaseAdapter.UpdateMethod.insert);
            // The adapter is dropped and the list reloaded so the new category appears. It is then
            // selected by category.getUid(), so this depends on addRecord leaving the id set on the
            // object.
            categorySpinner.setAdapter(null);
            loadCategories();
            int index = FarmUtils.findLabelIndex(categorySpinner, categoryIdsByName.get(category.getUid()));
            categorySpinner.setSelection(index);

            dialog.dismiss();
        }
    }

    private static void cancelDialog(DialogInterface dialog, int idx) {
        dialog.cancel();
    }

    /**
     * Colours both dialog buttons and spaces the negative one from its neighbour; the cast holds
     * because the dialog comes from AlertDialog.Builder.
     */
    private void styleDialogButtons(DialogInterface dialogInterface) {
        Context context = getContext();

        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        alertDialog.getWindow();

        Button negativeBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeBtn.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
        positiveBtn.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));

        negativeBtn.setTextColor(context.getResources().getColor(R.color.bpWhite));
        positiveBtn.setTextColor(context.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);

        negativeBtn.setLayoutParams(params);
    }

    /**
     * Replaces the map and list with fresh instances rather than clearing them, so selectedFieldId
     * always reads the latest load. If fieldId is set, its entry is reselected after the spinner
     * is filled.
     */
    private void loadFields() {
        fieldIdsByName = new LinkedHashMap<>();
        fieldNames = new ArrayList<>();

        Cursor cursor = FieldAdapter.getInstance().fetchAllRecords();

        FarmUtils.populateSpinnerFromCursor(fieldIdsByName, fieldNames, fieldSpinner, cursor,
                getString(R.string.search_for_record), requireContext(), EntityType.FIELDS.name(), false);

        if (!FarmUtils.isBlank(fieldId)) {
            int index = FarmUtils.findLabelIndex(fieldSpinner, fieldIdsByName.get(fieldId));
            fieldSpinner.setSelection(index);
        }
    }

    /**
     * Edit mode lists every planting of the field through getAllByField; create mode uses
     * getAllByFieldPlanted. The stored plantingId is reselected after loading.
     */
    private void loadPlantings(String fieldId) {
        plantingIdsByName = new LinkedHashMap<>();
        plantingNames = new ArrayList<>();

        Cursor cursor = incomeId != null ?
                PlantingAdapter.getInstance().getAllByField(fieldId) :
                PlantingAdapter.getInstance().getAllByFieldPlanted(fieldId);

        FarmUtils.populatePlantingSpinner(plantingIdsByName, plantingNames, plantingSpinner, cursor,
                getString(R.string.search_for_record), requireContext(), false);

        if (!FarmUtils.isBlank(plantingId)) {
            int index = FarmUtils.findLabelIndex(plantingSpinner, plantingIdsByName.get(plantingId));
            plantingSpinner.setSelection(index);
        }
    }

    private void setupSpinners() {
        // Adapters are built straight from enum values() so each position matches an ordinal,
        // which the select helpers index by.
        ArrayAdapter<SpecificToField> adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item, SpecificToField.values());
        specificSpinner.setAdapter(adapter);

        ArrayAdapter<SpecificToPlanting> planting_adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item, SpecificToPlanting.values());
        specificToPlantingSpinner.setAdapter(planting_adapter);

        // Categories are loaded eagerly, unlike fields and plantings, which load only when their
        // picker is shown.
        loadCategories();

        // income type spinner
        incomeType.setAdapter(new ArrayAdapter<>(appContext, R.layout.spinner_dropdown_item, HarvestType.values()));

        //For customer names auto complete
        ArrayList<String> customers = new ArrayList<>();
        // Fills the customer suggestions from the customer_name column; getColumnIndexOrThrow
        // throws if the query returns no such column.
        Cursor customersCursor = incomeAdapter.getCustomerNames();

        while (customersCursor.moveToNext()) {
            customers.add(customersCursor.getString(customersCursor.getColumnIndexOrThrow("customer_name")));
        }
        FarmUtils.closeCursor(customersCursor);

        ArrayAdapter<String> customerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item, customers);
        customer.setAdapter(customerAdapter);
    }

    /**
     * Method set up on create options menu and menu layout for this fragment
     *
     * @param menu     the menu
     * @param inflater menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Provides the save action handled as menu_save below.
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    /**
     * Method responds to menu selections
     *
     * @param item the selected menu item
     * @return true if the selected option has been handled, otherwise the superclass result
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save validates and writes, while the home button closes the activity without saving.
        switch (item.getItemId()) {
            case R.id.menu_save:
                saveIncome();
                return true;
            case android.R.id.home:
                closeActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every validator is evaluated into its own variable before the combined check, so all invalid
     * inputs are flagged at once rather than stopping at the first. An optional input counts as
     * valid whenever it is hidden. For example, with type CATEGORY the name layout is hidden, so
     * validName is true even when the name is empty.
     */
    private void saveIncome() {
        String dateSelected = FarmUtils.getTrimmedText(date);
        String nameText = FarmUtils.getTrimmedText(name);
        String amountText = FarmUtils.getTrimmedText(amount);
        String receiptNoText = FarmUtils.getTrimmedText(receiptNo);
        String notesText = FarmUtils.getTrimmedText(notes);
        String incomeTypeSelected = selectedIncomeType().name();
        String categoryId = selectedCategoryId();
        String fieldIdText = selectedFieldId();
        String plantingIdText = selectedPlantingId();
        String customerText = FarmUtils.getTrimmedText(customer);
        String specToField = selectedSpecificToField().name();
        String specToPlanting = readSpecificToPlanting().name();

        // validateSpinnerSelection runs first, so a shown spinner gets its error mark; a hidden
        // one then passes through the visibility check.
        boolean validFieldSelection = FarmUtils.validateSpinnerSelection(fieldIdText, fieldSpinner) ||
                !FarmUtils.isSpinnerVisible(fieldSpinner);
        boolean validPlantingSelection = FarmUtils.validateSpinnerSelection(plantingIdText, plantingSpinner) ||
                !FarmUtils.isSpinnerVisible(plantingSpinner);
        boolean validDate = FarmUtils.validateRequiredText(date, dateLayout);
        boolean validName = FarmUtils.validateRequiredText(name, nameLayout) || !FarmUtils.isLayoutVisible(nameLayout);
        boolean validAmount = FarmUtils.validateRequiredText(amount, amountLayout);
        boolean validIncomeSelection = FarmUtils.validateSpinnerNotEqual(incomeTypeSelected, "DEFAULT", incomeType);
        boolean validCategorySelection = FarmUtils.validateSpinnerSelection(categoryId, categorySpinner) || !FarmUtils.isVisible(categoryLayout);
        boolean validSpecSelection = FarmUtils.validateSpinnerNotEqual(specToField, "DEFAULT", specificSpinner);
        boolean validSpecToPlanting = FarmUtils.validateSpinnerNotEqual(specToPlanting, "DEFAULT", specificToPlantingSpinner) || !FarmUtils.isSpinnerVisible(specificToPlantingSpinner);

        // Any single failure blocks the save and shows one combined warning.
        if (validDate && validName && validAmount && validIncomeSelection && validCategorySelection && validFieldSelection &&
                validSpecSelection && validSpecToPlanting && validPlantingSelection) {
            insertIncome(dateSelected, nameText, amountText, receiptNoText, notesText, incomeTypeSelected, categoryId, fieldIdText,
                    specToField, customerText, plantingIdText, specToPlanting);
        } else {
            FarmUtils.showWarningToast(getString(R.string.title_fill_required));
        }
    }

    /**
     * One entry point for saving: with incomeId set, the record is updated and no insert runs.
     */
    private void insertIncome(String dateSelected, String nameText, String amountText, String receiptNoText,
                              String notesText, String incomeTypeSelected, String categoryId, String fieldIdText,
                              String specToField, String customerText, String plantingIdText, String specToPlanting) {
        if (incomeId != null) {
            updateIncome(dateSelected, nameText, amountText, receiptNoText, notesText, categoryId, fieldIdText,
                    specToField, customerText, plantingIdText, specToPlanting);

            return;
        }

        try {
            Income income = new Income();

            income.setDate(dateSelected);
            income.setReceiptNumber(receiptNoText);
            income.setNotes(notesText);
            // Parsed before the type switch, so a bad amount reaches the NumberFormatException
            // handler even for HARVEST.
            income.setAmount(Double.parseDouble(amountText));
            income.setType(incomeTypeSelected);
            income.setSyncStatus(SyncStatus.NOT_SYNCED.name());
            income.setCustomerName(customerText);
            income.setSpecificToField(specToField);
            // An unanswered planting question (DEFAULT, for example after the reset to position 0)
            // is stored as NO.
            income.setSpecificToPlanting("DEFAULT".equals(specToPlanting) ? "NO" : specToPlanting);

            // OTHER keeps the typed name, and CATEGORY loads the chosen category from the
            // database. HARVEST stops without saving, because those incomes belong to harvest
            // records. Any other type falls through with neither name nor category.
            switch (incomeTypeSelected) {
                case "OTHER":
                    income.setName(nameText);
                    break;
                case "CATEGORY":
                    Cursor cursor = incomeCategoryAdapter.getIncomeCategory(categoryId);
                    income.setIncomeCategory(incomeCategoryAdapter.buildModelInstance(cursor));
                    FarmUtils.closeCursor(cursor);
                    break;
                case "HARVEST":
                    FarmUtils.showWarningToast("Record not saved! Harvest income must be recorded on its corresponding harvest record.");
                    return;
            }

            // Links a field only when a real id is chosen; blank or the key "default" leaves the
            // income without a field.
            if (!FarmUtils.isBlank(fieldIdText) && !"default".equals(fieldIdText)) {
                FieldAdapter fieldAdapter = FieldAdapter.getInstance();
                Cursor fieldCursor = fieldAdapter.getField(fieldIdText);
                income.setField(fieldAdapter.buildModelInstance(fieldCursor));
                FarmUtils.closeCursor(fieldCursor);
            }

            if (!FarmUtils.isBlank(plantingIdText) && !"default".equals(plantingIdText)) {
                PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
                Cursor plantingCursor = plantingAdapter.getPlanting(plantingIdText);
                income.setPlanting(plantingAdapter.buildModelInstance(plantingCursor));
                FarmUtils.closeCursor(plantingCursor);
            }

            // Inserted as NOT_SYNCED, set above, before the activity finishes.
            incomeAdapter.addRecord(income, com.zallevex.crop_manager.db.adapter.DatabaseAdapter.UpdateMethod.insert);

            requireActivity().finish();

            FarmUtils.showSuccessToast(getString(R.string.title_created));
        } catch (NumberFormatException nfe) {
            FarmUtils.showWarningToast(appContext.getString(R.string.number_format_error));
        }
    }

    private void updateIncome(String dateSelected, String nameText, String amountText, String receiptNoText,
                              String notesText, String categoryId, String fieldIdText, String specToField, String customerText,
                              String plantingIdText, String specToPlanting) {
        try {
            // A record that is already synced can be edited only with the edit-records permission;
            // otherwise nothing is written.
            if (incomeAdapter.isSynced(incomeId) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel)) {
                FarmUtils.showWarningToast(appContext.getString(R.string.not_allowed) + WalletApplication.editRecordsPermissionLabel);
                return;
            }

            // Only the listed columns are updated; type and sync status keep their stored values.
            ContentValues contentValues = new ContentValues();
            contentValues.put("date", dateSelected);
            contentValues.put("amount", Double.parseDouble(amountText));
            contentValues.put("receipt_number", receiptNoText);
            contentValues.put("notes", notesText);
            // Written whatever the type, so a CATEGORY income gets whatever the hidden name input
            // holds.
            contentValues.put("name", nameText);
            contentValues.put("specific_to_field", specToField);
            contentValues.put("specific_to_planting", "DEFAULT".equals(specToPlanting) ? "NO" : specToPlanting);
            contentValues.put("customer_name", customerText);

            // The category is kept unless the key "default" is selected. Unlike field and
            // planting, a blank id is not excluded here.
            if (!"default".equals(categoryId)) {
                contentValues.put("income_category_id", categoryId);
            }

            if (!FarmUtils.isBlank(fieldIdText) && !"default".equals(fieldIdText)) {
                contentValues.put("field_id", fieldIdText);
            }

            if (!FarmUtils.isBlank(plantingIdText) && !"default".equals(plantingIdText)) {
                contentValues.put("planting_id", plantingIdText);
            }

            // These puts must come after the field and planting puts, because ContentValues
            // replaces a key's earlier value. Example: specToField NO with field id f1 first puts
            // field_id f1, then overwrites it with an empty string and clears the planting as
            // well.
            if (SpecificToField.NO.name().equals(specToField)) {
                contentValues.put("field_id", "");
                contentValues.put("specific_to_planting", SpecificToPlanting.NO.name());
                contentValues.put("planting_id", "");
            }

            // Likewise clears a planting link left over when the planting question is NO.
            if (SpecificToPlanting.NO.name().equals(specToPlanting)) {
                contentValues.put("planting_id", "");
            }

            incomeAdapter.updateRecord(incomeId, contentValues);

            requireActivity().finish();

            FarmUtils.showSuccessToast(getString(R.string.title_updated));
        } catch (NumberFormatException nfe) {
            FarmUtils.showWarningToast(appContext.getString(R.string.number_format_error));
        }
    }

    private void updateDateField(TextInputEditText editText) {
        // Locale.US pins the digits and pattern output regardless of the device language.
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        editText.setText(formattedDate);
        // Clears any required-field error once a date is filled in.
        editText.setError(null);
    }

    private void closeActivity() {
        requireActivity().finish();
    }

    private String selectedFieldId() {
        // getSelectedKey maps the spinner's selection back to a key in the given map; that map is
        // reassigned on each load, so this reads the current one.
        return FarmUtils.getSelectedKey(fieldIdsByName, fieldSpinner);
    }

    private String selectedCategoryId() {
        return FarmUtils.getSelectedKey(categoryIdsByName, categorySpinner);
    }

    private HarvestType selectedIncomeType() {
        // Valid because the type adapter was built from HarvestType.values(), so positions equal
        // ordinals.
        return HarvestType.values()[incomeType.getSelectedItemPosition()];
    }

    private String selectedPlantingId() {
        return FarmUtils.getSelectedKey(plantingIdsByName, plantingSpinner);
    }

    private SpecificToField selectedSpecificToField() {
        return SpecificToField.values()[specificSpinner.getSelectedItemPosition()];
    }

    /**
     * Package-visible and called from setupSpinners and saveNewCategory; it rebuilds the category
     * map and list from every stored category.
     */
    void loadCategories() {
        categoryIdsByName = new LinkedHashMap<>();
        categoryNames = new ArrayList<>();
        Cursor cursor = incomeCategoryAdapter.fetchAllRecords();
        FarmUtils.populateSpinnerFromCursor(categoryIdsByName, categoryNames, categorySpinner, cursor,
                getString(R.string.search_for_record), requireContext(), EntityType.CATEGORIES.name(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(incomeId != null ? R.string.edit_income : R.string.new_income);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
