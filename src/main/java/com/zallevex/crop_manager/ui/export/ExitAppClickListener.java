package com.zallevex.crop_manager.ui.export;

import android.content.DialogInterface;

/** Closes the app after a restore, so it starts afresh on the restored data */
class ExitAppClickListener implements DialogInterface.OnClickListener {
    private final DriveExportActivity activity;

    ExitAppClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finishAffinity();
    }
}
