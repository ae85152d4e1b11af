/*
 * Handles a failed backup download during a restore by logging the exception and showing its
 * message, prefixed "Restore failed", in the activity's result text.
 */
package com.zallevex.crop_manager.ui.export;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/** Says that the backup file could not be downloaded */
class ReadBackupFailureListener implements OnFailureListener {
    private final DriveExportActivity activity;

    ReadBackupFailureListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.e("DriveExportActivity", "Could not read the backup", e);
        activity.tvDriveResult.setText("Restore failed: " + e.getMessage());
    }
}
