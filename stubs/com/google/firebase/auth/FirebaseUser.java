// Stand-in for Firebase Auth FirebaseUser: the signed-in Firebase user (d() = getUid).
package com.google.firebase.auth;

public final class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    /** getUid */
    public String d() {
        return uid;
    }
}
