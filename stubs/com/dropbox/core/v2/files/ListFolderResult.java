// Stand-in for the Dropbox SDK v2.files.ListFolderResult: the entries of one folder.
package com.dropbox.core.v2.files;

import java.util.Collections;
import java.util.List;

public class ListFolderResult {
    private final List<Metadata> entries;

    ListFolderResult(List<Metadata> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    public List<Metadata> getEntries() {
        return entries;
    }
}
