// Stand-in for Firebase Authentication (com.google.firebase.auth): a refused sign-in or link.
package com.google.firebase.auth;

public class FirebaseAuthException extends RuntimeException {
    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(errorCode + ": " + detailMessage);
    }
}
