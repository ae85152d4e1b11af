/*
 * Fills the six view fields of one reminder card holder (title, repeat text, date and time,
 * message, options icon, thumbnail) from the inflated card view, and nulls them again on unbind.
 */
package com.zallevex.crop_manager.ui.reminders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

/**
 * ButterKnife.bind in ItemViewHolder finds this class by adding _ViewBinding to the holder's
 * binary class name, so this name and the (target, View) constructor must stay matched to the
 * holder.
 */
public class ReminderRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ReminderRecyclerAdapter.ItemViewHolder target;

  public ReminderRecyclerAdapter$ItemViewHolder_ViewBinding(ReminderRecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the card layout lacks the id or the view is not
    // of the given type, so the holder never holds a missing view after construction.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.repeatInfo = Utils.findRequiredViewAsType(source, R.id.repeat_info, "field 'repeatInfo'", TextView.class);
    target.dateTime = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTime'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
    target.thumbnailImage = Utils.findRequiredViewAsType(source, R.id.thumbnail_image, "field 'thumbnailImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ReminderRecyclerAdapter.ItemViewHolder target = this.target;
    // A second unbind throws, because the first one already dropped target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.repeatInfo = null;
    target.dateTime = null;
    target.message = null;
    target.optionsMenu = null;
    target.thumbnailImage = null;
  }
}
