// Stand-in for Google Drive (legacy API) MetadataBuffer: the entries a query found.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> entries;

    MetadataBuffer(List<Metadata> entries) {
        this.entries = new ArrayList<>(entries);
    }

    @Override
    public Iterator<Metadata> iterator() {
        return entries.iterator();
    }

    public void release() {
        entries.clear();
    }
}
