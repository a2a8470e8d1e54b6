// Stand-in for Google Drive (legacy API) query.SearchableField: a metadata field a query can test (a = TITLE).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField {
    public static final SearchableField TITLE = new SearchableField() {
        @Override
        Object valueOf(Metadata metadata) {
            return metadata.f();
        }
    };
    public static final SearchableField a = TITLE;
    public static final SearchableField MIME_TYPE = new SearchableField() {
        @Override
        Object valueOf(Metadata metadata) {
            return metadata.getMimeType();
        }
    };

    abstract Object valueOf(Metadata metadata);
}
