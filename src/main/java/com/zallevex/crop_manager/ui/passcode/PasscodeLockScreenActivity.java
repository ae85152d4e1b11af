/*
 * Serves as a lock screen that compares the passcode entered on the keypad fragment with the
 * "passcode" string in default preferences. With the "disable_passcode" extra, a match only
 * returns RESULT_OK to the caller. Without that extra, a match records
 * WalletApplication.launchTimestamp and relaunches the activity named in the
 * "passcode_class_caller" extra. A wrong code shows a toast and keeps the screen open.
 */
package com.zallevex.crop_manager.ui.passcode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import app.helper.FarmUtils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;

public class PasscodeLockScreenActivity extends AppCompatActivity implements KeyboardFragment.PasscodeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_lockscreen);
    }

    @Override
    public void onPasscodeEntered(String passcodeEntered) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // If no passcode is stored, the comparison is against the empty string.
        String originalPasscode = preferences.getString("passcode", "");

        if (passcodeEntered.equals(originalPasscode)) {
            // In disable mode, the match only confirms the user to the caller; the timestamp is
            // not touched and no activity is relaunched.
            if("disable_passcode".equals(getIntent().getStringExtra("disable_passcode"))) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            WalletApplication.launchTimestamp = System.currentTimeMillis();
            Intent receivedIntent = getIntent();
            // Rebuilds the caller's intent with the same action and extras, and the clear-task
            // flags drop this lock screen from the back stack.
            Intent intent = new Intent()
                    .setClassName(this, receivedIntent.getStringExtra("passcode_class_caller"))
                    .setAction(receivedIntent.getAction())
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtras(receivedIntent.getExtras());
            startActivity(intent);
        } else {
            FarmUtils.showToast(getString(R.string.toast_wrong_passcode));
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set first so that in disable mode the caller sees a cancel.
        setResult(RESULT_CANCELED);
        if("disable_passcode".equals(getIntent().getStringExtra("disable_passcode"))) finish();
        else {
            // Outside disable mode, back sends the user to the home screen instead of unlocking,
            // and this activity stays in place.
            WalletApplication.launchTimestamp = System.currentTimeMillis() - 5000L;
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
