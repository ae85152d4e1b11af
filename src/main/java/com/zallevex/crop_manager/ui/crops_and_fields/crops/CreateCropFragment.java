/*
 * Form for creating or editing a single crop with a name, notes and a harvest unit chosen from the
 * HarvestUnit enum. A non-null cropId switches it to edit mode: onCreateView preloads the stored
 * crop into the fields and the title reads edit_crop. The save menu item runs submitForm, which
 * reads and validates the inputs and hands them to persistCrop, which either inserts a new
 * NOT_SYNCED crop through the shared CropAdapter or defers to updateCrop. A successful save
 * finishes the hosting activity; the home button either finishes with a result or pops the
 * fragment back stack.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.helper.FarmUtils;

import enums.HarvestUnit;

import sync.SyncStatus;

import model.AppInfo;
import model.Crop;

public class CreateCropFragment extends Fragment {
    private final CropAdapter cropAdapter = CropAdapter.getInstance();
    private final Context context = WalletApplication.getAppContext();

    /**
     * Package-private and read in onCreateView, onActivityCreated and persistCrop, so it has to be
     * set before the view is created for edit mode to take effect.
     */
    String cropId;

    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;

    @BindView(R.id.name)
    TextInputEditText name;

    @BindView(R.id.notes)
    TextInputEditText notes;

    @BindView(R.id.harvestUnitSpinner)
    Spinner harvestUnitSpinner;

    /**
     * When the activity was launched with ACTION_INSERT_OR_EDIT it is finished with result -1
     * (Activity.RESULT_OK); any other launch just pops the fragment back stack, leaving the
     * activity open.
     */
    private void handleBack() {
        String intentAction = requireActivity().getIntent().getAction();
        if (intentAction != null && intentAction.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            requireActivity().setResult(-1);
            getActivity().finish();
        } else {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            fm.popBackStack();
        }
    }

    /**
     * Maps spinner position straight to the enum constant, which holds only because
     * setupHarvestUnitSpinner builds the adapter from HarvestUnit.values() in the same order;
     * position 2, for example, yields the third constant.
     */
    private HarvestUnit getSelectedHarvestUnit(){
        int selectedIndex = harvestUnitSpinner.getSelectedItemPosition();
        return HarvestUnit.values()[selectedIndex];
    }

    public static CreateCropFragment newInstance() {
        return new CreateCropFragment();
    }

    /**
     * Lists every HarvestUnit constant, in declaration order, as the spinner items.
     */
    private void setupHarvestUnitSpinner() {
        ArrayAdapter<HarvestUnit> adapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, HarvestUnit.values());
        harvestUnitSpinner.setAdapter(adapter);
    }

    private void submitForm() {
        System.out.println("Saving crop=======================================");
        String name = FarmUtils.getTrimmedText(this.name);
        String notes = FarmUtils.getTrimmedText(this.notes);
        String harvestUnit = getSelectedHarvestUnit().name();

        // Both validators run before the combined test, so the spinner is still checked when the
        // name fails, rather than short-circuiting at the first failure.
        boolean validName = FarmUtils.validateRequiredText(this.name, nameLayout);
        // The selected constant's name is compared against DEFAULT; a false result blocks the save
        // below.
        boolean validHarvestUnit = FarmUtils.validateSpinnerNotEqual(harvestUnit, "DEFAULT", harvestUnitSpinner);


        if (!validName || !validHarvestUnit) {
            FarmUtils.showWarningToast(getString(R.string.title_fill_required));
            return;
        }


        persistCrop(name, notes, harvestUnit);
    }

    /**
     * Edit mode is routed to updateCrop. Otherwise a new crop is inserted, marked NOT_SYNCED.
     */
    private void persistCrop(String name, String notes, String harvestUnit) {
        if (cropId != null) {
            updateCrop(name, notes, harvestUnit);
            return;
        }

        Crop crop = new Crop();
        crop.setName(name);
        crop.setHarvestUnit(harvestUnit);
        crop.setNotes(notes);
        crop.setSyncStatus(SyncStatus.NOT_SYNCED.name());

        // After insertion the hosting activity is finished, so the user returns to whatever screen
        // launched it.
        cropAdapter.addRecord(crop, DatabaseAdapter.UpdateMethod.insert);
        requireActivity().finish();
        FarmUtils.showSuccessToast(getString(R.string.title_created));
    }

    private void updateCrop(String name, String notes, String harvestUnit) {
        // Records already synced need the edit-records permission; unsynced ones can be edited
        // without it, since isSynced gates the permission check.
        if (cropAdapter.isSynced(cropId) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel)) {
            FarmUtils.showWarningToast(context.getString(R.string.not_allowed) + WalletApplication.editRecordsPermissionLabel);
        } else {
            // Only notes, name and harvest_unit are passed; updateRecord marks the crop for upload.
            ContentValues values = new ContentValues();
            values.put("notes", notes);
            values.put("name", name);
            values.put("harvest_unit", harvestUnit);

            cropAdapter.updateRecord(cropId, values);
            requireActivity().finish();
            FarmUtils.showSuccessToast(getString(R.string.title_updated));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppCompatActivity activityAppCompat = (AppCompatActivity) requireActivity();
        // Title choice depends on cropId, so cropId must already be set by the time the activity
        // is created.
        activityAppCompat.getSupportActionBar().setTitle((cropId != null ? R.string.edit_crop : R.string.new_crop));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the save action from default_save_actions
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_crop, container, false);
        ButterKnife.bind(this, view);

        setupHarvestUnitSpinner();

        // Edit mode: load the stored crop and copy it into the form; a null cursor means the
        // record is gone and the form stays blank.
        if (cropId != null) {

            Cursor cursor = cropAdapter.getCrop(cropId);

            if (cursor == null) {
                FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
            }else {
                Crop crop = cropAdapter.buildModelInstance(cursor);
                notes.setText(crop.getNotes());
                name.setText(crop.getName());
                // The stored unit string is turned back into a spinner position by
                // FarmUtils.findQuantityUnitIndex.
                int quantityUnitIndex = FarmUtils.findQuantityUnitIndex(harvestUnitSpinner, crop.getHarvestUnit());
                harvestUnitSpinner.setSelection(quantityUnitIndex);
            }

            // Runs on both branches, including the null cursor one.
            FarmUtils.closeCursor(cursor);
        }

        // Re-validates on every selection so the spinner's error state follows the user's choice
        // before saving.
        harvestUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FarmUtils.validateSpinnerNotEqual(getSelectedHarvestUnit().name(), "DEFAULT", harvestUnitSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        FarmUtils.bindRequiredError(name, nameLayout);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through handleBack; save runs the full validate-and-persist path.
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
}
