// Stand-in for the Dropbox SDK v2.files.Metadata: a file or folder entry with its lower-case and display paths.
package com.dropbox.core.v2.files;

public class Metadata {
    final String pathLower;
    final String pathDisplay;

    Metadata(String pathLower, String pathDisplay) {
        this.pathLower = pathLower;
        this.pathDisplay = pathDisplay;
    }

    public String getPathLower() {
        return pathLower;
    }

    public String getPathDisplay() {
        return pathDisplay;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + pathDisplay + "}";
    }
}
