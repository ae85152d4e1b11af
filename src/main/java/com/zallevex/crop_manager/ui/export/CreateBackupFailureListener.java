/*
 * Handles a failed backup upload by logging the exception and writing its message into the
 * activity's result text view, which must already be bound when the task fails.
 */
package com.zallevex.crop_manager.ui.export;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/** Says that the backup file could not be created */
class CreateBackupFailureListener implements OnFailureListener {
    private final DriveExportActivity activity;

    CreateBackupFailureListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.e("DriveExportActivity", "Could not create the backup", e);
        // getMessage can be null, which then shows as "Backup failed: null".
        activity.tvDriveResult.setText("Backup failed: " + e.getMessage());
    }
}
