package com.zallevex.crop_manager.ui.export;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.services.drive.model.FileList;

/**
 * Carries out the mode once the backup file has been looked up. Backup: creates the file when
 * there is none, else asks before replacing it. Update: replaces the file (creates it if it has
 * gone). Restore: restores from the file, or says that there is no backup.
 */
class FindBackupSuccessListener implements OnSuccessListener<FileList> {
    private final DriveExportActivity activity;
    private final int mode;

    FindBackupSuccessListener(DriveExportActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onSuccess(FileList fileList) {
        String fileId = null;
        if (fileList != null && fileList.getFiles() != null && !fileList.getFiles().isEmpty()) {
            fileId = fileList.getFiles().get(0).getId();
        }
        if (mode == activity.MODE_RESTORE) {
            if (fileId == null) {
                activity.tvDriveResult.setText("No backup found on Google Drive. There is nothing to restore.");
            } else {
                activity.restoreBackup(fileId);
            }
        } else if (fileId == null) {
            activity.createBackup();
        } else if (mode == activity.MODE_UPDATE) {
            activity.updateBackup(fileId);
        } else {
            // A backup exists already: the user confirms replacing it (or restores first).
            activity.tvDriveResult.setText("A backup already exists on Google Drive.");
            activity.showBackupDialog();
        }
    }
}
