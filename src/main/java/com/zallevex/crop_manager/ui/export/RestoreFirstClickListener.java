package com.zallevex.crop_manager.ui.export;

import android.content.DialogInterface;

/** The user wants the existing backup restored before backing up: ask to confirm the restore */
class RestoreFirstClickListener implements DialogInterface.OnClickListener {
    private final DriveExportActivity activity;

    RestoreFirstClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.showRestoreDialog();
    }
}
