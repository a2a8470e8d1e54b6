// Stand-in for Google sign-in GoogleSignInAccount: the signed-in account; details that were not asked for are null.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Only the id, ID token, email and display name exist here; Google sign-in's account also has a
 * photo URL and given and family names.
 */
public final class GoogleSignInAccount {
    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_NAME = "googleSignInAccount.displayName";

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    void writeTo(Intent data) {
        data.putExtra(EXTRA_ID, id);
        data.putExtra(EXTRA_ID_TOKEN, idToken);
        data.putExtra(EXTRA_EMAIL, email);
        data.putExtra(EXTRA_NAME, displayName);
    }

    static GoogleSignInAccount readFrom(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_NAME));
    }
}
