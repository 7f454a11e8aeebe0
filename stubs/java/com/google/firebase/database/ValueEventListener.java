// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which no registry
// here serves: told of each value read at a reference, or of a failed read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
