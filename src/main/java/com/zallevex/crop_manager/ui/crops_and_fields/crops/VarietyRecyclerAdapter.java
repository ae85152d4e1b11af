/*
 * Binds each row of a crop-variety cursor to a card showing the variety's details and its planting
 * count, and handles the card's popup menu. Binding takes only the row's uid and re-reads the full
 * record through CropVarietyAdapter, hiding the card when the record is gone. The menu leads to
 * editing, deleting or creating a planting; deletion is refused when isNotNew is true, otherwise a
 * confirmation dialog removes the variety's plantings, then the variety, and swaps in a fresh
 * cursor. activity must be assigned before any menu or dialog opens, as both use it as their
 * context.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.activities.plantings.CreatePlantingActivity;

import java.util.Objects;

import recycler.CursorRecyclerAdapter;

import model.CropVariety;

import app.helper.FarmUtils;

public class VarietyRecyclerAdapter extends CursorRecyclerAdapter<VarietyRecyclerAdapter.ItemViewHolder> {

  /**
   * Singleton handles fetched once in the constructor and reused for every query and delete.
   */
  CropVarietyAdapter cropVarietyAdapter;
  PlantingAdapter plantingAdapter;
  /**
   * Context for dialogs, popup menus and started activities; the owner assigns it after
   * construction.
   */
  public Activity activity;
  public String cropUid;
  /**
   * Selects the refresh query after a delete: true re-queries only the varieties for cropUid,
   * false fetches every record.
   */
  public boolean filterByCrop = false;

  public VarietyRecyclerAdapter(Cursor cursor) {
    super(cursor);
    cropVarietyAdapter = CropVarietyAdapter.getInstance();
    plantingAdapter = PlantingAdapter.getInstance();
  }

  private void showDeleteConfirmation(String uid, int position) {
    final Context context = activity;
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setTitle(context.getString(R.string.title_delete_crop_variety));
    alertDialogBuilder.setMessage(context.getString(R.string.message_delete_crop_variety));
    alertDialogBuilder.setCancelable(true);

    alertDialogBuilder.setPositiveButton(R.string.delete,
            (dialog, which) -> {
              // plantings of this variety are removed before the variety itself
              Cursor linked_instruments = PlantingAdapter.getInstance().getAllByCropVariety(uid);
              // Walks every planting row returned for the variety, reads its uid column and
              // deletes that record; the cursor is closed once the loop ends, and
              // deleteAllForCropVariety then runs for the same variety uid.
              while (linked_instruments.moveToNext()) {
                plantingAdapter.deleteRecord(
                        linked_instruments.getString(linked_instruments.getColumnIndexOrThrow("uid"))
                );
              }
              FarmUtils.closeCursor(linked_instruments);
              plantingAdapter.deleteAllForCropVariety(uid);

              cropVarietyAdapter.deleteRecord(uid);
              // notifyItemRemoved uses the position captured when the card was bound; the
              // swapCursor below then replaces the whole data set with a fresh query.
              notifyItemRemoved(position);
              FarmUtils.showSuccessToast(context.getString(R.string.title_deleted));
              // Example: with filterByCrop true and cropUid set by the variety list fragment, only
              // that uid's varieties are queried again.
              swapCursor(filterByCrop ? cropVarietyAdapter.getAllByCrop(cropUid) : cropVarietyAdapter.fetchAllRecords());
            });
    alertDialogBuilder.setNegativeButton(R.string.cancel_add, (dialog, which) -> cancelDialog(dialog, which));

    final AlertDialog alertDialog = alertDialogBuilder.create();
    // Buttons are styled in the show listener because getButton returns them only once the dialog
    // has been created and shown.
    alertDialog.setOnShowListener(dialog1 -> styleDialogButtons(context, dialog1));
    alertDialog.show();
  }

  private static void cancelDialog(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  private static void styleDialogButtons(Context context, DialogInterface dialogInterface) {
    AlertDialog dialog = (AlertDialog) dialogInterface;
    Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

    // The cancel button gets the accent colour and the delete button the red one; both get white
    // text.
    btnNegative.setBackgroundColor(context.getResources().getColor(R.color.theme_accent));
    btnPositive.setBackgroundColor(context.getResources().getColor(R.color.account_red));

    btnNegative.setTextColor(context.getResources().getColor(R.color.bpWhite));
    btnPositive.setTextColor(context.getResources().getColor(R.color.bpWhite));

    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
    );

    // setMargins takes pixels, so the cancel button gets 20 pixels on its left and right
    // regardless of screen density.
    layoutParams.setMargins(20, 0, 20, 0);
    btnNegative.setLayoutParams(layoutParams);
  }


  public void editVariety(long recordId) {
    // The record id is mapped to a uid and the record re-read, so the edit screen receives the
    // variety's current crop_id as its fieldUid extra together with the variety uid.
    String uid = cropVarietyAdapter.getUID(recordId);
    Cursor cursor = cropVarietyAdapter.getCropVariety(uid);
    if (cursor != null) {
      Intent intent = new Intent(activity, CreateCropVarietyActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("fieldUid", cursor.getString(cursor.getColumnIndexOrThrow("crop_id")));
      intent.putExtra("cropVarietyUid", uid);
      activity.startActivity(intent);
      FarmUtils.closeCursor(cursor);
    } else {
      // When the record no longer exists, a warning toast is shown instead of opening the editor.
      FarmUtils.showWarningToast(WalletApplication.getAppContext().
              getString(R.string.nolonger_exists));
    }
  }


  @Override
  public void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
    // Only the uid comes from the list cursor; the details come from a fresh single-record query,
    // so a variety deleted after the list was loaded is hidden rather than shown with old data.
    String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
    Cursor cropVariety = cropVarietyAdapter.getCropVariety(uid);
    if (cropVariety != null) {
      int totalPlantings = plantingAdapter.countByCropVariety(uid);
      CropVariety variety = cropVarietyAdapter.buildModelInstance(cropVariety);
      holder.lightProfile.setText(FarmUtils.parseSunExposure(variety.getLightProfile()).toString());
      holder.fieldType.setText(FarmUtils.parseSpaceType(variety.getFieldType()).toString());
      // Example: a variety with 90 days to maturity and a harvest window of 14 shows "90" and "14
      // (Days)".
      holder.daysToMaturity.setText("" + variety.getDaysToMaturity());
      holder.harvestWindow.setText(variety.getHarvestWindow() + " (Days)");
      holder.name.setText(variety.getName());
      holder.notes.setText(variety.getNotes());
      holder.plantings.setText("" + totalPlantings);
      // recordId and position are stored on the holder so the popup menu later acts on this row.
      holder.recordId = cropVarietyAdapter.getID(uid);
      holder.position = holder.getAdapterPosition();
      holder.itemView.setVisibility(View.VISIBLE);
      // The single-record cursor is closed only on the found path; the list cursor passed in is
      // left to the base adapter.
      FarmUtils.closeCursor(cropVariety);
    } else {
      holder.itemView.setVisibility(View.GONE);
    }

  }


  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.cardview_crop_variety, parent, false);
    return new ItemViewHolder(itemView);
  }

  /**
   * Nothing happens when the record no longer exists; when isNotNew is true a warning toast
   * replaces the confirmation dialog.
   */
  public void requestDelete(long recordId, int position) {
    String uid = cropVarietyAdapter.getUID(recordId);
    Cursor cursor = cropVarietyAdapter.getCropVariety(uid);
    if (cursor != null) {
      if (cropVarietyAdapter.isNotNew(uid))
        FarmUtils.showWarningToast(WalletApplication.getAppContext().
                getString(R.string.deleted_not_allowed));
      else
        showDeleteConfirmation(uid, position);
      // The cursor serves only as an existence check and is closed whichever branch ran.
      FarmUtils.closeCursor(cursor);
    }
  }

  class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.notes)
    TextView notes;
    @BindView(R.id.light_profile)
    TextView lightProfile;
    @BindView(R.id.field_type)
    TextView fieldType;
    @BindView(R.id.days_to_maturity)
    TextView daysToMaturity;
    @BindView(R.id.harvest_window)
    TextView harvestWindow;
    @BindView(R.id.plantings)
    TextView plantings;
    @BindView(R.id.options_menu)
    ImageView optionsMenu;

    long recordId;
    int position;

    public ItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      // requireNonNull stops construction here if binding left optionsMenu unset.
      Objects.requireNonNull(optionsMenu).setOnClickListener(this::showOptionsMenu);
    }

    private void showOptionsMenu(View v) {
      // The menu is anchored to the tapped options icon and uses the adapter's activity as
      // context.
      PopupMenu popup = new PopupMenu(activity, v);
      popup.setOnMenuItemClickListener(ItemViewHolder.this);
      MenuInflater inflater = popup.getMenuInflater();
      inflater.inflate(R.menu.variety_context_menu, popup.getMenu());
      popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
      // The record is read before the switch, so it is fetched for every menu item, although only
      // the planting action uses it.
      CropVariety cropVariety = cropVarietyAdapter.getRecord(recordId);
      switch (item.getItemId()) {
        case R.id.context_menu_edit_income:
          editVariety(recordId);
          return true;
        case R.id.context_menu_delete:
          requestDelete(recordId, position);
          return true;
        case R.id.context_menu_planting:
          Intent calendarView = new Intent(activity, CreatePlantingActivity.class);
          calendarView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // cropUid is the value the owner assigned; the variety list fragment passes its fieldUid
          // here.
          calendarView.putExtra("cropUid", cropUid);
          calendarView.putExtra("cropVarietyUid", cropVariety.getUid());
          activity.startActivity(calendarView);
          return true;
        default:
          break;
      }
      // Unknown menu items return false so the click is not reported as handled.
      return false;
    }
  }

}
