/*
 * Assigns CreateNoteFragment's title and message EditTexts from the inflated view and nulls them
 * on unbind; a second unbind throws because target is cleared on the first.
 */
package com.zallevex.crop_manager.ui.notes;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class CreateNoteFragment_ViewBinding implements Unbinder {
  private CreateNoteFragment target;

  @UiThread
  public CreateNoteFragment_ViewBinding(CreateNoteFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent from the source view or is not an EditText.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateNoteFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.title = null;
    target.message = null;
  }
}
