package com.zallevex.crop_manager.ui.passcode;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zallevex.crop_manager.app.WalletApplication;

/**
 * Base of the app's screens: when a passcode is enabled and the app has been away longer than the
 * timeout, it shows PasscodeLockScreenActivity, which starts this screen again once unlocked.
 */
public class PasscodeActivity extends AppCompatActivity {

    private static final long PASSCODE_TIMEOUT_MILLIS = 5000L;

    @Override
    protected void onResume() {
        super.onResume();
        if (WalletApplication.isPasscodeEnabled()
                && System.currentTimeMillis() - WalletApplication.launchTimestamp > PASSCODE_TIMEOUT_MILLIS) {
            Intent intent = new Intent(this, PasscodeLockScreenActivity.class)
                    .setAction(getIntent().getAction())
                    .putExtra("passcode_class_caller", getClass().getName());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WalletApplication.launchTimestamp = System.currentTimeMillis();
    }
}
