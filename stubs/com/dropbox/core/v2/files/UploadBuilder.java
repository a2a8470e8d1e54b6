// Stand-in for the Dropbox SDK v2.files.UploadBuilder: one upload, its write mode and its content.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.IOException;
import java.io.InputStream;

public class UploadBuilder {
    private final DbxUserFilesRequests files;
    private final String path;
    private WriteMode mode;

    UploadBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        this.mode = mode;
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        return files.upload(path, mode == WriteMode.OVERWRITE, in);
    }
}
