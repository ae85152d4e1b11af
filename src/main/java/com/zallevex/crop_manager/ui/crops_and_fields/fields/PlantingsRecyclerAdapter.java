/*
 * Shows one card per planting and runs the actions in each card's menu. On each bind it takes the
 * uid from the list cursor, fetches the full planting by that uid and fills the card. The holder
 * keeps the row id and status, which the popup menu uses to open create screens, delete the
 * planting or build a report. The report path runs generateReport, then the storage permission
 * check if needed, then exportPlantingReport; the menu sets selectedPlantingUid just before. The
 * host must set activity, plus fieldUid or cropUid with filterByCrop, before cards are shown or
 * deleted, because dialogs, intents and the reloaded cursor depend on them.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;
import com.zallevex.crop_manager.ui.activities.harvests.CreateHarvestActivity;
import com.zallevex.crop_manager.ui.activities.others.CreateTaskActivity;
import com.zallevex.crop_manager.ui.activities.plantings.CreatePlantingActivity;
import com.zallevex.crop_manager.ui.activities.treatments.CreateTreatmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import enums.PlantingStatus;

import model.Planting;

import recycler.CursorRecyclerAdapter;

import app.report.PdfReportBuilder2;

import sync.SyncStatus;

import app.helper.FarmUtils;

/**
 * Lists plantings from a cursor and runs the actions on each card: edit, duplicate, delete,
 * harvest, add task or treatment, and PDF report. It also takes the storage permission result for
 * request code REQUEST_PLANTING_REPORT, which the host activity hands on.
 */
public class PlantingsRecyclerAdapter extends CursorRecyclerAdapter<PlantingsRecyclerAdapter.ItemViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Host activity used for every dialog, intent, string lookup and permission check; it is read
     * without a null check except when the status text is colored.
     */
    public Activity activity;
    /**
     * Replaced with a new builder on every export; only exportPlantingReport uses it.
     */
    private PdfReportBuilder2 reportBuilder;
    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    /**
     * Chooses which list a delete reloads: false reloads the plantings of fieldUid, true reloads
     * those of cropUid.
     */
    public boolean filterByCrop = false;
    /**
     * Uid of the planting whose report is wanted; the report menu item sets it right before
     * calling generateReport, and the export reads it, possibly after the permission round-trip.
     */
    private String selectedPlantingUid = "";
    public String cropUid;
    public String fieldUid;

    /**
     * Request code of this adapter's storage request. It differs from the hosts' own report code
     * 200, and the hosts hand results with this code to onRequestPermissionsResult below.
     */
    public static final int REQUEST_PLANTING_REPORT = 201;

    /**
     * The cursor must have a uid column, because onBindViewHolder reads it for every row.
     */
    public PlantingsRecyclerAdapter(Cursor cursor) {
        super(cursor);
    }

    /**
     * Returns true only when neither write nor read storage is granted; if either one is granted
     * it returns false, and generateReport then exports directly.
     */
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void exportPlantingReport() {
        // Fetches the planting again by the uid the menu stored; if nothing matches, no report is
        // built and only the closeCursor call below runs.
        Cursor cursor = plantingAdapter.getPlanting(selectedPlantingUid);
        if (cursor != null) {
            Planting planting = plantingAdapter.buildModelInstance(cursor);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // If the preferences are missing, the prompt texts are used instead and appear in the
            // report title.
            String farmerName = sharedPreferences.getString(activity.getString(R.string.exported_farm_name), "Set farm name under app settings!");
            String location = sharedPreferences.getString(activity.getString(R.string.exported_farm_location), "Set farm location under app settings!");

            // The builder calls follow a fixed order: create, logo, metadata and title, then the
            // tables, footer and close, and only then is the finished report opened.
            reportBuilder = new PdfReportBuilder2(WalletApplication.getAppContext());
            reportBuilder.createPdf();
            reportBuilder.addLogo();
            reportBuilder.setMetadata("Planting Report", "Planting Report", "My Crop Manager");
            reportBuilder.addTitle(farmerName + "\n" + location, "Individual Planting Report\n", FarmUtils.currentDateTimeString());

            // Planting Details
            reportBuilder.addSummaryTable(new String[]{"General Details", ""}, buildPlantingDetails(planting));

            // Harvests
            reportBuilder.endDocument();
            String[] harvestHeaders = new String[]{"Date", "Quantity", "Batch No", "Quality", "Final?", "Notes"};
            // The harvest rows for this planting are passed to the table builder together with the
            // planting's estimated yield.
            reportBuilder.addHarvestTable(harvestHeaders, HarvestAdapter.getInstance().getAllByPlanting(planting.getUid()), planting.getEstimatedYield());
            reportBuilder.endDocument();

            // Financials
            reportBuilder.addIncomeTable(new String[]{"Date", "Name", "Amount", "Notes"}, IncomeAdapter.getInstance().getAllByPlanting(planting.getUid()));
            reportBuilder.addExpenseTable(new String[]{"Date", "Name", "Amount", "Notes"}, ExpenseAdapter.getInstance().getAllByPlanting(planting.getUid()));
            reportBuilder.endDocument();

            // Others
            reportBuilder.addTreatmentTable(new String[]{"Date", "Type", "Product", "Quantity", "Status", "Notes"}, TreatmentAdapter.getInstance().getAllByPlanting(planting.getUid()));
            reportBuilder.addTaskTable(new String[]{"Date", "Name", "Status", "Notes"}, TaskAdapter.getInstance().getAllByPlanting(planting.getUid()));
            reportBuilder.addWebsiteFooter();
            reportBuilder.closeDocument();
            reportBuilder.openReport(activity);
        }
        // Runs whether or not a planting was found.
        FarmUtils.closeCursor(cursor);
    }

    /**
     * The planting is deleted only through the dialog's positive button; cancel, back or a tap
     * outside the dialog leaves it in place.
     */
    private void showDeleteConfirmation(String planting_uid) {
        Context context = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_delete_planting));
        builder.setMessage(context.getString(R.string.message_delete_planting));
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.delete, (dialog, id) -> deletePlanting(planting_uid, context, dialog, id));
        builder.setNegativeButton(R.string.cancel_add, (dialog, id) -> onDeleteCancelled(dialog, id));

        AlertDialog alert = builder.create();
        // The buttons are styled in the show listener because the dialog's buttons exist only once
        // it is shown.
        alert.setOnShowListener(dialog -> styleDialogButtons(context, dialog));
        alert.show();
    }

    /**
     * Keys are localized labels, and the LinkedHashMap keeps insertion order, so the report's
     * details table lists its rows in the order written here.
     */
    private Map<String, String> buildPlantingDetails(Planting planting) {
        Map<String, String> plantingMap = new LinkedHashMap<>();
        // Appending "" turns a null value into the text "null" instead of passing null on.
        plantingMap.put(activity.getString(R.string.label_name), planting.getName() + "");
        plantingMap.put(activity.getString(R.string.label_crop), planting.getCrop().getName() + "");
        plantingMap.put(activity.getString(R.string.label_crop_variety), planting.getCropVariety().getName() + "");
        plantingMap.put(activity.getString(R.string.label_field), planting.getField().getName() + "");
        plantingMap.put(activity.getString(R.string.label_status), FarmUtils.parseCropStatus(planting.getStatus()).toString() + "");
        plantingMap.put(activity.getString(R.string.label_date), FarmUtils.toDisplayMonthDate(planting.getDate()) + "");
        plantingMap.put(activity.getString(R.string.label_age), FarmUtils.timeAgo(planting.getDate()) + "");
        plantingMap.put(activity.getString(R.string.label_amount), FarmUtils.formatFloat(planting.getAmount()) + "");
        plantingMap.put(activity.getString(R.string.label_estimated_yield), FarmUtils.formatFloat(planting.getEstimatedYield()) + "");
        plantingMap.put(activity.getString(R.string.label_harvest_date), FarmUtils.toDisplayMonthDate(planting.getFirstHarvestDate()));
        plantingMap.put(activity.getString(R.string.label_seed_company), planting.getSeedCompany() + "");
        plantingMap.put(activity.getString(R.string.label_seed_type), planting.getSeedType() + "");
        plantingMap.put(activity.getString(R.string.label_seed_lot_number), planting.getSeedLotNumber() + "");
        plantingMap.put(activity.getString(R.string.label_seed_origin), planting.getSeedOrigin() + "");
        plantingMap.put(activity.getString(R.string.card_notes), planting.getNotes() + "");
        return plantingMap;
    }

    /**
     * After the delete, the list cursor is rebuilt and swapped in. For example, with filterByCrop
     * false and fieldUid "f1" the list reloads getAllByField("f1"), so the deleted row disappears.
     */
    private void deletePlanting(String plantingUid, Context context, DialogInterface dialog, int id) {
        plantingAdapter.deleteRecord(plantingUid);
        FarmUtils.showSuccessToast(context.getString(R.string.title_deleted));
        Cursor cursor = !filterByCrop ? plantingAdapter.getAllByField(fieldUid) : plantingAdapter.getAllByCrop(cropUid);
        changeCursor(cursor);
        dialog.dismiss();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Gives the cancel button the accent color and the delete button red, both with white text;
     * only the negative button gets side margins of 20 pixels.
     */
    private static void styleDialogButtons(Context context, DialogInterface dialog) {
        // The cast holds because this method is attached only as the show listener of the
        // AlertDialog built in showDeleteConfirmation.
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button btn1 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button btn2 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        btn1.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
        btn2.setBackgroundColor(context.getResources().getColor(R.color.account_red));
        btn1.setTextColor(context.getResources().getColor(R.color.bpWhite));
        btn2.setTextColor(context.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(20, 0, 20, 0);
        btn1.setLayoutParams(layoutParams);
    }

    /**
     * Holds one card's views plus the row id and status of the planting last bound to it; it is
     * its own popup menu listener, so menu actions act on that stored planting.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        @BindView(R.id.icon)
        ImageButton icon;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.field)
        TextView field;
        @BindView(R.id.crop)
        TextView crop;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.amount)
        TextView amount;
        @BindView(R.id.distance)
        TextView distance;
        @BindView(R.id.estimated)
        TextView estimated;
        @BindView(R.id.status)
        TextView status;
        @BindView(R.id.age)
        TextView age;
        @BindView(R.id.harvest_date)
        TextView harvestDate;
        @BindView(R.id.notes)
        TextView notes;
        @BindView(R.id.options_menu)
        ImageView optionsMenu;
        @BindView(R.id.typeRow)
        TableRow typeRow;

        /**
         * Set on every bind from the uid; menu actions convert it back to a uid with getUID.
         */
        long plantingId;
        /**
         * Status name as stored; it is compared with PlantingStatus.HARVESTED.name() to trim the
         * menu.
         */
        String plantingStatus;

        public ItemViewHolder(View v) {
            super(v);
            // Fills the @BindView fields through
            // PlantingsRecyclerAdapter$ItemViewHolder_ViewBinding; the listener on the next line
            // needs optionsMenu to be set already.
            ButterKnife.bind(this, v);
            Objects.requireNonNull(optionsMenu).setOnClickListener(this::showContextMenu);
        }

        /**
         * The menu is built again on every tap, so it reflects the status from the latest bind.
         */
        private void showContextMenu(View view) {
            PopupMenu popup = new PopupMenu(activity, view);
            popup.setOnMenuItemClickListener(this);
            popup.getMenuInflater().inflate(R.menu.planting_context_menu, popup.getMenu());
            Menu menu = popup.getMenu();
            // A harvested planting gets no harvest or add-treatment entries; every other status
            // shows the full menu.
            if (PlantingStatus.HARVESTED.name().equals(plantingStatus)) {
                menu.findItem(R.id.context_menu_harvest_planting).setVisible(false);
                menu.findItem(R.id.context_menu_add_treatment).setVisible(false);
            }
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Item ids not listed here fall through to return false.
            switch (item.getItemId()) {
                case R.id.context_menu_edit_income:
                    openPlantingForm(plantingId, false);
                    return true;
                case R.id.context_menu_duplicate:
                    openPlantingForm(plantingId, true);
                    break;
                case R.id.context_menu_delete:
                    onDeleteRequested(plantingId);
                    return true;
                case R.id.context_menu_harvest_planting:
                    openHarvest(plantingId);
                    return true;
                case R.id.context_menu_add_activity:
                    openAddTask(plantingId);
                    return true;
                case R.id.context_menu_add_treatment:
                    openAddTreatment(plantingId);
                    return true;
                case R.id.context_menu_view_report:
                    // The report path reads selectedPlantingUid later, so it is stored before
                    // generateReport runs.
                    selectedPlantingUid = plantingAdapter.getUID(plantingId);
                    generateReport();
                    return true;
            }
            return false;
        }
    }

    /**
     * The four open methods share one pattern: map the row id to a uid, fetch the planting only to
     * confirm it still exists, start the target screen with the uid in the "plantingUid" extra,
     * then close the cursor. If nothing is found, no screen opens.
     */
    public void openAddTask(long plantingId) {
        String planting_uid = plantingAdapter.getUID(plantingId);
        Cursor plantingCursor = plantingAdapter.getPlanting(planting_uid);
        if (plantingCursor != null) {
            Intent intent = new Intent(activity, CreateTaskActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("plantingUid", planting_uid);
            activity.startActivity(intent);
            FarmUtils.closeCursor(plantingCursor);
        }
    }

    public void openHarvest(long plantingId) {
        String planting_uid = plantingAdapter.getUID(plantingId);
        Cursor plantingCursor = plantingAdapter.getPlanting(planting_uid);
        if (plantingCursor != null) {
            Intent intent = new Intent(activity, CreateHarvestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("plantingUid", planting_uid);
            activity.startActivity(intent);
            FarmUtils.closeCursor(plantingCursor);
        }
    }

    public void openAddTreatment(long plantingId) {
        String planting_uid = plantingAdapter.getUID(plantingId);
        Cursor plantingCursor = plantingAdapter.getPlanting(planting_uid);
        if (plantingCursor != null) {
            Intent intent = new Intent(activity, CreateTreatmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("plantingUid", planting_uid);
            activity.startActivity(intent);
            FarmUtils.closeCursor(plantingCursor);
        }
    }

    public void openPlantingForm(long plantingId, boolean isDuplicated) {
        String planting_uid = plantingAdapter.getUID(plantingId);
        Cursor plantingCursor = plantingAdapter.getPlanting(planting_uid);
        if (plantingCursor != null) {
            Intent intent = new Intent(activity, CreatePlantingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("plantingUid", planting_uid);
            // Edit passes false and duplicate passes true; both send the same uid.
            intent.putExtra("duplicated", isDuplicated);
            activity.startActivity(intent);
            FarmUtils.closeCursor(plantingCursor);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, Cursor cursor) {
        // Throws if the list query has no "uid" column.
        int uidIndex = cursor.getColumnIndexOrThrow("uid");
        String uid = cursor.getString(uidIndex);
        Cursor plantingCursor = plantingAdapter.getPlanting(uid);
        if (plantingCursor != null) {
            Planting planting = plantingAdapter.buildModelInstance(plantingCursor);
            viewHolder.name.setText(planting.getName());
            viewHolder.crop.setText(planting.getCrop().getName() + " (" + planting.getCropVariety().getName() + ")");
            viewHolder.field.setText(planting.getField().getName());
            viewHolder.date.setText(FarmUtils.toDisplayMonthDate(planting.getDate()));
            viewHolder.amount.setText(FarmUtils.formatFloat(planting.getAmount()) + "");
            viewHolder.distance.setText(FarmUtils.formatFloat(planting.getDistance()) + "");
            // The estimated yield is followed by the crop's harvest unit in parentheses.
            viewHolder.estimated.setText(FarmUtils.formatFloat(planting.getEstimatedYield()) + " (" + FarmUtils.parseQuantityUnit(planting.getCrop().getHarvestUnit()).toString() + ")");
            viewHolder.harvestDate.setText(FarmUtils.toDisplayMonthDate(planting.getFirstHarvestDate()));
            viewHolder.notes.setText(planting.getNotes());
            viewHolder.status.setText(FarmUtils.parseCropStatus(planting.getStatus()).toString());
            viewHolder.age.setText(FarmUtils.timeAgo(planting.getDate()));
            // The row id comes from the uid, not from the list cursor; menu actions use it, and
            // the status below decides which menu items show.
            viewHolder.plantingId = plantingAdapter.getID(uid);
            viewHolder.plantingStatus = planting.getStatus();

            // One color drives both the type row background and the status text: the accent color
            // for harvested plantings, the primary color for any other status.
            int colorRes;
            if (PlantingStatus.HARVESTED.name().equals(planting.getStatus())) {
                viewHolder.icon.setImageResource(R.drawable.checker);
                colorRes = R.color.theme_accent;
            } else {
                viewHolder.icon.setImageResource(R.drawable.agricultural_land);
                colorRes = R.color.theme_primary;
            }
            viewHolder.typeRow.setBackgroundResource(colorRes);
            viewHolder.status.setTextColor(ContextCompat.getColor(Objects.requireNonNull(activity), colorRes));
            viewHolder.itemView.setOnClickListener(v -> openEditPlanting(uid, v));
            // Visibility is reset because a recycled holder may have been hidden by an earlier
            // bind that found no planting.
            viewHolder.itemView.setVisibility(View.VISIBLE);
            FarmUtils.closeCursor(plantingCursor);
        } else {
            // GONE keeps the card in the list but gives it no space.
            viewHolder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * A tap on the card opens the edit screen directly, without the "duplicated" extra and without
     * first checking that the planting exists.
     */
    private void openEditPlanting(String uid, View view) {
        Intent intent = new Intent(activity, CreatePlantingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("plantingUid", uid);
        activity.startActivity(intent);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView attaches the card itself, while the parent
        // still supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_planting, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Checks run in this order: showing an ad ends the request; otherwise the export-reports
     * permission must be held; otherwise an error names it. From API 33 no storage permission is
     * needed.
     */
    public void generateReport() {
        if (WalletApplication.shouldShowAds()) {
            WalletApplication.showSubscriptionDialog(activity);
        } else if (WalletApplication.hasPermission(WalletApplication.exportReportsPermissionLabel)) {
            FarmUtils.showToast("Generating report ....");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || !hasStoragePermissions()) {
                exportPlantingReport();
            } else {
                checkStoragePermissionAndExport();
            }
        } else {
            FarmUtils.showWarningToast(activity.getString(R.string.not_allowed) + WalletApplication.exportReportsPermissionLabel);
        }
    }

    /**
     * Only a planting whose sync_status is NOT_SYNCED can be deleted; any other value shows a
     * warning and no dialog.
     */
    public void onDeleteRequested(long plantingId) {
        String planting_uid = plantingAdapter.getUID(plantingId);
        Cursor plantingCursor = plantingAdapter.getPlanting(planting_uid);
        if (plantingCursor != null) {
            int syncStatusIndex = plantingCursor.getColumnIndexOrThrow("sync_status");
            String syncStatus = plantingCursor.getString(syncStatusIndex);
            if (!syncStatus.equals(SyncStatus.NOT_SYNCED.name())) {
                FarmUtils.showWarningToast(WalletApplication.getAppContext().getString(R.string.deleted_not_allowed));
            } else {
                showDeleteConfirmation(planting_uid);
            }
            FarmUtils.closeCursor(plantingCursor);
        }
    }

    /**
     * The rationale dialog appears only when both permissions call for one. Its Yes button makes
     * the same request as the else branch, and REQUEST_PLANTING_REPORT links the request to
     * onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndExport() {
        // Same two-way test as hasStoragePermissions: the request runs only when neither storage
        // permission is held, and holding either one exports at once.
        if (ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setTitle(activity.getString(R.string.permission_necessary));
                builder.setMessage(R.string.storage_permission_is_encessary_to_wrote_event);
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onPermissionDialogConfirmed(dialog, which));
                builder.create().show();
                Log.e("", "permission denied, show dialog");
            } else {
                // Asks for both permissions in one request under REQUEST_PLANTING_REPORT.
                ActivityCompat.requestPermissions(activity, new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE}, REQUEST_PLANTING_REPORT);
            }
        } else {
            exportPlantingReport();
        }
    }

    private void onPermissionDialogConfirmed(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE}, REQUEST_PLANTING_REPORT);
    }

    /**
     * For REQUEST_PLANTING_REPORT it exports only if both arrays are non-empty and every result is
     * granted. An empty result, as when the request is interrupted, or any denial finishes the
     * host activity; for example, results {GRANTED, DENIED} set readAccepted to false, so the
     * activity finishes. Other codes go to the activity's own handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PLANTING_REPORT:
                if (permissions.length > 0 && grantResults.length > 0) {
                    boolean readAccepted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            readAccepted = false;
                        }
                    }
                    if (readAccepted) {
                        exportPlantingReport();
                        return;
                    }
                }
                activity.finish();
                break;
            default:
                activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
