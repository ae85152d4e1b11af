/*
 * Debounced click target for the time field: Butter Knife's base class filters rapid repeat clicks
 * before doClick runs.
 */
package com.zallevex.crop_manager.ui.reminders;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler bound by CreateReminderFragment_ViewBinding; calls the fragment's setTime.
 */
class TimeClickListener extends DebouncingOnClickListener {
  private final CreateReminderFragment target;

  TimeClickListener(CreateReminderFragment_ViewBinding binding, CreateReminderFragment target) {
    this.target = target;
  }

  @Override
  public void doClick(View p0) {
    // Forwards the clicked view unchanged.
    target.setTime(p0);
  }
}
