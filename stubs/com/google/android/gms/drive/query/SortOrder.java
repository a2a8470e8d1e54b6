// Stand-in for Google Drive (legacy API) query.SortOrder: the order of a query's result.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SortOrder {
    private final List<Comparator<Metadata>> keys;

    private SortOrder(List<Comparator<Metadata>> keys) {
        this.keys = keys;
    }

    int compare(Metadata x, Metadata y) {
        for (Comparator<Metadata> key : keys) {
            int c = key.compare(x, y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public static class Builder {
        private final List<Comparator<Metadata>> keys = new ArrayList<>();

        public Builder addSortAscending(SortableField field) {
            keys.add(field.order);
            return this;
        }

        public SortOrder build() {
            return new SortOrder(new ArrayList<>(keys));
        }
    }
}
