package com.zallevex.crop_manager.ui.export;

import android.content.DialogInterface;

/** The user confirmed replacing the existing backup: back up in update mode */
class BackupConfirmClickListener implements DialogInterface.OnClickListener {
    private final DriveExportActivity activity;

    BackupConfirmClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.checkSignIn(activity.MODE_UPDATE);
    }
}
