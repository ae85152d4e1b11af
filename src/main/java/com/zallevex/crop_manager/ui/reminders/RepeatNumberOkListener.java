/*
 * Applies the number typed in the repeat-count dialog: the trimmed text is parsed and stored back,
 * then the count label and summary line are rebuilt from repeatCount and repeatTypeValue.
 */
package com.zallevex.crop_manager.ui.reminders;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * "Ok" of the repeat-number dialog of CreateReminderFragment: an empty entry keeps the old count.
 */
class RepeatNumberOkListener implements DialogInterface.OnClickListener {
    private final CreateReminderFragment fragment;
    private final EditText input;

    RepeatNumberOkListener(CreateReminderFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String entered = input.getText().toString().trim();
        if (entered.isEmpty()) return;
        // Parsing normalises the text, so "007" is stored as "7"; text that is not an int,
        // including one beyond int range, throws NumberFormatException here.
        fragment.repeatCount = Integer.toString(Integer.parseInt(entered));
        fragment.mRepeatNoText.setText(fragment.repeatCount);
        // With count 3 and type "Week" the summary reads "Every 3 Week(s)".
        fragment.mRepeatText.setText("Every " + fragment.repeatCount + " " + fragment.repeatTypeValue + "(s)");
    }
}
