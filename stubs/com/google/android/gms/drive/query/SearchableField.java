// Stand-in for Google Drive (legacy API) query.SearchableField: a metadata field a query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField {
    public static final SearchableField TITLE = new SearchableField() {
        @Override
        Object valueOf(Metadata metadata) {
            return metadata.getTitle();
        }
    };
    public static final SearchableField MIME_TYPE = new SearchableField() {
        @Override
        Object valueOf(Metadata metadata) {
            return metadata.getMimeType();
        }
    };

    abstract Object valueOf(Metadata metadata);
}
