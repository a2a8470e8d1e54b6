// Stand-in for Google Drive (legacy API) DriveFile: a file of the local Drive, opened to be read.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    /**
     * The progress listener is never called here, while the library reports download progress to
     * it.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        LocalDrive.checkConnected(client);
        // Only reading is supported here; the library also opens files with MODE_WRITE_ONLY and
        // MODE_READ_WRITE.
        if (mode != MODE_READ_ONLY) {
            throw new IllegalArgumentException("Only MODE_READ_ONLY is available here.");
        }
        File file = driveId.file();
        if (!file.isFile()) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(LocalDrive.NOT_AVAILABLE, null));
        }
        try {
            byte[] content = Files.readAllBytes(file.toPath());
            return new PendingResult<>(new DriveApi.DriveContentsResult(LocalDrive.SUCCESS, new DriveContents(content)));
        } catch (IOException e) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(LocalDrive.INTERNAL_ERROR, null));
        }
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
