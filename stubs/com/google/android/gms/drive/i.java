// Stand-in for Google Drive (legacy API) Metadata, as the adapter names it (obfuscated i): f() = getTitle,
// e() = getModifiedDate.
package com.google.android.gms.drive;

import java.util.Date;

public abstract class i {
    /** getTitle */
    public abstract String f();

    /** getModifiedDate */
    public abstract Date e();
}
