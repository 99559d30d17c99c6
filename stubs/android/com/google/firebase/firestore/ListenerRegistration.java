// A stand-in for Cloud Firestore's ListenerRegistration, written from the project's callers.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
