package com.zallevex.crop_manager.ui.export;

import android.view.View;

/** Restore: asks to confirm first, since the restore replaces the data on this device */
class RestoreClickListener implements View.OnClickListener {
    private final DriveExportActivity activity;

    RestoreClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showRestoreDialog();
    }
}
