package com.zallevex.crop_manager.ui.export;

import android.content.DialogInterface;

/** The user confirmed the restore: sign in if needed, then restore */
class RestoreConfirmClickListener implements DialogInterface.OnClickListener {
    private final DriveExportActivity activity;

    RestoreConfirmClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.checkSignIn(activity.MODE_RESTORE);
    }
}
