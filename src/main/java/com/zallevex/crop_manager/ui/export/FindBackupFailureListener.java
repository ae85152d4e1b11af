/*
 * Reports a failed Drive lookup of the backup file by logging the exception with its stack trace
 * and showing its message in the activity's result text; the requested mode is then abandoned.
 */
package com.zallevex.crop_manager.ui.export;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/** Says that the backup file could not be looked up on Drive */
class FindBackupFailureListener implements OnFailureListener {
    private final DriveExportActivity activity;

    FindBackupFailureListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.e("DriveExportActivity", "Could not look up the backup file", e);
        activity.tvDriveResult.setText("Could not reach Google Drive: " + e.getMessage());
    }
}
