/*
 * Negative button of the restore confirmation dialog: cancel() closes it and runs any cancel
 * handling set on the dialog.
 */
package com.zallevex.crop_manager.ui.export;

import android.content.DialogInterface;

/** Closes the restore dialog; nothing is restored */
class RestoreCancelClickListener implements DialogInterface.OnClickListener {
    private final DriveExportActivity activity;

    RestoreCancelClickListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
