/*
 * Binds the fragment's layout to its view fields and click handlers. The constructor looks up each
 * required view by id and stores it in the matching fragment field. It also gives five views
 * (repeat type, repeat count, repeat switch, time, date) click listeners that hold this binding
 * and the fragment. unbind clears the fields and listeners, and the target field doubles as the
 * flag that it has already run.
 */
package com.zallevex.crop_manager.ui.reminders;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevex.crop_manager.R;

public class CreateReminderFragment_ViewBinding implements Unbinder {
  private CreateReminderFragment target;
  /**
   * Kept only so unbind can detach their listeners; the time and date views have no field on the
   * fragment.
   */
  private View repeatTypeView;
  private View repeatNoView;
  private View repeatSwitchView;
  private View timeView;
  private View dateView;

  public CreateReminderFragment_ViewBinding(CreateReminderFragment target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error raised if the view is absent or of
    // another type.
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleText'", EditText.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
    target.mDateText = Utils.findRequiredViewAsType(source, R.id.set_date, "field 'mDateText'", TextView.class);
    target.mTimeText = Utils.findRequiredViewAsType(source, R.id.set_time, "field 'mTimeText'", TextView.class);
    target.mRepeatText = Utils.findRequiredViewAsType(source, R.id.set_repeat, "field 'mRepeatText'", TextView.class);
    target.mRepeatNoText = Utils.findRequiredViewAsType(source, R.id.set_repeat_no, "field 'mRepeatNoText'", TextView.class);
    target.mRepeatTypeText = Utils.findRequiredViewAsType(source, R.id.set_repeat_type, "field 'mRepeatTypeText'", TextView.class);
    // A view that is both a field and a click source is found once as a plain View, then cast for
    // the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.RepeatType, "field 'repeatType' and method 'selectRepeatType'");
    target.repeatType = Utils.castView(view, R.id.RepeatType, "field 'repeatType'", RelativeLayout.class);
    repeatTypeView = view;
    view.setOnClickListener(new RepeatTypeClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.RepeatNo, "field 'repeatNo' and method 'setRepeatNo'");
    target.repeatNo = Utils.castView(view, R.id.RepeatNo, "field 'repeatNo'", RelativeLayout.class);
    repeatNoView = view;
    view.setOnClickListener(new RepeatNoClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.repeat_switch, "field 'mRepeatSwitch' and method 'onSwitchRepeat'");
    target.mRepeatSwitch = Utils.castView(view, R.id.repeat_switch, "field 'mRepeatSwitch'", SwitchCompat.class);
    repeatSwitchView = view;
    view.setOnClickListener(new RepeatSwitchClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.time, "method 'setTime'");
    timeView = view;
    view.setOnClickListener(new TimeClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.date, "method 'setDate'");
    dateView = view;
    view.setOnClickListener(new DateClickListener(this, target));
  }

  @Override
  public void unbind() {
    CreateReminderFragment target = this.target;
    // A second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleText = null;
    target.message = null;
    target.mDateText = null;
    target.mTimeText = null;
    target.mRepeatText = null;
    target.mRepeatNoText = null;
    target.mRepeatTypeText = null;
    target.repeatType = null;
    target.repeatNo = null;
    target.mRepeatSwitch = null;

    // Removing the listeners drops the views' references to this binding and the fragment.
    repeatTypeView.setOnClickListener(null);
    repeatTypeView = null;
    repeatNoView.setOnClickListener(null);
    repeatNoView = null;
    repeatSwitchView.setOnClickListener(null);
    repeatSwitchView = null;
    timeView.setOnClickListener(null);
    timeView = null;
    dateView.setOnClickListener(null);
    dateView = null;
  }
}
