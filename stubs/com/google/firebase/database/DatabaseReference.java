// Stand-in for Firebase Realtime Database DatabaseReference: one location of the in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DatabaseReference {
    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** pathString may hold several keys separated by "/". */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            for (char c : key.toCharArray()) {
                if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']') {
                    throw new IllegalArgumentException("Invalid Firebase Database path: " + pathString
                            + ". Paths must not contain '.', '#', '$', '[', or ']'");
                }
            }
            childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    public void setValue(Object value) {
        // Only maps, lists, numbers, strings, booleans and characters can be stored here; Firebase
        // also maps plain Java objects by their fields and getters.
        database.write(this, value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(this, value, listener);
    }

    public void removeValue(CompletionListener listener) {
        database.write(this, null, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(this, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(this, listener);
    }

    @Override
    public String toString() {
        // Starts with local: here, where Firebase gives the database URL.
        StringBuilder sb = new StringBuilder("local:/");
        for (String key : path) {
            sb.append('/').append(key);
        }
        return sb.toString();
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
