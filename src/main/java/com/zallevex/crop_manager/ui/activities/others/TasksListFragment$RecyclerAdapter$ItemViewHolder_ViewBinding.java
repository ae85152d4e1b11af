/*
 * Connects each view field of a task row holder to its widget in the row layout, and clears those
 * fields again. The constructor looks up every id under the given source view and checks it
 * against the expected widget class. unbind nulls its own target reference before it nulls the
 * holder's fields.
 */
package com.zallevex.crop_manager.ui.activities.others;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class TasksListFragment$RecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private TasksListFragment.RecyclerAdapter.ItemViewHolder target;

  public TasksListFragment$RecyclerAdapter$ItemViewHolder_ViewBinding(
      TasksListFragment.RecyclerAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Each lookup is a required one, so a row layout without one of these ids fails here. The
    // quoted description is what the failure message names.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.field = Utils.findRequiredViewAsType(source, R.id.field, "field 'field'", TextView.class);
    target.plan = Utils.findRequiredViewAsType(source, R.id.plan, "field 'plan'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", ImageButton.class);
    target.planting = Utils.findRequiredViewAsType(source, R.id.planting, "field 'planting'", TextView.class);
    target.plantingRow = Utils.findRequiredViewAsType(source, R.id.plantingRow, "field 'plantingRow'", TableRow.class);
    target.fieldRow = Utils.findRequiredViewAsType(source, R.id.fieldRow, "field 'fieldRow'", TableRow.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextView.class);
    target.optionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'optionsMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled right away. A second call to unbind
    // then finds null and throws, instead of clearing the holder twice.
    TasksListFragment.RecyclerAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.field = null;
    target.plan = null;
    target.time = null;
    target.planting = null;
    target.plantingRow = null;
    target.fieldRow = null;
    target.date = null;
    target.notes = null;
    target.optionsMenu = null;
  }
}
