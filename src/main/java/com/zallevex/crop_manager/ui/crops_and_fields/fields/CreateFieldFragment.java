/*
 * Lets the user create a new field record or edit an existing one, through three enum spinners and
 * text inputs for name, size and notes. The views are bound and the spinners filled in
 * onCreateView, and when fieldId is set they are pre-filled from the stored record. The save menu
 * item runs saveField, which validates the inputs and hands them to persistField. That method
 * inserts a new FieldModel or, when fieldId is set, delegates to updateField. Each successful
 * write finishes the host activity and shows a toast.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import app.helper.FarmUtils;

import enums.FieldStatus;
import enums.FieldType;
import enums.LightProfile;

import sync.SyncStatus;

import model.AppInfo;
import model.FieldModel;

/**
 * Every bound view must exist before setupSpinners or any selection getter runs, so onCreateView
 * binds first.
 */
public class CreateFieldFragment extends Fragment {

    @BindView(R.id.typeSpinner)
    Spinner typeSpinner;

    @BindView(R.id.lightProfileSpinner)
    Spinner lightProfileSpinner;

    @BindView(R.id.statusSpinner)
    Spinner statusSpinner;

    @BindView(R.id.nameLayout)
    TextInputLayout nameLayout;

    @BindView(R.id.name)
    TextInputEditText name;

    @BindView(R.id.size)
    TextInputEditText size;

    @BindView(R.id.notes)
    TextInputEditText notes;

    /**
     * Database instance
     */
    private final FieldAdapter fieldAdapter = FieldAdapter.getInstance();
    /**
     * Application-wide context, used to build the spinner adapters and the permission warning
     * text.
     */
    private final Context appContext = WalletApplication.getAppContext();

    /**
     * Null means create mode; non-null switches the title, pre-fills the form from the database
     * and makes persistField update instead of insert.
     */
    String fieldId; // used while editing a record

    //ADAPTERS
    private void setupSpinners() {
        // SPACE TYPE
        ArrayAdapter<FieldType> typeAdapter = new ArrayAdapter<>(appContext, R.layout.spinner_dropdown_item, FieldType.values());
        typeSpinner.setAdapter(typeAdapter);

        // LIGHT PROFILE
        ArrayAdapter<LightProfile> sunExpoAdapter = new ArrayAdapter<>(appContext, R.layout.spinner_dropdown_item, LightProfile.values());
        lightProfileSpinner.setAdapter(sunExpoAdapter);

        // STATUS
        ArrayAdapter<FieldStatus> statusAdapter = new ArrayAdapter<>(appContext, R.layout.spinner_dropdown_item, FieldStatus.values());
        statusSpinner.setAdapter(statusAdapter);

    }

    /**
     * All four checks run before the result is tested, so every invalid input gets its error
     * marker at once rather than only the first one.
     */
    private void saveField() {
        System.out.println("Saving field=======================================");
        // TEXT INPUT
        String name = FarmUtils.getTrimmedText(this.name);
        String size = FarmUtils.getTrimmedText(this.size);
        String notes = FarmUtils.getTrimmedText(this.notes);

        String type = this.getSelectedType().name();
        String lightProfile = this.getSelectedLightProfile().name();
        String status = this.getSelectedStatus().name();

        // VALIDATE NESSESARY DATA BEFORE PERSISTING
        boolean validName = FarmUtils.validateRequiredText(this.name, nameLayout);
        // A spinner whose selected constant is named DEFAULT counts as not chosen and fails
        // validation.
        boolean validType = FarmUtils.validateSpinnerNotEqual(type, "DEFAULT", typeSpinner);
        boolean validLightProfile = FarmUtils.validateSpinnerNotEqual(lightProfile, "DEFAULT", lightProfileSpinner);
        boolean validStatus = FarmUtils.validateSpinnerNotEqual(status, "DEFAULT", statusSpinner);

        if (validName && validType && validLightProfile && validStatus) {
            this.persistField(name, notes, type, lightProfile, size, status);
        } else {
            FarmUtils.showWarningToast(this.getString(R.string.title_fill_required));
        }
    }

    /**
     * The insert path sets the sync status to NOT_SYNCED, while the update path leaves the stored
     * sync status untouched.
     */
    private void persistField(String name, String notes, String type, String lightProfile, String size, String status) {

        if (fieldId != null) { // UPDATE RECORD
            this.updateField(name, notes, type, lightProfile, size, status);
        } else { // INSERT NEW
            try {
                FieldModel newField = new FieldModel();
                newField.setName(name);
                newField.setType(type);
                newField.setLightProfile(lightProfile);
                newField.setStatus(status);
                newField.setNotes(notes);

                // A blank size leaves the model's size unset; "12.5" is stored as 12.5f.
                if (!FarmUtils.isBlank(size))
                    newField.setSize(Float.parseFloat(size));

                // New records start as NOT_SYNCED.
                newField.setSyncStatus(SyncStatus.NOT_SYNCED.name());

                // Any exception from parsing or inserting lands in the catch and shows the number
                // format warning, and the activity then stays open.
                fieldAdapter.addRecord(newField, DatabaseAdapter.UpdateMethod.insert);

                requireActivity().finish();

                FarmUtils.showSuccessToast(this.getString(R.string.title_created));
            } catch (Exception e) {
                FarmUtils.showWarningToast(this.getString(R.string.number_format_error));
            }

        }
    }

    /**
     * Writes only the columns whose values are put below, keyed by their database names, for the
     * row identified by fieldId.
     */
    private void updateField(String name, String notes, String type, String lightProfile, String size, String status) {

        // if synced, check permission
        if (fieldAdapter.isSynced(fieldId) && !WalletApplication.hasPermission(WalletApplication.editRecordsPermissionLabel)) {
            FarmUtils.showWarningToast(appContext.getString(R.string.not_allowed) +
                    WalletApplication.editRecordsPermissionLabel);
            return;
        }

        ContentValues values = new ContentValues();
        values.put("notes", notes);
        values.put("name", name);
        values.put("type", type);
        values.put("status", status);
        values.put("light_profile", lightProfile);
        // A size that fails to parse, such as "abc", aborts the update before any column is
        // written, so the name and notes changes are dropped too.
        if (!FarmUtils.isBlank(size)) {
            try {
                values.put("size", Float.parseFloat(size));
            } catch (NumberFormatException e) {
                FarmUtils.showWarningToast(this.getString(R.string.number_format_error));
                return;
            }
        }
        fieldAdapter.updateRecord(fieldId, values);

        requireActivity().finish();

        FarmUtils.showSuccessToast(this.getString(R.string.title_updated));
    }

    /**
     * When the activity was started with ACTION_INSERT_OR_EDIT, it reports RESULT_OK to its caller
     * and finishes; otherwise only this fragment is popped off the back stack.
     */
    private void closeScreen(){
        String act = requireActivity().getIntent().getAction();
        if (act != null && act.equals(Intent.ACTION_INSERT_OR_EDIT)) {
            Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
        }
    }
    /**
     * Maps the spinner position straight to the enum, e.g. position 2 returns
     * FieldStatus.values()[2], matching the order used in setupSpinners.
     */
    private FieldStatus getSelectedStatus() {
        int index = statusSpinner.getSelectedItemPosition();
        return FieldStatus.values()[index];
    }

    private LightProfile getSelectedLightProfile() {
        int index = lightProfileSpinner.getSelectedItemPosition();
        return LightProfile.values()[index];
    }

    private FieldType getSelectedType() {
        int index = typeSpinner.getSelectedItemPosition();
        return FieldType.values()[index];
    }

    public static CreateFieldFragment newInstance() {
        return new CreateFieldFragment();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The action bar title reflects the mode: edit_field when fieldId is set, new_field
        // otherwise.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) requireActivity()).getSupportActionBar()
                .setTitle((fieldId != null) ? R.string.edit_field : R.string.new_field);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // support for options menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // default save menu
        inflater.inflate(R.menu.default_save_actions, menu);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_field, container, false);

        // inject views
        ButterKnife.bind(this, view);

        // Adapters must be in place before the edit branch below calls setSelection, or there
        // would be no items to select.
        this.setupSpinners();

        if (fieldId != null) { // Edit Record

            Cursor fieldCursor = fieldAdapter.getField(fieldId);

            if (fieldCursor == null) {
                FarmUtils.showWarningToast(this.getString(R.string.nolonger_exists));
            } else {

                // The stored enum names are turned back into spinner positions through the
                // FarmUtils index lookups.
                FieldModel mField = fieldAdapter.buildModelInstance(fieldCursor);
                // Populate views

                notes.setText(mField.getNotes());
                name.setText(mField.getName());
                // Concatenation converts the float to text, e.g. 12.5 becomes "12.5".
                size.setText(mField.getSize()+"");

                int spaceTypeIndex = FarmUtils.findSpaceTypeIndex(typeSpinner, mField.getType());
                typeSpinner.setSelection(spaceTypeIndex);

                int sunExpsureIndex = FarmUtils.findSunExposureIndex(lightProfileSpinner, mField.getLightProfile());
                lightProfileSpinner.setSelection(sunExpsureIndex);

                int statusIndex = FarmUtils.findFieldStatusIndex(statusSpinner, mField.getStatus());
                statusSpinner.setSelection(statusIndex);

            }
            FarmUtils.closeCursor(fieldCursor);
        }

        // Each listener re-runs the DEFAULT check on every selection change, so a spinner's error
        // state updates as soon as the user picks a value.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FarmUtils.validateSpinnerNotEqual(CreateFieldFragment.this.getSelectedType().name(),
                        "DEFAULT", typeSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        lightProfileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FarmUtils.validateSpinnerNotEqual(CreateFieldFragment.this.getSelectedLightProfile().name(),
                        "DEFAULT", lightProfileSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FarmUtils.validateSpinnerNotEqual(CreateFieldFragment.this.getSelectedStatus().name(),
                        "DEFAULT", statusSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        FarmUtils.bindRequiredError(this.name, nameLayout);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home runs closeScreen and the save item runs saveField; anything else falls through to
        // the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeScreen();
                return true;
            case R.id.menu_save:
                this.saveField();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
