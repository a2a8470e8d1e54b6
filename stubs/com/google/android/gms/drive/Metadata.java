// Stand-in for Google Drive (legacy API) Metadata: what is known of one folder or file of the local Drive.
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public final class Metadata {
    private final DriveId driveId;
    private final String title;
    private final String mimeType;
    private final boolean folder;
    private final boolean editable;
    private final Date modifiedDate;

    Metadata(File file) {
        this.driveId = DriveId.of(file);
        this.title = file.getName();
        this.mimeType = LocalDrive.mimeType(file);
        this.folder = file.isDirectory();
        this.editable = file.canWrite();
        this.modifiedDate = new Date(file.lastModified());
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isFolder() {
        return folder;
    }

    /** The local Drive has no trash, so nothing is trashed. */
    public boolean isTrashed() {
        return false;
    }
}
