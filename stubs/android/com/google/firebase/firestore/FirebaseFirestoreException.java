// A stand-in for Cloud Firestore's FirebaseFirestoreException, written from the project's callers (the in-memory store never fails).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
