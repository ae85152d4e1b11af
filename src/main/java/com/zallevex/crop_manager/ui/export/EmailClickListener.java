package com.zallevex.crop_manager.ui.export;

import android.view.View;

/**
 * Tells which Google account (by its email) the backups go to, or that none has signed in yet.
 */
class EmailClickListener implements View.OnClickListener {
    private final DriveExportActivity activity;

    EmailClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CharSequence email = activity.driveEmail.getText();
        if (email == null || email.length() == 0 || "N/A".contentEquals(email)) {
            activity.tvDriveResult.setText("No Google account yet: Back up or Restore asks you to sign in.");
        } else {
            activity.tvDriveResult.setText("Backups are kept in the Google Drive of " + email + ".");
        }
    }
}
