// Stand-in for the Dropbox SDK v2.files.FileMetadata: a file entry and the revision of its content.
package com.dropbox.core.v2.files;

public class FileMetadata extends Metadata {
    private final String rev;

    FileMetadata(String pathLower, String pathDisplay, String rev) {
        super(pathLower, pathDisplay);
        this.rev = rev;
    }

    public String getRev() {
        return rev;
    }
}
