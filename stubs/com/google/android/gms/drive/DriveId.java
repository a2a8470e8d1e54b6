// Stand-in for Google Drive (legacy API) DriveId: names one folder or file of the local Drive by its path.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * An id is the item's path, so it changes when the item is renamed or moved, unlike a Drive id,
 * which stays with the item.
 */
public class DriveId implements Parcelable {
    private static final String PREFIX = "DriveId:";

    /** Path relative to the Drive's root folder, "/"-separated; "" is the root. */
    final String path;

    DriveId(String path) {
        this.path = path;
    }

    static DriveId of(File file) {
        String root = LocalDrive.root().getAbsolutePath();
        String full = file.getAbsolutePath();
        return new DriveId(full.length() > root.length() ? full.substring(root.length() + 1).replace(File.separatorChar, '/') : "");
    }

    File file() {
        return path.isEmpty() ? LocalDrive.root() : new File(LocalDrive.root(), path);
    }

    public static DriveId decodeFromString(String encoded) {
        if (encoded == null || !encoded.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Invalid DriveId: " + encoded);
        }
        String path = new String(Base64.decode(encoded.substring(PREFIX.length()), Base64.URL_SAFE), StandardCharsets.UTF_8);
        for (String name : path.split("/")) {
            if (name.equals("..") || name.equals(".")) {
                throw new IllegalArgumentException("Invalid DriveId: " + encoded);
            }
        }
        return new DriveId(path);
    }

    public String encodeToString() {
        return PREFIX + Base64.encodeToString(path.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    @Override
    public String toString() {
        return encodeToString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
