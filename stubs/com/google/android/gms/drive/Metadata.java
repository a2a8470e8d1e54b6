// Stand-in for Google Drive (legacy API) Metadata: what is known of one folder or file of the local Drive
// (c() = isEditable, g() = isFolder, h() = isTrashed; f() and e() in i).
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public final class Metadata extends i {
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

    @Override
    public String f() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public Date e() {
        return modifiedDate;
    }

    /** isEditable */
    public boolean c() {
        return editable;
    }

    /** isFolder */
    public boolean g() {
        return folder;
    }

    /** isTrashed: the local Drive has no trash, so nothing is trashed. */
    public boolean h() {
        return false;
    }
}
