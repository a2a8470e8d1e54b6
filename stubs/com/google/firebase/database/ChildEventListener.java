// Stand-in for Firebase Realtime Database ChildEventListener: changes to the children of one location
// (a = onChildAdded, b = onChildChanged, c = onChildMoved).
package com.google.firebase.database;

public interface ChildEventListener {
    /** onChildAdded */
    void a(DataSnapshot snapshot, String previousChildName);

    /** onChildChanged */
    void b(DataSnapshot snapshot, String previousChildName);

    /** onChildMoved */
    void c(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
