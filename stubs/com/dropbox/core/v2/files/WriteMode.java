// Stand-in for the Dropbox SDK v2.files.WriteMode: what an upload does when the file exists (without a mode the
// upload fails with a conflict).
package com.dropbox.core.v2.files;

public final class WriteMode {
    public static final WriteMode OVERWRITE = new WriteMode();

    private WriteMode() {
    }
}
