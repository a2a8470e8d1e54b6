// Stand-in for Google Drive (legacy API) query.SortableField: a metadata field results can be ordered by.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public final class SortableField {
    public static final SortableField TITLE = new SortableField(new Comparator<Metadata>() {
        @Override
        public int compare(Metadata x, Metadata y) {
            return x.getTitle().compareToIgnoreCase(y.getTitle());
        }
    });

    final Comparator<Metadata> order;

    private SortableField(Comparator<Metadata> order) {
        this.order = order;
    }
}
