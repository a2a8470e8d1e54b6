// Stand-in for Firebase Realtime Database ValueEventListener: the value at one location.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
