package com.zallevex.crop_manager.ui.export;

import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The Drive calls of the backup screen. Each runs on a background thread and hands back a Task
 * whose listeners run on the main thread.
 */
public class DriveService {

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveService(Drive driveService) {
        mDriveService = driveService;
    }

    /** Lists the files with exactly this name (only the app's own files, under the drive.file scope) */
    public Task<FileList> findFile(String name) {
        return Tasks.call(mExecutor, () -> mDriveService.files().list()
                .setQ("name = '" + name.replace("'", "\\'") + "' and trashed = false")
                .setSpaces("drive")
                .setFields("files(id, name, mimeType, modifiedTime)")
                .execute());
    }

    /** Uploads a new file with the metadata and content; the result is the new file's id */
    public Task<String> createFile(File metadata, FileContent content) {
        return Tasks.call(mExecutor, () -> {
            File file = mDriveService.files().create(metadata, content).setFields("id").execute();
            if (file == null || file.getId() == null) {
                throw new java.io.IOException("Drive returned no file id");
            }
            return file.getId();
        });
    }

    /** Replaces the content of the file fileId (and the metadata fields that are set) */
    public Task<Void> updateFile(String fileId, File metadata, FileContent content) {
        return Tasks.call(mExecutor, () -> {
            mDriveService.files().update(fileId, metadata, content).execute();
            return null;
        });
    }

    /** Downloads the file fileId; the result is its name and its whole content */
    public Task<Pair<String, InputStream>> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            File metadata = mDriveService.files().get(fileId).setFields("id, name").execute();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            mDriveService.files().get(fileId).executeMediaAndDownloadTo(content);
            return Pair.create(metadata.getName(), (InputStream) new ByteArrayInputStream(content.toByteArray()));
        });
    }
}
