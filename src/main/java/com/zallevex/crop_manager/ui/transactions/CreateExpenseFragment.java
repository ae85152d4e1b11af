/*
 * Builds the form that creates a new expense record or edits an existing one, depending on whether
 * expenseId is set. Spinners are chained: the expense type shows either a free-text name or a
 * category picker, and a field-specific choice reveals a field list, then a planting-specific
 * choice, then a planting list filtered by that field. Each searchable spinner is backed by a map
 * from record uid to label plus a label list, rebuilt on every load and read back through
 * FarmUtils.getSelectedKey. On save every input is validated, hidden inputs count as valid, and
 * the record is inserted or updated through the expense adapter before the host activity is
 * closed.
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
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.util.CustomSearchableSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.helper.FarmUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import enums.YesNo;

import sync.SyncStatus;

import model.AppInfo;
import model.ExpenseModel;
import model.ExpenseCategoryModel;

public class CreateExpenseFragment extends Fragment {
    @BindView(R.id.amount)
    TextInputEditText amount;
    @BindView(R.id.receiptNo)
    TextInputEditText receiptNo;
    @BindView(R.id.date)
    TextInputEditText date;
    @BindView(R.id.notes)
    TextInputEditText notes;
    @BindView(R.id.typeSpinner)
    Spinner expenseType;
    @BindView(R.id.name)
    TextInputEditText name;
    @BindView(R.id.specificSpinner)
    Spinner specificSpinner;
    @BindView(R.id.fieldSpinner)
    CustomSearchableSpinner fieldSpinner;

    /**
     * Planting uid to label map for plantingSpinner, replaced with a fresh instance by each
     * loadPlantings call so stale entries from another field never remain.
     */
    LinkedHashMap<String, String> plantingIds = new LinkedHashMap<>();

    List<String> plantingLabels = new ArrayList<>();

    /**
     * Field uid to label map for fieldSpinner; loadFields replaces it, and lookups by uid give the
     * label that findLabelIndex searches for.
     */
    LinkedHashMap<String, String> fieldIds = new LinkedHashMap<>();

    List<String> fieldLabels = new ArrayList<>();
    /**
     * Category uid to label map; createCategory and onCreateView use it to turn a category uid
     * into the label to select.
     */
    LinkedHashMap<String, String> categoryIds = new LinkedHashMap<>();

    List<String> categoryLabels = new ArrayList<>();

    @BindView(R.id.plantingSpinner)
    CustomSearchableSpinner plantingSpinner;
    @BindView(R.id.specificToPlantingSpinner)
    Spinner specificToPlantingSpinner;
    /**
     * Null means the form creates a new expense; non-null switches loadPlantings, createExpense,
     * onActivityCreated and onCreateView into edit behaviour for that uid.
     */
    String expenseId;
    @BindView(R.id.categorySpinner)
    CustomSearchableSpinner categorySpinner;
    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;
    @BindView(R.id.dateLayout)
    TextInputLayout dateLayout;

    @BindView(R.id.amountLayout)
    TextInputLayout amountLayout;
    @BindView(R.id.categoryLayout)
    RelativeLayout categoryLayout;

    @BindView(R.id.addCategoryBtn)
    ImageButton addCategoryBtn;
    /**
     * Holds the date chosen in the picker; it starts at the current time and seeds each picker the
     * dialog opens.
     */
    private final Calendar calendar = Calendar.getInstance();
    private ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
    private ExpenseCategoryAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
    /**
     * Remembered uid of the edited expense's field, so a later loadFields call can reselect it
     * once the field list is filled.
     */
    private String selectedFieldId;
    /**
     * Remembered uid of the edited expense's planting, reapplied by loadPlantings after the
     * planting list is rebuilt.
     */
    private String selectedPlantingId;
    private Context context = WalletApplication.getAppContext();

    /**
     * Maps the spinner position straight to the enum constant, which works because setupSpinners
     * fills this spinner from SpecificToPlanting.values() in the same order; it needs a selected
     * item, since a position of -1 is not a valid index.
     */
    private enums.SpecificToPlanting getSpecificToPlantingOption() {
        int pos = specificToPlantingSpinner.getSelectedItemPosition();
        return enums.SpecificToPlanting.values()[pos];
    }

    /**
     * Positive-button handler of the add-category dialog: a blank name only shows a warning,
     * otherwise a new category with a fresh uid is inserted, the category list is reloaded and the
     * new entry is selected.
     */
    private void createCategory(EditText input, Context context, DialogInterface dialog, int which) {
        String name = input.getText().toString();
        if (FarmUtils.isBlank(name)) {
            FarmUtils.showWarningToast(context.getString(R.string.title_category_name_required));
        } else {
            ExpenseCategoryModel model = new ExpenseCategoryModel();
            model.setName(name);
            model.setUid(AppInfo.generateId());
            expenseCategoryAdapter.addRecord(model, DatabaseAdapter.UpdateMethod.insert);
            // Clearing the adapter before loadCategories lets the spinner be repopulated from
            // scratch so the new category appears in the list.
            categorySpinner.setAdapter(null);
            loadCategories();
            // The new uid is looked up in the rebuilt categoryIds to get its label, and that
            // label's position is selected.
            int indx = FarmUtils.findLabelIndex(categorySpinner, categoryIds.get(model.getUid()));
            categorySpinner.setSelection(indx);
            dialog.dismiss();
        }
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Colours the dialog buttons from the theme; it runs from the show listener because
     * AlertDialog.getButton only returns buttons once the dialog has been shown.
     */
    private void styleDialogButtons(DialogInterface dialog) {
        Context context = getContext();
        ((AlertDialog) dialog).getWindow();
        Button customActionBtn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        Button customActionBtn2 = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        customActionBtn.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
        customActionBtn2.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));

        customActionBtn.setTextColor(context.getResources().getColor(R.color.bpWhite));
        customActionBtn2.setTextColor(context.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the negative button gets the 20-pixel side margins, spacing it from the positive
        // button.
        layoutParams.setMargins(20, 0, 20, 0);
        customActionBtn.setLayoutParams(layoutParams);
    }

    private void onAddCategoryClick(View v) {
        // Adding a category needs the farm-setup permission; without it a toast names the missing
        // permission.
        if (WalletApplication.hasPermission(WalletApplication.farmSetupPermissionLabel)) {
            showAddCategoryDialog();
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.farmSetupPermissionLabel);
        }
    }

    /**
     * Date-set callback shared by both date pickers; DatePicker months are zero-based like
     * Calendar.MONTH, so the values go into the calendar unchanged before the text is refreshed.
     */
    private void onDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        setDateText(date);
    }

    /**
     * Opens the picker on the date held in calendar, so reopening it shows the last choice; the
     * maximum date is now, so future dates cannot be picked.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener d, View view) {
        DatePickerDialog dialog =
                new DatePickerDialog(
                        requireContext(),
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        d,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * Same picker as showDatePicker, wired to a click on the surrounding date layout rather than
     * the text field.
     */
    private void showDateLayoutPicker(DatePickerDialog.OnDateSetListener d, View view) {
        DatePickerDialog dialog =
                new DatePickerDialog(
                        requireContext(),
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        d,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * Builds the add-category dialog at click time with an EditText inside a vertical container;
     * the input is final so the save lambda can pass it to createCategory.
     */
    private void showAddCategoryDialog() {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 30-pixel margins on every side keep the input away from the dialog edges.
        layoutParams.setMargins(30, 30, 30, 30);

        final EditText input = new EditText(context);
        input.setLayoutParams(layoutParams);
        input.setHint("Enter name ...");

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        container.addView(input);
        builder.setView(container);
        builder.setTitle(context.getString(R.string.title_show_category));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.save, (dialog, which) -> createCategory(input, context, dialog, which));
        builder.setNegativeButton(R.string.cancel_add, (dialog, id) -> cancelDialog(dialog, id));
        Dialog dialog = builder.create();
        // Button styling is deferred to the show listener, see styleDialogButtons.
        dialog.setOnShowListener(dialog1 -> styleDialogButtons(dialog1));
        dialog.show();
    }


    /**
     * Factory for the fragment; it sets no arguments, so expenseId stays null and the form starts
     * in create mode.
     */
    public static CreateExpenseFragment newInstance() {
        return new CreateExpenseFragment();
    }

    /**
     * Reloads all fields into fieldSpinner and, when a field uid was remembered from the edited
     * expense, selects its label again.
     */
    private void loadFields() {
        fieldIds = new LinkedHashMap<>();
        fieldLabels = new ArrayList<>();
        Cursor result = FieldAdapter.getInstance().fetchAllRecords();

        FarmUtils.populateSpinnerFromCursor(fieldIds, fieldLabels, fieldSpinner, result, getString(R.string.search_for_record), requireContext(), enums.EntityType.FIELDS.name(), false);

        if (!FarmUtils.isBlank(selectedFieldId)) {
            int indx = FarmUtils.findLabelIndex(fieldSpinner, fieldIds.get(selectedFieldId));
            fieldSpinner.setSelection(indx);
        }
    }

    /**
     * Fills plantingSpinner with plantings of the given field; edit mode queries getAllByField and
     * create mode queries getAllByFieldPlanted, so the two modes can offer different lists for the
     * same field.
     */
    private void loadPlantings(String fieldId) {

        plantingIds = new LinkedHashMap<>();
        plantingLabels = new ArrayList<>();
        Cursor result;
        if (expenseId != null) {
            result = PlantingAdapter.getInstance().getAllByField(fieldId);
        } else {
            result = PlantingAdapter.getInstance().getAllByFieldPlanted(fieldId);
        }

        FarmUtils.populatePlantingSpinner(plantingIds, plantingLabels, plantingSpinner, result, getString(R.string.search_for_record), requireContext(), false);

        if (!FarmUtils.isBlank(selectedPlantingId)) {
            int indx = FarmUtils.findLabelIndex(plantingSpinner, plantingIds.get(selectedPlantingId));
            plantingSpinner.setSelection(indx);
        }
    }

    /**
     * The enum arrays given to these adapters fix the order that getSpecificField,
     * getSpecificToPlantingOption and getExpenseType rely on when turning positions back into
     * constants.
     */
    private void setupSpinners() {
        specificSpinner.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item, enums.SpecificToField.values()));
        specificToPlantingSpinner.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_dropdown_item, enums.SpecificToPlanting.values()));
        // Categories are loaded here, before onCreateView restores an edited expense, so
        // categoryIds is already filled when its category is reselected.
        loadCategories();
        expenseType.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, enums.ViewGrouping.values()));
    }

    /**
     * Reads every input, validates them, and only if all pass hands the values to createExpense.
     */
    private void saveExpense() {
        System.out.println("Saving expense=======================================");
        String dt = FarmUtils.getTrimmedText(date);
        String nameText = FarmUtils.getTrimmedText(name);
        String am = FarmUtils.getTrimmedText(amount);
        String trNo = FarmUtils.getTrimmedText(receiptNo);
        String nt = FarmUtils.getTrimmedText(notes);
        String tp = getExpenseType().name();
        String categoryId = getSelectedCategoryId();
        String fdId = getSelectedFieldId();
        String plntId = getSelectedPlantingId();
        String spFl = getSpecificField().name();
        String spPl = getSpecificToPlantingOption().name();
        // A field choice is required only while the field spinner is shown; once hidden, the
        // visibility test makes the check pass.
        boolean fld = FarmUtils.validateSpinnerSelection(fdId, fieldSpinner) || !FarmUtils.isSpinnerVisible(fieldSpinner);

        boolean pln = FarmUtils.validateSpinnerSelection(plntId, plantingSpinner) || !FarmUtils.isSpinnerVisible(plantingSpinner);

        // Each check sits in its own statement, so every invalid input gets its error marker at
        // once instead of stopping at the first failure.
        boolean dat = FarmUtils.validateRequiredText(date, dateLayout);
        boolean nam = FarmUtils.validateRequiredText(name, nameLayout) || !FarmUtils.isLayoutVisible(nameLayout);
        boolean amn = FarmUtils.validateRequiredText(amount, amountLayout);
        // The DEFAULT entry counts as no choice, so the expense type and the field-specific option
        // must always be set to something else.
        boolean tps = FarmUtils.validateSpinnerNotEqual(tp, "DEFAULT", expenseType);
        boolean ctp = FarmUtils.validateSpinnerSelection(categoryId, categorySpinner) || !FarmUtils.isVisible(categoryLayout);
        boolean spFlOpt = FarmUtils.validateSpinnerNotEqual(spFl, "DEFAULT", specificSpinner);
        boolean spPlOpt = FarmUtils.validateSpinnerNotEqual(spPl, "DEFAULT", specificToPlantingSpinner) || !FarmUtils.isSpinnerVisible(specificToPlantingSpinner);
        // A single warning toast covers all failed checks; the per-input errors show which ones
        // need attention.
        if (!dat || !nam || !amn || !tps || !ctp || !fld || !spFlOpt || !spPlOpt || !pln) {
            FarmUtils.showWarningToast(getString(R.string.title_fill_required));
            return;
        }

        createExpense(dt, nameText, am, trNo, nt, tp, categoryId, fdId, spFl, plntId, spPl);
    }

    /**
     * Dispatches on mode: with an expenseId it updates, otherwise it builds a new ExpenseModel and
     * inserts it; tp is not passed to the update because the type spinner is locked in edit mode.
     */
    private void createExpense(String dt, String nameText, String am, String trNo, String nt, String tp, String categoryId, String fdId, String spFl, String plntId, String spPl) {

        if (expenseId != null) {
            updateExpense(dt, nameText, am, trNo, nt, categoryId, fdId, spFl, plntId, spPl);
        } else {
            ExpenseModel model = new ExpenseModel();
            model.setDate(dt);
            model.setReceiptNumber(trNo);
            model.setNotes(nt);
            // The amount is stored as a double parsed from the trimmed text, so the amount input
            // must hold a numeric value.
            model.setAmount(Double.parseDouble(am));
            model.setType(tp);
            // A new record is marked NOT_SYNCED, which is what lets updateExpense later allow
            // changes without the edit-records permission.
            model.setSyncStatus(SyncStatus.NOT_SYNCED.name());
            model.setSpecificToField(spFl);
            // A planting option still on DEFAULT, as happens when the field part is answered no
            // and the planting spinner is reset and hidden, is stored as NO.
            model.setSpecificToPlanting("DEFAULT".equals(spPl) ? "NO" : spPl);
            // Only OTHER keeps the typed name and only CATEGORY attaches the chosen category
            // model; any other type stores neither.
            switch (tp) {
                case "OTHER":

                    model.setName(nameText);
                    break;
                case "CATEGORY":

                    Cursor result = expenseCategoryAdapter.getExpenseCategory(categoryId);
                    model.setExpenseCategory(expenseCategoryAdapter.buildModelInstance(result));
                    FarmUtils.closeCursor(result);
                    break;
            }
            // The lowercase "default" key, like a blank id, counts as no choice, so no field model
            // is attached.
            if (!FarmUtils.isBlank(fdId) && !"default".equals(fdId)) {
                FieldAdapter fieldAdapter = FieldAdapter.getInstance();
                Cursor result = fieldAdapter.getField(fdId);
                model.setField(fieldAdapter.buildModelInstance(result));
                FarmUtils.closeCursor(result);
            }
            if (!FarmUtils.isBlank(plntId) && !"default".equals(plntId)) {
                PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
                Cursor result = plantingAdapter.getPlanting(plntId);
                model.setPlanting(plantingAdapter.buildModelInstance(result));
                FarmUtils.closeCursor(result);
            }
            // The uid is generated just before insertion, so every created expense gets its own
            // identifier.
            model.setUid(AppInfo.generateId());
            expenseAdapter.addRecord(model, DatabaseAdapter.UpdateMethod.insert);
            // The activity finishes right after the insert, so the toast below is shown while the
            // screen closes.
            requireActivity().finish();
            FarmUtils.showSuccessToast(getString(R.string.title_created));
        }
    }

    /**
     * Writes changed columns straight to the stored row with ContentValues instead of rebuilding a
     * model; the type column is left as it was.
     */
    private void updateExpense(String dt, String nameText, String am, String trNo, String nt, String categoryId, String fdId, String spFl, String plntId, String spPl) {

        // An expense that is already synced can only be changed with the edit-records permission.
        final boolean notAllowedToChange = expenseAdapter.isSynced(expenseId) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel);
        if (notAllowedToChange) {
            FarmUtils.showWarningToast(context.getString(R.string.not_allowed) + WalletApplication.editRecordsPermissionLabel);
        } else {
            ContentValues values = new ContentValues();
            values.put("date", dt);
            values.put("amount", Double.parseDouble(am));
            values.put("receipt_number", trNo);
            values.put("notes", nt);
            // The name is written on every update, including for CATEGORY expenses where the name
            // input is hidden.
            values.put("name", nameText);
            values.put("specific_to_field", spFl);
            values.put("specific_to_planting", "DEFAULT".equals(spPl) ? "NO" : spPl);
            // A "default" category key leaves the stored category untouched rather than clearing
            // it.
            if (!"default".equals(categoryId)) {

                values.put("expense_category_id", categoryId);
            }
            if (!FarmUtils.isBlank(fdId) && !"default".equals(fdId)) {
                values.put("field_id", fdId);
            }
            if (!FarmUtils.isBlank(plntId) && !"default".equals(plntId)) {
                values.put("planting_id", plntId);
            }
            // These puts come after the field and planting puts, and a later put on the same key
            // replaces the earlier one; for example spFl NO with a stale fdId still ends with
            // field_id "", planting_id "" and specific_to_planting NO.
            if (enums.SpecificToField.NO.name().equals(spFl)) {
                values.put("field_id", "");
                values.put("specific_to_planting", enums.SpecificToPlanting.NO.name());
                values.put("planting_id", "");
            }
            // A planting option of NO likewise clears any planting id put above.
            if (enums.SpecificToPlanting.NO.name().equals(spPl)) {
                values.put("planting_id", "");
            }
            expenseAdapter.updateRecord(expenseId, values);
            requireActivity().finish();
            FarmUtils.showSuccessToast(getString(R.string.title_updated));
        }

    }

    /**
     * Locale.US keeps the yyyy-MM-dd digits and separators independent of the device locale, and
     * clearing the error removes the required-field marker once a date is chosen.
     */
    private void setDateText(TextInputEditText date) {
        date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
        date.setError(null);
    }

    /**
     * Leaves the form without saving anything.
     */
    private void closeScreen() {
        requireActivity().finish();
    }

    /**
     * Returns the categoryIds key for the spinner's current selection, the value
     * validateSpinnerSelection checks in saveExpense.
     */
    private String getSelectedCategoryId() {
        return FarmUtils.getSelectedKey(categoryIds, categorySpinner);
    }

    /**
     * Same position-to-enum mapping as the other option getters, relying on setupSpinners filling
     * this spinner from ViewGrouping.values().
     */
    private enums.ViewGrouping getExpenseType() {
        int pos = expenseType.getSelectedItemPosition();
        return enums.ViewGrouping.values()[pos];
    }

    private String getSelectedFieldId() {
        return FarmUtils.getSelectedKey(fieldIds, fieldSpinner);
    }

    private String getSelectedPlantingId() {
        return FarmUtils.getSelectedKey(plantingIds, plantingSpinner);
    }

    /**
     * Position-to-enum mapping for the field-specific spinner, filled from
     * SpecificToField.values() in setupSpinners.
     */
    private enums.SpecificToField getSpecificField() {
        int pos = specificSpinner.getSelectedItemPosition();
        return enums.SpecificToField.values()[pos];
    }

    /**
     * Rebuilds the category map and label list from all stored categories; createCategory calls it
     * again after inserting so the new entry can be found.
     */
    void loadCategories() {

        categoryIds = new LinkedHashMap<>();
        categoryLabels = new ArrayList<>();
        Cursor result = expenseCategoryAdapter.fetchAllRecords();

        FarmUtils.populateSpinnerFromCursor(categoryIds, categoryLabels, categorySpinner, result, getString(R.string.search_for_record), requireContext(), enums.EntityType.CATEGORIES.name(), false);
    }

    /**
     * The action bar title reflects the mode; the host must be an AppCompatActivity with a support
     * action bar.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(expenseId != null ? R.string.edit_expense : R.string.new_expense);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected, and the save action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu provides the menu_save item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    /**
     * Binds the views, fills the spinners, restores an edited expense if there is one, then wires
     * the listeners that drive the cascading spinners and the date pickers.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_expense, container, false);
        ButterKnife.bind(this, v);
        setupSpinners();
        // In edit mode the stored expense is copied into the inputs; a null cursor means the
        // record is gone, so only a warning is shown and the form stays empty.
        if (expenseId != null) {
            Cursor result = expenseAdapter.getExpense(expenseId);
            if (result == null) {
                FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
            } else {
                ExpenseModel model = expenseAdapter.buildModelInstance(result);
                notes.setText(model.getNotes());
                date.setText(model.getDate());
                amount.setText(FarmUtils.doubleToString(model.getAmount()));
                name.setText(model.getName());
                receiptNo.setText(model.getReceiptNumber());

                int indxSpFl = FarmUtils.findSpecificToFieldIndex(specificSpinner, model.getSpecificToField());
                specificSpinner.setSelection(indxSpFl);
                // The specific-to-field, specific-to-planting and type spinners are disabled once
                // restored, so those choices cannot change while editing.
                specificSpinner.setEnabled(false);
                int indxSpPl = FarmUtils.findSpecificToPlantingIndex(specificToPlantingSpinner, model.getSpecificToPlanting());
                specificToPlantingSpinner.setSelection(indxSpPl);
                specificToPlantingSpinner.setEnabled(false);
                if (model.getField() != null) {
                    // Field and planting uids are also kept in fields because their lists are
                    // loaded later by listeners, and loadFields and loadPlantings reselect them
                    // then.
                    selectedFieldId = model.getField().getUid();
                    int indx = FarmUtils.findLabelIndex(fieldSpinner, fieldIds.get(selectedFieldId));
                    fieldSpinner.setSelection(indx);
                }
                if (model.getExpenseCategory() != null) {
                    int ind = FarmUtils.findLabelIndex(categorySpinner, categoryIds.get(model.getExpenseCategory().getUid()));
                    categorySpinner.setSelection(ind);
                }
                if (model.getPlanting() != null) {
                    selectedPlantingId = model.getPlanting().getUid();
                    int indx = FarmUtils.findLabelIndex(plantingSpinner, plantingIds.get(selectedPlantingId));
                    plantingSpinner.setSelection(indx);
                }
                int indxViewGroup = FarmUtils.findViewGroupingIndex(expenseType, model.getType());
                expenseType.setSelection(indxViewGroup);
                expenseType.setEnabled(false);
            }
            FarmUtils.closeCursor(result);
        }
        // Answering yes shows and loads the field list; any other answer clears and hides the
        // field list, the planting list and the specific-to-planting spinner, whose selection is
        // reset to position 0.
        specificSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String optSpFl = getSpecificField().name();
                FarmUtils.validateSpinnerNotEqual(optSpFl, "DEFAULT", specificSpinner);
                // The check compares with YesNo.YES by name, so it relies on SpecificToField
                // having a constant with the same name.
                if (optSpFl.equals(YesNo.YES.name())) {
                    fieldSpinner.setVisibility(View.VISIBLE);
                    loadFields();
                } else {
                    fieldSpinner.setAdapter(null);
                    fieldSpinner.setVisibility(View.GONE);
                    plantingSpinner.setAdapter(null);
                    plantingSpinner.setVisibility(View.GONE);
                    specificToPlantingSpinner.setSelection(0);
                    specificToPlantingSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A valid field reveals the specific-to-planting question; if the planting list is already
        // visible it is reloaded for the newly chosen field so it never lists another field's
        // plantings.
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String optField = FarmUtils.getSelectedKey(fieldIds, fieldSpinner);
                if (FarmUtils.validateSpinnerSelection(optField, fieldSpinner)) {
                    specificToPlantingSpinner.setVisibility(View.VISIBLE);
                    if (plantingSpinner.getVisibility() == View.VISIBLE) {
                        loadPlantings(getSelectedFieldId());
                    }
                } else {
                    specificToPlantingSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Answering yes shows the planting list and loads it for the currently selected field; any
        // other answer clears and hides it.
        specificToPlantingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String optSpPl = getSpecificToPlantingOption().name();
                FarmUtils.validateSpinnerNotEqual(optSpPl, "DEFAULT", specificToPlantingSpinner);
                if (optSpPl.equals(enums.SpecificToPlanting.YES.name())) {
                    plantingSpinner.setVisibility(View.VISIBLE);
                    loadPlantings(getSelectedFieldId());
                } else {
                    plantingSpinner.setAdapter(null);
                    plantingSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The type decides which of the name input and the category picker is visible; saveExpense
        // skips the validation of whichever is hidden.
        expenseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String tp = getExpenseType().name();
                FarmUtils.validateSpinnerNotEqual(tp, "DEFAULT", expenseType);
                switch (tp) {
                    case "OTHER":

                        FarmUtils.showLayout(nameLayout);
                        FarmUtils.hideView(categoryLayout);
                        break;
                    case "CATEGORY":

                        FarmUtils.showView(categoryLayout);
                        FarmUtils.hideLayout(nameLayout);
                        break;
                    // DEFAULT and any other type hide both, so neither name nor category is stored
                    // for them.
                    default:

                        FarmUtils.hideView(categoryLayout);
                        FarmUtils.hideLayout(nameLayout);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Re-validating on each change updates the category error marker as soon as the user picks
        // an entry.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                FarmUtils.validateSpinnerSelection(FarmUtils.getSelectedKey(categoryIds, categorySpinner), categorySpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        addCategoryBtn.setOnClickListener(vi -> onAddCategoryClick(vi));
        // One date listener is shared by the field and its layout, so both pickers write to the
        // same calendar and text.
        DatePickerDialog.OnDateSetListener dateSetListener =
                ( DatePicker view, int year, int monthOfYear, int dayOfMonth) -> onDatePicked(view, year, monthOfYear, dayOfMonth);
        date.setOnClickListener(vi -> showDatePicker(dateSetListener, vi));
        dateLayout.setOnClickListener(vi -> showDateLayoutPicker(dateSetListener, vi));

        // Links each required text input to its layout, the same pairs that saveExpense validates
        // with validateRequiredText.
        FarmUtils.bindRequiredError(date, dateLayout);
        FarmUtils.bindRequiredError(amount, amountLayout);
        FarmUtils.bindRequiredError(name, nameLayout);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Save runs the full validation and storage path; the home button closes the screen without
     * saving; other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                saveExpense();
                return true;
            case android.R.id.home:
                closeScreen();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
