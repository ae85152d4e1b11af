/*
 * Runs as the dialog's show listener because AlertDialog.getButton returns null until the dialog
 * has been shown. The cast requires an android.app.AlertDialog; any other dialog type throws
 * ClassCastException.
 */
package com.zallevex.crop_manager.ui.export;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.zallevex.crop_manager.R;

/** Colours the backup dialog's buttons: replacing the backup in red, "restore first" in the accent */
class BackupDialogShowListener implements DialogInterface.OnShowListener {
    private final DriveExportActivity activity;

    BackupDialogShowListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog alert = (AlertDialog) dialog;
        Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        // ContextCompat resolves each colour from the activity's resources on every API level.
        positive.setTextColor(ContextCompat.getColor(activity, R.color.account_red));
        Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(ContextCompat.getColor(activity, R.color.theme_accent));
    }
}
