// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which can't be had here: keeps
// the user id that crash reports are tagged with.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
        Log.d("FirebaseCrashlytics", "crash reports tagged with user " + userId);
    }
}
