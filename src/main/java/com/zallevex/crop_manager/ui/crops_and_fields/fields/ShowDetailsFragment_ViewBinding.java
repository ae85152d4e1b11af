/*
 * Binds the seven text views of ShowDetailsFragment by resource id when constructed, and sets them
 * to null on unbind, which throws if the bindings were already cleared.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class ShowDetailsFragment_ViewBinding implements Unbinder {
  private ShowDetailsFragment target;

  public ShowDetailsFragment_ViewBinding(ShowDetailsFragment target, View source) {
    this.target = target;

    // Every lookup must find a TextView with that id in the fragment's layout, or it throws with a
    // message naming the field.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.lightProfile = Utils.findRequiredViewAsType(source, R.id.light_profile, "field 'lightProfile'", TextView.class);
    target.fieldType = Utils.findRequiredViewAsType(source, R.id.field_type, "field 'fieldType'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.plantingsTv = Utils.findRequiredViewAsType(source, R.id.tvPlantings, "field 'plantingsTv'", TextView.class);
    target.tvNotes = Utils.findRequiredViewAsType(source, R.id.tvNotes, "field 'tvNotes'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the check above.
    this.target = null;

    target.tvName = null;
    target.lightProfile = null;
    target.fieldType = null;
    target.status = null;
    target.size = null;
    target.plantingsTv = null;
    target.tvNotes = null;
  }
}
