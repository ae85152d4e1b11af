/*
 * Handles a tap on a row of the repeat-type list by storing that label and rebuilding the summary
 * line.
 */
package com.zallevex.crop_manager.ui.reminders;

import android.content.DialogInterface;

/**
 * Repeat-type list of CreateReminderFragment: stores the chosen label and shows it.
 */
class RepeatTypeDialogListener implements DialogInterface.OnClickListener {
    private final CreateReminderFragment fragment;
    private final String[] items;

    RepeatTypeDialogListener(CreateReminderFragment fragment, String[] items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index into items, so items must be the same array the list was
        // built from.
        fragment.repeatTypeValue = items[which];
        fragment.mRepeatTypeText.setText(fragment.repeatTypeValue);
        // Uses the current repeatCount, so a type change keeps the count already chosen.
        fragment.mRepeatText.setText("Every " + fragment.repeatCount + " " + fragment.repeatTypeValue + "(s)");
    }
}
