// Part of the Google Drive (legacy API) stand-in: the local folder that holds the Drive's folders and files,
// chosen by the system property dictbox.drive.dir (default: <java.io.tmpdir>/dictbox-drive). A Drive folder is a
// directory and a file is a regular file named by its title (titles are unique within a folder here); the MIME
// types given at creation are kept in a hidden list in each directory.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Properties;

final class LocalDrive {
    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    static final Status SUCCESS = new Status(Status.SUCCESS_CODE);
    /** DRIVE_RESOURCE_NOT_AVAILABLE */
    static final Status NOT_AVAILABLE = new Status(1502, "The resource is not available");
    static final Status INTERNAL_ERROR = new Status(8, "Internal error");
    private static final String MIME_LIST = ".drive-mime.properties";

    private LocalDrive() {
    }

    static File root() {
        File root = new File(System.getProperty("dictbox.drive.dir",
                new File(System.getProperty("java.io.tmpdir"), "dictbox-drive").getPath()));
        root.mkdirs();
        return root;
    }

    static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /** Hidden bookkeeping files are not Drive items. */
    static boolean isItem(File file) {
        return !file.getName().equals(MIME_LIST) && !file.getName().startsWith(".drive-");
    }

    static String mimeType(File file) {
        if (file.isDirectory()) {
            return FOLDER_MIME_TYPE;
        }
        String mime = readMimeList(file.getParentFile()).getProperty(file.getName());
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName(file.getName());
        }
        return mime != null ? mime : "application/octet-stream";
    }

    static void setMimeType(File file, String mimeType) throws IOException {
        Properties list = readMimeList(file.getParentFile());
        if (mimeType == null) {
            list.remove(file.getName());
        } else {
            list.setProperty(file.getName(), mimeType);
        }
        try (OutputStream out = new FileOutputStream(new File(file.getParentFile(), MIME_LIST))) {
            list.store(out, null);
        }
    }

    private static Properties readMimeList(File dir) {
        Properties list = new Properties();
        File file = new File(dir, MIME_LIST);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                list.load(in);
            } catch (IOException e) {
                // an unreadable list leaves the types to be guessed from the names
            }
        }
        return list;
    }
}
