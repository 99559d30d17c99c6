// A stand-in for Firebase's InstanceIdResult, written from the project's callers.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
