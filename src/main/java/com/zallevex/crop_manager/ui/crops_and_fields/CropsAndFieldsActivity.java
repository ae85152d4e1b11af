/*
 * Shows a menu screen with two cards, one leading to the crop list and one to the field list, each
 * gated by a named permission from WalletApplication. onCreate inflates the layout, binds the
 * cards through ButterKnife, installs the toolbar as the action bar with a back arrow, and wires
 * each card's click to a private opener. A denied permission produces a warning toast instead of
 * navigation, while the toolbar home button and the back key both finish the screen.
 */
package com.zallevex.crop_manager.ui.crops_and_fields;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.CropListActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.fields.FieldListActivity;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;

import app.helper.FarmUtils;

public class CropsAndFieldsActivity extends PasscodeActivity {
    /**
     * Filled by ButterKnife.bind in onCreate; the fields are package-private because the generated
     * binding class assigns them directly, so they are null until binding runs.
     */
    @BindView(R.id.cardCrops)
    CardView cardCrops;

    @BindView(R.id.cardFields)
    CardView cardFields;

    ProgressDialog progressDialog;

    /**
     * Opens the crop list only when WalletApplication grants the crops permission; otherwise the
     * toast text is the not_allowed string followed by the permission label itself.
     */
    private void openCropList(View v) {
        if(WalletApplication.hasPermission(WalletApplication.cropsPermissionLabel)){
            Intent intent = new Intent(this, CropListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else{
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.cropsPermissionLabel);
        }
    }

    /**
     * Same pattern as openCropList, checked against the fields permission label.
     */
    private void openFieldList(View v) {
        if(WalletApplication.hasPermission(WalletApplication.fieldsPermissionLabel)){
            Intent intent = new Intent(this, FieldListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else{
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.fieldsPermissionLabel);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_crops_and_fields);
        // Binding must come after setContentView, since the generated binding looks the cards up
        // in the inflated layout and throws if one is missing.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.crops_and_fields));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        cardCrops.setOnClickListener(this::openCropList);
        cardFields.setOnClickListener(this::openFieldList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow reports RESULT_CANCELED to any caller before closing.
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
