package com.zallevex.crop_manager.ui.export;

import com.google.android.gms.tasks.OnSuccessListener;

import app.helper.FarmUtils;

/** The new backup file is on Drive: shows it and stores the backup date */
class CreateBackupSuccessListener implements OnSuccessListener<String> {
    private final DriveExportActivity activity;

    CreateBackupSuccessListener(DriveExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String fileId) {
        String date = FarmUtils.currentDateTimeString();
        activity.saveLastBackupDate(date);
        activity.lastBackup.setText(date);
        activity.tvDriveResult.setText("Backup created on Google Drive.");
    }
}
