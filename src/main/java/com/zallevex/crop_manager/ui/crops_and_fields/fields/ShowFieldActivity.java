/*
 * Shows one field, looked up by the "fieldUid" intent extra, as a tabbed pager with toolbar
 * actions to add a planting, export a PDF report, edit the field or delete it. onCreate loads the
 * field row into fieldModel, and the export path later reads fieldModel for the report title and
 * details table. PDF export passes an ads/subscription check and an export-permission check. Below
 * Android 13 it may also need a storage-permission request, whose answer returns through
 * onRequestPermissionsResult with request code 200. Deletion is confirmed in a dialog and refused
 * when the field, or its income or expense records, fail the adapters' checks.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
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
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.activities.plantings.CreatePlantingActivity;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.google.android.material.tabs.TabLayout;

import adapter.FieldPagerAdapter;
import app.helper.FarmUtils;
import app.report.PdfReport2;

import java.util.LinkedHashMap;
import java.util.Map;

import model.FieldModel;

public class ShowFieldActivity extends PasscodeActivity {
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    private final FieldAdapter fieldAdapter = FieldAdapter.getInstance();
    String fieldUid;
    /**
     * Filled in onCreate only when getField returns a cursor; otherwise it keeps its null value.
     */
    public FieldModel fieldModel = null;
    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    /**
     * Created anew on each call to exportFieldReport.
     */
    private PdfReport2 pdfReport;

    private int[] tabIcons = {
            R.drawable.ic_seedling,
            R.drawable.ic_chart
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_crop);
        // Binding must follow setContentView so that viewPager and tabLayout can be found in the
        // inflated layout.
        ButterKnife.bind(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24);
        setSupportActionBar(toolbar);

        // The same extra key is read again by addPlanting and editField, and by
        // ShowPlantingsFragment through this activity's intent. It is also passed on under that
        // key to the planting and field editors.
        fieldUid = getIntent().getStringExtra("fieldUid");
        Cursor cursor = fieldAdapter.getField(fieldUid);
        // Tab styling and the toolbar title happen only when the field row was found; the pager
        // below is set up either way.
        if (cursor != null) {
            fieldModel = fieldAdapter.buildModelInstance(cursor);
            styleTabLayout();
            toolbar.setTitle(fieldModel.getName());
        }
        // The cursor is closed after buildModelInstance, so later code works from fieldModel
        // rather than the cursor.
        FarmUtils.closeCursor(cursor);

        // setupWithViewPager builds the tabs from the pager adapter, so both the tab content and
        // the tab labels come from FieldPagerAdapter.
        FieldPagerAdapter pagerAdapter = new FieldPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_field, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_new_planting:
                addPlanting();
                return true;
            case R.id.action_pdf:
                exportPdf();
                return true;
            case R.id.action_edit:
                editField();
                return true;
            case R.id.action_delete_field:
                showDeleteConfirmation();
                return true;
            case android.R.id.home:
                // Up navigation reports RESULT_CANCELED to any caller waiting on a result, then
                // closes the screen.
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Re-queries the field before opening the planting editor. A field deleted since this screen
     * opened gives a warning toast instead of an editor, and the cursor is closed on both paths.
     */
    public void addPlanting() {
        String fieldUid = getIntent().getStringExtra("fieldUid");
        Cursor fieldCursor = fieldAdapter.getField(fieldUid);
        if (fieldCursor == null) {
            FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
        } else {
            Intent intent = new Intent(this, CreatePlantingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fieldUid", fieldUid);
            startActivity(intent);
        }
        FarmUtils.closeCursor(fieldCursor);

    }

    public void exportPdf() {
        // Show the subscription dialog where needed, else check the export permission
        if (WalletApplication.shouldShowAds()) {
            WalletApplication.showSubscriptionDialog(this);
        } else if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
            // Export goes ahead at once unless both storage permissions are missing; in that case
            // exportWithPermissionCheck decides whether to explain, ask or skip the request.
            if (!areStoragePermissionsDenied()) {
                exportFieldReport();
            } else {
                exportWithPermissionCheck();
            }
        } else {
            // The permission label is appended directly to the not-allowed message text.
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
        }
    }

    /**
     * True only when neither the write nor the read storage permission is granted; holding either
     * one counts as not denied.
     */
    private boolean areStoragePermissionsDenied() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs the PdfReport2 calls in a fixed order: open the document, then logo, metadata and
     * title, the field details table, the plantings table and footer, and finally close the stream
     * and open the file for viewing.
     */
    private void exportFieldReport() {
        FarmUtils.showToast("Generating report ....");
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // When the preferences are unset, these prompts are used instead, so the report header
        // tells the user to set the farm name and location.
        String name = sharedPref.getString(getString(R.string.exported_farm_name), "Set farm name under app settings!");
        String location = sharedPref.getString(getString(R.string.exported_farm_location), "Set farm location under app settings!");
        pdfReport = new PdfReport2(this);
        pdfReport.generate();
        pdfReport.addLogo();
        pdfReport.setMetadata("Field Report", "Field Report", "My Crop Manager");
        // The header puts the farm name and location on two lines, then a subtitle naming the
        // field, then the current date-time string.
        pdfReport.addTitle(name + "\n" + location, "Field Report \n Field: " + fieldModel.getName(),
                FarmUtils.currentDateTimeString());

        // Two-column table whose rows come from buildFieldDetails, in insertion order.
        pdfReport.createTable(new String[]{"Details", ""}, buildFieldDetails(fieldModel));

        pdfReport.release();
        // The plantings cursor for this field fills a table with nine columns, one for each header
        // in the array.
        pdfReport.createPlantingsDetailTable(new String[]{"Date", "Crop", "Field", "Distance","Qty", "Estimated",
                        "First Harvest", "Status", "Notes"},
                plantingAdapter.getAllByField(fieldModel.getUid()));
        pdfReport.addWebsiteFooter();
        pdfReport.closeStream();
        pdfReport.openReport(this);
    }


    /**
     * LinkedHashMap keeps insertion order, so the details table lists name, light profile, field
     * type, status, size and notes in that order. The "" + prefix turns each value into a String,
     * so a null name or notes becomes the text "null". The three coded values are converted
     * through the FarmUtils parsers and their toString before display.
     */
    private Map<String, String> buildFieldDetails(FieldModel fieldModel) {
        final Map<String, String> dataMap = new LinkedHashMap<>();

        dataMap.put(getString(R.string.label_name), "" + fieldModel.getName());
        dataMap.put(getString(R.string.label_light_profile), "" + FarmUtils.parseSunExposure(fieldModel.getLightProfile()).toString());
        dataMap.put(getString(R.string.label_field_type), "" + FarmUtils.parseSpaceType(fieldModel.getType()).toString());
        dataMap.put(getString(R.string.label_status), "" + FarmUtils.parseFieldStatus(fieldModel.getStatus()).toString());
        dataMap.put(getString(R.string.label_size), "" + fieldModel.getSize());
        dataMap.put(getString(R.string.card_notes), "" + fieldModel.getNotes());
        return dataMap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 200 is the request code that exportWithPermissionCheck and
        // requestStoragePermissions use for the field report.
        if (requestCode == 200) {
            // An empty result, which Android delivers when the request is interrupted, counts as
            // refused; otherwise every entry must be granted. Example: grants of GRANTED then
            // DENIED set reportPermitted to false at the second entry, and the activity finishes.
            boolean reportPermitted = permissions.length > 0 && grantResults.length > 0;
            for (int results : grantResults) {
                if (results != PackageManager.PERMISSION_GRANTED) {
                    reportPermitted = false;
                    break;
                }
            }
            // close the activity if permission not granted
            if (!reportPermitted) {
                finish();
            } else {
                exportFieldReport();
            }
        } else if (requestCode == PlantingsRecyclerAdapter.REQUEST_PLANTING_REPORT) {
            // A planting card's report asked for storage; its adapter waits for the answer.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Each ShowPlantingsFragment with a built adapter gets the result. A fragment
                // whose view has not been created yet still has a null adapter and is skipped.
                if (fragment instanceof ShowPlantingsFragment && ((ShowPlantingsFragment) fragment).plantingsAdapter != null) {
                    ((ShowPlantingsFragment) fragment).plantingsAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * From Android 13 (TIRAMISU) no storage permission is requested and the report is written
     * directly. Below that, the request is made only when both permissions are missing. If a
     * rationale should be shown for both, a dialog explains first and its positive button makes
     * the request; otherwise the request goes out at once. Either way, the answer arrives in
     * onRequestPermissionsResult with code 200.
     */
    private void exportWithPermissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            exportFieldReport();
        } else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user asynchronously
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle(getString(R.string.permission_necessary));
                alertBuilder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                alertBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestStoragePermissions(dialog, which));
                AlertDialog alert = alertBuilder.create();
                alert.show();
                Log.e("", "permission denied, show dialog");
            } else {
                // Request permissions.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
        } else {
            exportFieldReport();
        }
    }


    /**
     * Positive-button handler of the rationale dialog; it makes the same code-200 request as the
     * direct path.
     */
    private void requestStoragePermissions(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    /**
     * Like addPlanting, checks that the field still exists before opening CreateFieldActivity with
     * the same uid extra.
     */
    public void editField() {
        String fieldUid = getIntent().getStringExtra("fieldUid");
        Cursor cursor = fieldAdapter.getField(fieldUid);
        if (cursor == null) {
            FarmUtils.showWarningToast(getString(R.string.nolonger_exists));
        } else {
            Intent intent = new Intent(this, CreateFieldActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fieldUid", fieldUid);
            FarmUtils.closeCursor(cursor);
            startActivity(intent);
        }
        FarmUtils.closeCursor(cursor);
    }

    private void showDeleteConfirmation() {
        final Activity activity = this;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(activity.getString(R.string.title_delete_field));
        alertBuilder.setMessage(activity.getString(R.string.message_delete_field));
        alertBuilder.setCancelable(true);

        alertBuilder.setPositiveButton(R.string.delete,
                (dialog, id) -> deleteField(dialog, id));

        alertBuilder.setNegativeButton(
                R.string.cancel_add,
                (dialog, id) -> dismissDialog(dialog, id));

        AlertDialog deleteAlert = alertBuilder.create();
        // Buttons are styled in the on-show listener because an AlertDialog's buttons exist only
        // once the dialog has been created and shown.
        deleteAlert.setOnShowListener(dialog -> styleDialogButtons(activity, dialog));
        deleteAlert.show();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * The cancel button gets the accent color and the delete button red, both with white text;
     * only the cancel button gets 20-pixel side margins. The cast requires the dialog built in
     * showDeleteConfirmation.
     */
    private static void styleDialogButtons(Context activity, DialogInterface dialog) {
        AlertDialog d = (AlertDialog) dialog;
        Button negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_accent));
        positiveButton.setBackgroundColor(activity.getResources().getColor(R.color.account_red));
        negativeButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));
        positiveButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(20, 0, 20, 0);
        negativeButton.setLayoutParams(layoutParams);
    }

    /**
     * Two checks guard deletion: isNotNew on the field, then someRecordsNotNewForField on its
     * income and expense records. If either is true, deletion is blocked with a warning. Otherwise
     * each planting of the field is deleted by its "uid" column before the field row itself.
     * finish runs on every path, so the screen closes even when deletion was refused.
     */
    private void deleteField(DialogInterface dialog, int id) {
        String msg;
        if (fieldAdapter.isNotNew(fieldUid)) {
            msg = getString(R.string.deleted_not_allowed);
            FarmUtils.showWarningToast(msg);
        } else {
            // If a record of field to be deleted was used in expenses/income, then prevent deleting it
            IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
            ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
            if (incomeAdapter.someRecordsNotNewForField(fieldUid) || expenseAdapter.someRecordsNotNewForField(fieldUid)) {
                msg = WalletApplication.getAppContext().getString(R.string.deleted_not_allowed_some_records);
                FarmUtils.showWarningToast(msg);
            } else {
                // first also delete all plantings of this field then delete it
                PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
                Cursor cursor = plantingAdapter.getAllByField(fieldUid);
                while (cursor.moveToNext()) {
                    String plantingUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                    plantingAdapter.deleteRecord(plantingUid);
                }
                FarmUtils.closeCursor(cursor);

                fieldAdapter.deleteRecord(fieldUid);
                FarmUtils.showSuccessToast("Field permanently deleted from app!");
            }
        }
        finish();
    }

    /**
     * Unselected tab text is light gray and the selected tab's text is white, with the indicator
     * in the accent color.
     */
    private void styleTabLayout() {
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.theme_accent));
        tabLayout.setTabTextColors(
                ContextCompat.getColor(this, R.color.bpLight_gray),
                ContextCompat.getColor(this, R.color.bpWhite));
    }
}
