package com.zallevex.crop_manager.ui.export;

import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.OnSuccessListener;
import com.zallevex.crop_manager.app.WalletApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the downloaded backup into the database file that restoreBackup opened, then reopens the
 * database so the app works on the restored data, and asks the user to restart the app.
 */
class ReadBackupSuccessListener implements OnSuccessListener<Pair<String, InputStream>> {
    private final DriveExportActivity activity;
    private final FileOutputStream outputStream;

    ReadBackupSuccessListener(DriveExportActivity activity, FileOutputStream outputStream) {
        this.activity = activity;
        this.outputStream = outputStream;
    }

    @Override
    public void onSuccess(Pair<String, InputStream> result) {
        try (InputStream in = result.second; FileOutputStream out = outputStream) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.getFD().sync();
        } catch (IOException e) {
            Log.e("DriveExportActivity", "Could not write the restored database", e);
            activity.tvDriveResult.setText("Restore failed: " + e.getMessage());
            return;
        }
        WalletApplication.initDatabase();
        activity.tvDriveResult.setText("Data restored from Google Drive.");
        activity.showRestartDialog();
    }
}
