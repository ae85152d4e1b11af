package com.zallevex.crop_manager.ui.reminders;

import android.content.DialogInterface;

/**
 * "Cancel" of the repeat-number dialog of CreateReminderFragment: closes it, the count is kept.
 */
class RepeatNumberCancelListener implements DialogInterface.OnClickListener {
    private final CreateReminderFragment fragment;

    RepeatNumberCancelListener(CreateReminderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
