package com.zallevex.crop_manager.ui.export;

import com.google.android.gms.tasks.OnSuccessListener;

import app.helper.FarmUtils;

/** The backup file on Drive now holds the current data: shows it and stores the backup date */
class UpdateBackupSuccessListener implements OnSuccessListener<Void> {
    private final DriveExportActivity activity;

    UpdateBackupSuccessListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void unused) {
        String date = FarmUtils.currentDateTimeString();
        activity.saveLastBackupDate(date);
        activity.lastBackup.setText(date);
        activity.tvDriveResult.setText("Backup updated on Google Drive.");
    }
}
