// Stand-in for Firebase's core (com.google.firebase.FirebaseApp), which can't be had here: the app's one
// Firebase handle, made from the application context and the options the app's resources carry.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Returns null when the app's resources hold no Firebase options, as the real one does.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            FirebaseOptions options = FirebaseOptions.fromResource(context);
            if (options == null) {
                return null;
            }
            instance = new FirebaseApp(context.getApplicationContext(), options);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
