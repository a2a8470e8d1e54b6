// Stand-in for the Dropbox SDK v2.files.FolderMetadata: a folder entry.
package com.dropbox.core.v2.files;

public class FolderMetadata extends Metadata {
    FolderMetadata(String pathLower, String pathDisplay) {
        super(pathLower, pathDisplay);
    }
}
