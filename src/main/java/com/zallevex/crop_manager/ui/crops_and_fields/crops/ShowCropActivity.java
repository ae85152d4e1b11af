/*
 * Shows one crop, found by the uid in the launching intent's "fieldUid" extra, as a tabbed pager
 * with a toolbar menu to edit it, add plantings or varieties, export a PDF report or delete it.
 * onCreate reads the crop once into the public crop field, and generateReport later reads that
 * field for the report title and the uid behind its variety and planting queries. A PDF export
 * passes a subscription check, an export-permission check and a storage-permission check before
 * generateReport runs, either at once or from onRequestPermissionsResult once the user answers.
 * Deletion removes the crop's plantings and varieties before the crop row, then closes the screen.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.activities.plantings.CreatePlantingActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.fields.PlantingsRecyclerAdapter;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import app.helper.FarmUtils;
import app.report.PdfReportBuilder;
import pager.CropPagerAdapter;
import model.Crop;

public class ShowCropActivity extends PasscodeActivity {

    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    /**
     * Shared singleton; every crop lookup on this screen goes through its getCrop with the uid
     * from the intent.
     */
    private final CropAdapter cropAdapter = CropAdapter.getInstance();
    /**
     * Set in onCreate only when getCrop returns a cursor, and null otherwise; generateReport and
     * buildReportDetails read its name, uid, harvest unit and notes.
     */
    public Crop crop = null;
    private int[] tabIconIds = new int[]{
            R.drawable.ic_info_outline_black_24dp,
            R.drawable.ic_playlist_add_black_24dp,
            R.drawable.ic_room_grey_700_24dp
    };
    CropVarietyAdapter cropVarietyAdapter = CropVarietyAdapter.getInstance();
    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    /**
     * On this screen the "fieldUid" extra carries the crop's uid; onCreate stores it here and
     * deleteCrop deletes by it.
     */
    String cropUid;
    /**
     * A new builder is created on every generateReport call, so no state carries over from an
     * earlier export.
     */
    private PdfReportBuilder reportBuilder;

    /**
     * True when either the write or the read storage permission is granted, so one of the two is
     * enough for exportPdf to skip the request flow and build the report at once.
     */
    private boolean hasStoragePermissions(){
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED ||
                 readPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls the builder in a fixed sequence: start, logo, metadata, title, details table, variety
     * table, finishDocument, planting table, footer, close, then open. The farm name and location
     * come from the default shared preferences and fall back to prompt texts asking the user to
     * set them in settings.
     */
    private void generateReport(){
        FarmUtils.showToast("Generating report ....");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String exportedFarmName = preferences.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String exportedFarmLocation = preferences.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        reportBuilder = new PdfReportBuilder(this);
        reportBuilder.reportReady = true;
        reportBuilder.startDocument();
        reportBuilder.addLogo();
        String reportTitle = "Crop Report";
        String documentTitle = "Crop Report";
        String creator = "My Crop Manager";
        reportBuilder.setMetadata(reportTitle, documentTitle, creator);
        // Three title parts: farm name and location on two lines, a heading with the crop's name,
        // and the current date and time.
        reportBuilder.addTitle(exportedFarmName + "\n" + exportedFarmLocation, "Crop Report \n Crop: " + crop.getName(), FarmUtils.currentDateTimeString());

        // A two-column key/value table; the second header is empty, so only the first column
        // carries a label.
        String[] headers = {"General Details", ""};
        reportBuilder.createKeyValueTable(headers, buildReportDetails(crop));

        headers = new String[]{"Name", "Light Profile", "Field Type", "Days To Maturity", "Harvest Window", "Notes"};
        // The crop's uid selects its varieties; the headers name the columns the variety table
        // shows.
        reportBuilder.createVarietyTable(headers, cropVarietyAdapter.getAllByCrop(crop.getUid()));

        reportBuilder.finishDocument();

        headers = new String[]{ "Date", "Variety", "Field",  "Distance", "Quantity Planted", "Estimated Yield", "First Harvest", "Notes" };
        // Same crop uid as the variety table; getAllByCrop returns a Cursor of the crop's
        // plantings, as deleteCrop also relies on.
        reportBuilder.createPlantingTable(headers, plantingAdapter.getAllByCrop(crop.getUid()));

        reportBuilder.addFooter();
        reportBuilder.closeDocument();
        reportBuilder.openReport(this);
    }

    /**
     * LinkedHashMap keeps insertion order, so the rows print as name, harvest unit, notes. Joining
     * with "" turns a null name or notes into the text "null" instead of throwing.
     */
    private Map<String, String> buildReportDetails(Crop crop) {
        Map<String, String> details = new LinkedHashMap<>();
        details.put(getString(R.string.label_name), "" + crop.getName());
        details.put(getString(R.string.label_harvest_unit), ""+ FarmUtils.parseQuantityUnit(crop.getHarvestUnit()).toString());
        details.put(getString(R.string.card_notes), ""+ crop.getNotes());
        return details;
    }

    /**
     * Has the dialog-callback signature so the rationale dialog's Yes button can call it; asks for
     * both storage permissions under request code 200, whose answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermissions(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                200);
    }

    /**
     * When isNotNew returns true for the crop, deletion is refused with a warning. Otherwise the
     * crop's plantings go first, one by one and then in bulk, then its varieties, and the crop row
     * last.
     */
    private void deleteCrop(DialogInterface dialog, int which) {
        if(cropAdapter.isNotNew(cropUid)){
                FarmUtils.showWarningToast(getString(R.string.deleted_not_allowed));
        }else{
            PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
            Cursor allByCrop = plantingAdapter.getAllByCrop(cropUid);
            while(allByCrop.moveToNext()){
                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no "uid"
                // column.
                String uid = allByCrop.getString(allByCrop.getColumnIndexOrThrow("uid"));
                plantingAdapter.deleteRecord(uid);
            }
            // The cursor is closed after the loop and before the bulk delete for the crop.
            FarmUtils.closeCursor(allByCrop);
            plantingAdapter.deleteAllForCrop(cropUid);

            CropVarietyAdapter cropVarietyAdapter = CropVarietyAdapter.getInstance();
            cropVarietyAdapter.deleteForCrop(cropUid);
            cropAdapter.deleteRecord(cropUid);

            FarmUtils.showSuccessToast("Crop permanently deleted from app!");
        }
        // Runs after both branches, so the screen closes even when the delete was refused.
        finish();
    }

    /**
     * Static, so it holds no reference to the activity; cancel closes the dialog as a
     * cancellation.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }
    /**
     * Must run from the dialog's show listener, since AlertDialog.getButton returns null until the
     * dialog has been shown. Cancel gets the accent colour and Delete red, both with white text;
     * only the negative button gets the 20-pixel side margins.
     */
    private static void styleDeleteDialogButtons(Context context, DialogInterface dialogInterface) {
        Button nButton = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pButton = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
        nButton.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
        pButton.setBackgroundColor(context.getResources().getColor(R.color.account_red));
        nButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        pButton.setTextColor(context.getResources().getColor(R.color.bpWhite));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20,0,20,0);
        nButton.setLayoutParams(params);
    }
    /**
     * The request flow runs only below Android 13 (TIRAMISU) and only when neither storage
     * permission is granted; in every other case, including Android 13 and later, the report is
     * built at once.
     */
    private void checkStoragePermissions() {

        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            // The rationale dialog appears only when the system asks for a rationale for both
            // permissions; its Yes button sends the request. Otherwise the request goes out
            // directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);

                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestStoragePermissions(dialog, which));
                builder.create().show();
                Log.e("", "permission denied, show dialog");
            } else {
                // Same code 200 as requestStoragePermissions, so onRequestPermissionsResult
                // handles both paths in the same branch.
                ActivityCompat.requestPermissions(ShowCropActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
        }else{
            generateReport();
        }
    }

    /**
     * Accent-coloured indicator under the selected tab; unselected tab text is light grey and
     * selected tab text is white.
     */
    private void styleTabs() {
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.theme_accent));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.bpLight_gray), ContextCompat.getColor(this, R.color.bpWhite));
    }

    /**
     * Delete runs deleteCrop and Cancel runs cancelDialog; tapping outside also cancels, since the
     * dialog is cancelable.
     */
    private void showDeleteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_delete_crop));
        builder.setMessage(getString(R.string.message_delete_crop));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.delete, (dialog, which) -> deleteCrop(dialog, which));
        builder.setNegativeButton(R.string.cancel_add, (dialog, which) -> cancelDialog(dialog, which));
        Dialog alertDialog = builder.create();
        // Passed to the static styling helper so it can resolve colours through this activity's
        // resources.
        Context activity = this;
        alertDialog.setOnShowListener(dialogInterface -> styleDeleteDialogButtons(activity, dialogInterface));
        alertDialog.show();
    }

    /**
     * Queries the crop again so a crop deleted in the meantime gives a warning toast instead of
     * opening the edit screen; the uid goes on to CreateCropActivity under the same "fieldUid"
     * key.
     */
    public void editCrop() {
        String uid = getIntent().getStringExtra("fieldUid");
        Cursor cursor = cropAdapter.getCrop(uid);
        if (cursor == null) {
            FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
        }else{
            Intent intent = new Intent(this, CreateCropActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fieldUid", uid);
            FarmUtils.closeCursor(cursor);
            startActivity(intent);
        }
        FarmUtils.closeCursor(cursor);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binding has to follow setContentView, because ButterKnife looks the pager and tab layout up
     * in the inflated layout. The pager and tabs are set up even when the crop was not found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_crop);

        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_chevron_left_black_24dp);
        setSupportActionBar(toolbar);

        cropUid = getIntent().getStringExtra("fieldUid");
        Cursor cursor = cropAdapter.getCrop(cropUid);
        // Only an existing crop styles the tabs and sets the toolbar title; with a null cursor,
        // crop stays null.
        if(cursor != null){
            crop = cropAdapter.buildModelInstance(cursor);
            styleTabs();
            toolbar.setTitle(crop.getName());
        }
        FarmUtils.closeCursor(cursor);
        CropPagerAdapter viewPagerAdapter = new CropPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // Takes the tabs from the pager adapter's pages and page titles and keeps the selected tab
        // and the page in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click; unknown ids go to the superclass.
        switch (item.getItemId()) {
            // The up arrow closes the screen with RESULT_CANCELED.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            case R.id.action_edit:
                editCrop();
                return true;
            case R.id.action_new_planting:
                addPlanting();
                return true;
            case R.id.action_pdf:
                exportPdf();
                return true;
            case R.id.action_new_variety:
                addVariety();
                return true;
            case R.id.action_delete_crop:
                showDeleteDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 200, used by both storage requests of this screen, is handled here; a planting
        // card's code goes to its adapter, and anything else to the superclass.
        if(requestCode == 200){
            // An empty permissions or results array counts as a denial and closes the screen.
            if ((permissions.length > 0) && (grantResults.length > 0)) {
                boolean allPermissionsGranted = true;
                // One denial is enough to clear the flag: results of {GRANTED, DENIED} stop at the
                // second entry and finish the screen.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
                //Generate the report once every permission is granted, otherwise close the screen
                if (allPermissionsGranted)
                    generateReport();
                else
                    finish();
            } else {
                finish();
            }

        }else if (requestCode == PlantingsRecyclerAdapter.REQUEST_PLANTING_REPORT) {
            // A planting card's report asked for storage; its adapter waits for the answer.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Only a ShowPlantingsFragment whose adapter was already built in onViewCreated
                // gets the result.
                if (fragment instanceof ShowPlantingsFragment && ((ShowPlantingsFragment) fragment).plantingsAdapter != null) {
                    ((ShowPlantingsFragment) fragment).plantingsAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Same existence check as editCrop, but the crop uid goes to CreatePlantingActivity under
     * "cropUid", not "fieldUid".
     */
    public void addPlanting() {
        String uid = getIntent().getStringExtra("fieldUid");
        Cursor cursor = cropAdapter.getCrop(uid);
        if (cursor == null) {
            FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
        }else{
            Intent intent = new Intent(this, CreatePlantingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cropUid", uid);
            startActivity(intent);
        }
        // The cursor is closed on both branches, including when getCrop returned null.
        FarmUtils.closeCursor(cursor);
    }

    /**
     * Same existence check as editCrop; CreateCropVarietyActivity gets the crop uid under
     * "fieldUid".
     */
    public void addVariety() {
        String uid = getIntent().getStringExtra("fieldUid");
        Cursor cursor = cropAdapter.getCrop(uid);
        if (cursor == null) {
            FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
        }else{
            Intent intent = new Intent(this, CreateCropVarietyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fieldUid", uid);
            FarmUtils.closeCursor(cursor);
            startActivity(intent);
        }
        FarmUtils.closeCursor(cursor);
    }

    /**
     * Three gates in order: if shouldShowAds is true, the subscription dialog is shown instead.
     * Next, the export-reports permission must be held, or a warning names that permission label.
     * Last, storage permission chooses between building at once and the request flow.
     */
    public void exportPdf() {
        if(WalletApplication.shouldShowAds()){
            WalletApplication.showSubscriptionDialog(this);
        }else {
            if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
                if (hasStoragePermissions()) {
                    generateReport();
                } else {
                    checkStoragePermissions();
                }
            } else {
                FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
            }
        }
    }
}
