// Stand-in for Google Drive (legacy API) DriveFolder: a folder of the local Drive; lists its children by a query
// and creates folders and files in it.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class DriveFolder {
    private final DriveId driveId;

    DriveFolder(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        LocalDrive.checkConnected(client);
        File dir = driveId.file();
        File[] files = dir.listFiles();
        if (!dir.isDirectory() || files == null) {
            return new PendingResult<>(new DriveApi.MetadataBufferResult(LocalDrive.NOT_AVAILABLE, null));
        }
        List<Metadata> children = new ArrayList<>();
        for (File file : files) {
            if (LocalDrive.isItem(file)) {
                children.add(new Metadata(file));
            }
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(LocalDrive.SUCCESS,
                new MetadataBuffer(query.apply(children))));
    }

    /** A folder of that title that is already there is used again. */
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        LocalDrive.checkConnected(client);
        File dir = childFile(changeSet);
        // Reuses an existing folder of that title, unlike the library, where Drive allows several
        // folders with one title and each call makes a new one.
        if (dir == null || !driveId.file().isDirectory() || !(dir.isDirectory() || dir.mkdir())) {
            return new PendingResult<>(new DriveFolderResult(LocalDrive.INTERNAL_ERROR, null));
        }
        return new PendingResult<>(new DriveFolderResult(LocalDrive.SUCCESS, new DriveFolder(DriveId.of(dir))));
    }

    /** A file of that title that is already there is replaced. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        LocalDrive.checkConnected(client);
        File file = childFile(changeSet);
        // Overwrites an existing file of that title, whereas the library would create a second
        // file with the same title.
        if (file == null || !driveId.file().isDirectory() || file.isDirectory()) {
            return new PendingResult<>(new DriveFileResult(LocalDrive.INTERNAL_ERROR, null));
        }
        try {
            Files.write(file.toPath(), contents != null ? contents.commit() : new byte[0]);
            LocalDrive.setMimeType(file, changeSet.mimeType);
        } catch (IOException e) {
            return new PendingResult<>(new DriveFileResult(LocalDrive.INTERNAL_ERROR, null));
        }
        return new PendingResult<>(new DriveFileResult(LocalDrive.SUCCESS, new DriveFile(DriveId.of(file))));
    }

    /** The new item's file, or null when the title can't name one. */
    private File childFile(MetadataChangeSet changeSet) {
        String title = changeSet.title;
        // Titles that can't name a local file fail here with INTERNAL_ERROR, though Drive titles
        // may contain a slash.
        if (title == null || title.isEmpty() || title.contains("/") || title.equals(".") || title.equals("..")
                || !LocalDrive.isItem(new File(title))) {
            return null;
        }
        return new File(driveId.file(), title);
    }

    public static final class DriveFolderResult implements Result {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    public static final class DriveFileResult implements Result {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
