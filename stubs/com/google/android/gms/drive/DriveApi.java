// Stand-in for Google Drive (legacy API) DriveApi: the Drive calls that need no folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class DriveApi {
    DriveApi() {
    }

    /** The local Drive is always in step, so a sync has nothing to fetch. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        LocalDrive.checkConnected(client);
        // Always succeeds here, unlike the library, where sync requests are rate-limited and can
        // fail with DRIVE_RATE_LIMIT_EXCEEDED.
        return new PendingResult<>(LocalDrive.SUCCESS);
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        LocalDrive.checkConnected(client);
        return new DriveFolder(new DriveId(""));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        LocalDrive.checkConnected(client);
        return new PendingResult<>(new DriveContentsResult(LocalDrive.SUCCESS, new DriveContents(null)));
    }

    public static final class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }

        public void release() {
            if (buffer != null) {
                buffer.release();
            }
        }
    }

    public static final class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
