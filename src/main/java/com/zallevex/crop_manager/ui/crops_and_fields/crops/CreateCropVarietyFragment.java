/*
 * Form for creating or editing a crop variety under a parent crop: name, notes, days to maturity,
 * harvest window, and a light profile and field type picked from enum spinners. onCreateView
 * always loads the parent crop from cropId, showing its name in the header, and when varietyId is
 * set also preloads the stored variety. The save menu item runs submitForm, which validates every
 * input and passes strings to insertVariety; that either builds a new NOT_SYNCED CropVariety
 * linked to the parent crop or hands off to updateVariety. Numeric fields are parsed with
 * Integer.parseInt inside try blocks, so a parse failure shows a generic warning instead of
 * crashing.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.helper.FarmUtils;

import enums.FieldType;
import enums.LightProfile;

import sync.SyncStatus;

import model.AppInfo;
import model.Crop;
import model.CropVariety;

public class CreateCropVarietyFragment extends Fragment {
    private final CropVarietyAdapter varietyAdapter = CropVarietyAdapter.getInstance();
    private final CropAdapter cropAdapter = CropAdapter.getInstance();
    private final Context context = WalletApplication.getAppContext();

    /**
     * Parent crop loaded in onCreateView; it stays null when the crop record is missing, and a new
     * variety is linked to it on insert.
     */
    private Crop crop;

    /**
     * Parent crop id, read unconditionally in onCreateView, so it must be set before the view is
     * created.
     */
    String cropId;

    /**
     * Non-null means edit mode: the form is preloaded, the title becomes edit_crop_variety and
     * saving goes to updateVariety.
     */
    String varietyId;

    @BindView(R.id.primary_text)
    TextView primaryText;

    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;

    @BindView(R.id.name)
    TextInputEditText name;

    @BindView(R.id.notes)
    TextInputEditText notes;

    @BindView(R.id.daysToMaturityLayout)
    TextInputLayout daysToMaturityLayout;

    @BindView(R.id.daysToMaturity)
    TextInputEditText daysToMaturity;

    @BindView(R.id.harvestWindowLayout)
    TextInputLayout harvestWindowLayout;

    @BindView(R.id.harvestWindow)
    TextInputEditText harvestWindow;

    @BindView(R.id.fieldTypeSpinner)
    Spinner fieldTypeSpinner;

    @BindView(R.id.lightProfileSpinner)
    Spinner lightProfileSpinner;

    /**
     * Same exit rule as the crop form: ACTION_INSERT_OR_EDIT launches finish with result -1
     * (Activity.RESULT_OK), others pop the back stack.
     */
    private void handleBack() {
        String intentAction = requireActivity().getIntent().getAction();
        if (intentAction != null && intentAction.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            requireActivity().setResult(-1);
            requireActivity().finish();
        } else {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            fm.popBackStack();
        }
    }

    /**
     * Position-to-constant mapping relies on setupSpinners building the adapter from
     * FieldType.values() in declaration order.
     */
    private FieldType getSelectedFieldType(){
       int selectedIndex = fieldTypeSpinner.getSelectedItemPosition();
       return FieldType.values()[selectedIndex];
    }

    /**
     * Same positional mapping for LightProfile, tied to the adapter order set in setupSpinners.
     */
    private LightProfile getSelectedLightProfile(){
        int selectedIndex = lightProfileSpinner.getSelectedItemPosition();
        return LightProfile.values()[selectedIndex];
    }

    public static CreateCropVarietyFragment newInstance() {
        return new CreateCropVarietyFragment();
    }

    /**
     * Both adapters list every enum constant in declaration order, which the getSelected methods
     * depend on.
     */
    private void setupSpinners() {
        ArrayAdapter<LightProfile> lightProfileRequirementAdapter
                = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, LightProfile.values());
        lightProfileSpinner.setAdapter(lightProfileRequirementAdapter);

        ArrayAdapter<FieldType> fieldTypeAdapter
                = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, FieldType.values());
        fieldTypeSpinner.setAdapter(fieldTypeAdapter);
    }

    private void submitForm() {
        System.out.println("Saving crop variety=======================================");
        String name = FarmUtils.getTrimmedText(this.name);
        String notes = FarmUtils.getTrimmedText(this.notes);
        String daysToMat = FarmUtils.getTrimmedText(this.daysToMaturity);
        String harWindow = FarmUtils.getTrimmedText(this.harvestWindow);
        String lightProfileTrimmed = getSelectedLightProfile().name();
        String fieldTypeTrimmed = getSelectedFieldType().name();


        // All five checks are computed before the combined test, so every field is evaluated even
        // when an earlier one fails.
        boolean validName = FarmUtils.validateRequiredText(this.name, nameLayout);
        boolean validDaysMaturity = FarmUtils.validateRequiredText(this.daysToMaturity, daysToMaturityLayout);
        boolean validHarvestWindow = FarmUtils.validateRequiredText(this.harvestWindow, harvestWindowLayout);

        boolean validLightProfile = FarmUtils.validateSpinnerNotEqual(lightProfileTrimmed, "DEFAULT", lightProfileSpinner);
        boolean validFieldType = FarmUtils.validateSpinnerNotEqual(fieldTypeTrimmed, "DEFAULT", fieldTypeSpinner);

        // Any single failure blocks the save and shows the fill-required warning; nothing is
        // written.
        if (!validName || !validLightProfile || !validFieldType || !validDaysMaturity || !validHarvestWindow) {
            FarmUtils.showWarningToast(getString(R.string.title_fill_required));
            return;
        }


        insertVariety(name, notes, lightProfileTrimmed, fieldTypeTrimmed, daysToMat, harWindow);
    }

    private void insertVariety(String name, String notes, String lightProfileTrimmed, String fieldTypeTrimmed, String daysToMat, String harWindow) {
        // With varietyId set the values go to updateVariety and no insert happens.
        if (varietyId != null) {
            updateVariety(name, notes, lightProfileTrimmed, fieldTypeTrimmed, daysToMat, harWindow);
            return;
        }

        try {
            CropVariety cropVariety = new CropVariety();
            cropVariety.setName(name);
            cropVariety.setCrop(crop);
            cropVariety.setLightProfile(lightProfileTrimmed);
            cropVariety.setFieldType(fieldTypeTrimmed);
            // Both numeric fields are parsed here; for example "90" becomes 90, while text such as
            // "90d" throws NumberFormatException and lands in the catch below without saving.
            cropVariety.setDaysToMaturity(Integer.parseInt(daysToMat));
            cropVariety.setHarvestWindow(Integer.parseInt(harWindow));
            cropVariety.setNotes(notes);
            cropVariety.setSyncStatus(SyncStatus.NOT_SYNCED.name());

            varietyAdapter.addRecord(cropVariety, DatabaseAdapter.UpdateMethod.insert);
            requireActivity().finish();
            FarmUtils.showSuccessToast(getString(R.string.title_created));
        }catch (Exception ex){
            FarmUtils.showWarningToast("Could not save record. Please try again later!");
        }
    }

    private void updateVariety(String name, String notes, String lightProfileTrimmed, String fieldTypeTrimmed, String daysToMat, String harWindow) {
        try {
            // Editing a variety that is already synced requires the edit-records permission;
            // unsynced varieties can be edited without it.
            if (varietyAdapter.isSynced(varietyId) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel)) {
                FarmUtils.showWarningToast(context.getString(R.string.not_allowed) + WalletApplication.editRecordsPermissionLabel);
            } else {
                // Only these six columns are written; the parent crop link is not touched on
                // update.
                ContentValues values = new ContentValues();
                values.put("notes", notes);
                values.put("name", name);
                values.put("light_profile", lightProfileTrimmed);
                values.put("field_type", fieldTypeTrimmed);
                // Parsing happens inside the try, so a non-numeric value aborts the whole update
                // before updateRecord runs.
                values.put("days_to_maturity", Integer.parseInt(daysToMat));
                values.put("harvest_window", Integer.parseInt(harWindow));

                varietyAdapter.updateRecord(varietyId, values);
                requireActivity().finish();
                FarmUtils.showSuccessToast(getString(R.string.title_updated));
            }
        }catch (Exception ex){
            FarmUtils.showWarningToast("Could not save record. Please try again later!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_crop_variety, container, false);
        ButterKnife.bind(this, view);

        setupSpinners();

        // The parent crop is looked up in both create and edit mode; if it no longer exists the
        // activity is finished, but the rest of this method still runs and crop remains null.
        Cursor cursor = cropAdapter.getCrop(cropId);
        if (cursor == null){
            FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
            requireActivity().finish();
        }else{
            crop = cropAdapter.buildModelInstance(cursor);
        }
        FarmUtils.closeCursor(cursor);

        // Guard needed because crop stays null when the lookup above failed.
        if (crop != null)
            primaryText.setText(crop.getName());

        // Edit mode: copy the stored variety into the form; a missing record leaves the fields at
        // their defaults.
        if (varietyId != null) {
            Cursor varietyCursor = varietyAdapter.getCropVariety(varietyId);

            if (varietyCursor == null){
                FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
            }else{
                CropVariety cropVariety = varietyAdapter.buildModelInstance(varietyCursor);

                notes.setText(cropVariety.getNotes());
                name.setText(cropVariety.getName());

                // Appending an empty string turns the int into display text, for example 90
                // becomes "90".
                daysToMaturity.setText(cropVariety.getDaysToMaturity() + "");
                harvestWindow.setText(cropVariety.getHarvestWindow() + "");

                // Stored enum names are converted back to spinner positions through FarmUtils
                // before selecting them.
                int lightProfileIndex = FarmUtils.findSunExposureIndex(lightProfileSpinner, cropVariety.getLightProfile());
                lightProfileSpinner.setSelection(lightProfileIndex);

                int fieldTypeIndex = FarmUtils.findSpaceTypeIndex(fieldTypeSpinner, cropVariety.getFieldType());
                fieldTypeSpinner.setSelection(fieldTypeIndex);
            }

            FarmUtils.closeCursor(varietyCursor);
        }

        // Both listeners re-run the DEFAULT check whenever a selection changes, so spinner errors
        // update before the user presses save.
        lightProfileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FarmUtils.validateSpinnerNotEqual(
                        getSelectedLightProfile().name(),
                        "DEFAULT", lightProfileSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fieldTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FarmUtils.validateSpinnerNotEqual(
                        getSelectedFieldType().name(),
                        "DEFAULT", fieldTypeSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        FarmUtils.bindRequiredError(name, nameLayout);
        FarmUtils.bindRequiredError(daysToMaturity, daysToMaturityLayout);
        FarmUtils.bindRequiredError(harvestWindow, harvestWindowLayout);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home exits through handleBack; save runs validation and persistence.
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                return true;

            case R.id.menu_save:
                submitForm();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activityAppCompat = (AppCompatActivity) requireActivity();
        // Title set once the view exists, chosen by whether varietyId is set.
        activityAppCompat.getSupportActionBar().setTitle((varietyId != null ? R.string.edit_crop_variety : R.string.new_crop_variety));
    }
}
