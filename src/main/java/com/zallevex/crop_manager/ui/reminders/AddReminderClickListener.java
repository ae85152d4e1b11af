package com.zallevex.crop_manager.ui.reminders;

import android.content.Intent;
import android.view.View;

/**
 * The reminder list's add button: opens CreateReminderActivity for a new reminder.
 */
class AddReminderClickListener implements View.OnClickListener {
    private final ReminderListActivity activity;

    AddReminderClickListener(ReminderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, CreateReminderActivity.class));
    }
}
