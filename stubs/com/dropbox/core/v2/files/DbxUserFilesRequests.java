// Stand-in for the Dropbox SDK v2.files.DbxUserFilesRequests: upload, list and download, on the files kept in the
// account's local folder. Paths are matched without regard to case, as Dropbox does.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxRawClientV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * listFolder returns every entry of a folder at once, sorted by name, whereas the SDK can split a
 * listing into pages that are fetched with listFolderContinue.
 */
public class DbxUserFilesRequests {
    private final DbxRawClientV2 client;

    public DbxUserFilesRequests(DbxRawClientV2 client) {
        this.client = client;
    }

    public UploadBuilder uploadBuilder(String path) {
        checkPath(path, false);
        return new UploadBuilder(this, path);
    }

    FileMetadata upload(String path, boolean overwrite, InputStream in) throws DbxException, IOException {
        Entry target = resolve(path);
        if (target.file.isDirectory()) {
            throw new DbxException("path/conflict/folder/");
        }
        // A flag stands in for the SDK's WriteMode: false fails on an existing file, as the SDK's
        // default add mode does when autorename is off.
        if (target.file.exists() && !overwrite) {
            throw new DbxException("path/conflict/file/");
        }
        File parent = target.file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new DbxException("path/conflict/file_ancestor/");
        }
        File part = new File(parent, "." + target.file.getName() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        if (!part.renameTo(target.file)) {
            part.delete();
            throw new IOException("Can't write " + target.file);
        }
        return fileMetadata(target);
    }

    public ListFolderResult listFolder(String path) throws DbxException {
        checkPath(path, true);
        Entry folder = resolve(path);
        if (!folder.file.exists()) {
            throw new DbxException("path/not_found/");
        }
        if (!folder.file.isDirectory()) {
            throw new DbxException("path/not_folder/");
        }
        File[] children = folder.file.listFiles();
        Arrays.sort(children);
        List<Metadata> entries = new ArrayList<>();
        for (File child : children) {
            // Hides any file named like an upload in progress (".name.part"), which Dropbox would
            // list like any other file.
            if (child.getName().startsWith(".") && child.getName().endsWith(".part")) {
                continue;
            }
            Entry entry = new Entry(child, folder.pathDisplay + "/" + child.getName());
            if (child.isDirectory()) {
                entries.add(new FolderMetadata(entry.pathDisplay.toLowerCase(), entry.pathDisplay));
            } else {
                entries.add(fileMetadata(entry));
            }
        }
        return new ListFolderResult(entries);
    }

    /** rev null means the latest revision; only the latest one is kept here. */
    public DbxDownloader<FileMetadata> download(String path, String rev) throws DbxException {
        checkPath(path, false);
        Entry target = resolve(path);
        if (!target.file.isFile()) {
            throw new DbxException("path/not_found/");
        }
        FileMetadata metadata = fileMetadata(target);
        if (rev != null && !rev.equals(metadata.getRev())) {
            throw new DbxException("path/not_found/ (no revision " + rev + ")");
        }
        try {
            return new DbxDownloader<>(metadata, new FileInputStream(target.file));
        } catch (IOException e) {
            throw new DbxException("Can't read " + path, e);
        }
    }

    private static void checkPath(String path, boolean rootAllowed) {
        if (path == null || !(path.startsWith("/") || (rootAllowed && path.isEmpty()))) {
            throw new IllegalArgumentException("String 'path' does not match pattern: " + path);
        }
    }

    /** Finds the local file for a Dropbox path, keeping the case of the names that already exist. */
    private Entry resolve(String path) throws DbxException {
        File file = client.root();
        StringBuilder display = new StringBuilder();
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            if (name.equals(".") || name.equals("..")) {
                throw new DbxException("path/malformed_path/");
            }
            String actual = name;
            String[] existing = file.isDirectory() ? file.list() : null;
            if (existing != null) {
                for (String candidate : existing) {
                    if (candidate.equalsIgnoreCase(name)) {
                        actual = candidate;
                        break;
                    }
                }
            }
            file = new File(file, actual);
            display.append('/').append(actual);
        }
        return new Entry(file, display.toString());
    }

    /** The revision is taken from the content, so it changes whenever the content does. */
    private static FileMetadata fileMetadata(Entry entry) throws DbxException {
        try (InputStream in = new FileInputStream(entry.file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder rev = new StringBuilder();
            for (byte b : Arrays.copyOf(digest.digest(), 9)) {
                rev.append(String.format("%02x", b));
            }
            return new FileMetadata(entry.pathDisplay.toLowerCase(), entry.pathDisplay, rev.toString());
        } catch (Exception e) {
            throw new DbxException("Can't read " + entry.pathDisplay, e);
        }
    }

    private static final class Entry {
        final File file;
        final String pathDisplay;

        Entry(File file, String pathDisplay) {
            this.file = file;
            this.pathDisplay = pathDisplay;
        }
    }
}
