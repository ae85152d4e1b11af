package com.zallevex.crop_manager.ui.export;

import android.view.View;

/** Back up: sign in if needed, look for the backup file, then create it or ask before replacing it */
class BackupClickListener implements View.OnClickListener {
    private final DriveExportActivity activity;

    BackupClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkSignIn(activity.MODE_BACKUP);
    }
}
