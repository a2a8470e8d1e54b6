// Stand-in for Google Drive (legacy API) query.Query: the filters (all must match) and order of a search.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Here apply filters and sorts a given list in memory, whereas in the Drive API a query is passed
 * to Google Play services, which runs it.
 */
public final class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    /** The entries that pass every filter, in the query's order. */
    public List<Metadata> apply(List<Metadata> entries) {
        List<Metadata> result = new ArrayList<>();
        for (Metadata entry : entries) {
            boolean matches = true;
            for (Filter filter : filters) {
                matches &= filter.matches(entry);
            }
            if (matches) {
                result.add(entry);
            }
        }
        if (sortOrder != null) {
            Collections.sort(result, new Comparator<Metadata>() {
                @Override
                public int compare(Metadata x, Metadata y) {
                    return sortOrder.compare(x, y);
                }
            });
        }
        return result;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(filters), sortOrder);
        }
    }
}
