/*
 * Sets or changes the passcode in up to three keypad entries. If "enabled_passcode" is true, the
 * old passcode must match the stored "passcode" first. After that a new code is entered and then
 * confirmed. On a match the activity returns RESULT_OK with the new code in the "passcode" extra
 * and writes no preferences itself.
 */
package com.zallevex.crop_manager.ui.passcode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.helper.FarmUtils;

import com.zallevex.crop_manager.R;

public class PasscodePreferenceActivity extends AppCompatActivity implements KeyboardFragment.PasscodeListener {

    private TextView label;
    /**
     * Holds the first entry of the new passcode, which the confirmation entry is compared against.
     */
    private String firstPasscode;
    private boolean awaitingConfirm = false;
    /**
     * Read from "enabled_passcode" in onCreate; cleared once the old passcode has matched.
     */
    private boolean verifyingOld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_lockscreen);
        label = findViewById(R.id.passcode_label);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        verifyingOld = preferences.getBoolean("enabled_passcode", false);
        if (verifyingOld)
            label.setText(R.string.label_old_passcode);
    }

    @Override
    public void onPasscodeEntered(String passcodeEntered) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String originalPasscode = preferences.getString("passcode", "");

        if (verifyingOld) {
            if (passcodeEntered.equals(originalPasscode)) {
                verifyingOld = false;
                label.setText(R.string.label_new_passcode);
            } else {
                FarmUtils.showToast(getString(R.string.toast_wrong_passcode));
            }
            // The return keeps the matched old passcode from also being taken as the first entry
            // of the new one.
            return;
        }

        if (awaitingConfirm) {
            // On a mismatch, awaitingConfirm stays true and firstPasscode is kept, so for example
            // 1234 then 1243 gives a toast and only the confirmation is asked again.
            if (firstPasscode.equals(passcodeEntered)) {
                setResult(RESULT_OK, new Intent().putExtra("passcode", passcodeEntered));
                finish();
            } else {
                FarmUtils.showToast(getString(R.string.toast_invalid_passcode_confirmation));
            }
        } else {
            // Any four digits are accepted as the first entry, and the label switches to ask for
            // confirmation.
            firstPasscode = passcodeEntered;
            awaitingConfirm = true;
            label.setText(R.string.label_confirm_passcode);
        }
    }
}
