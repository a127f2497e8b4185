// Stand-in for Firebase Installations (com.google.firebase.installations), which can't be had here:
// the installation id (FID), made once per install and kept in SharedPreferences.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public synchronized Task<String> getId() {
        SharedPreferences sp = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.installations", Context.MODE_PRIVATE);
        String fid = sp.getString("fid", null);
        if (fid == null) {
            // Made and kept only on the device; the real SDK also registers the FID with the
            // Firebase Installations server.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            fid = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 22);
            sp.edit().putString("fid", fid).apply();
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(fid);
        return source.getTask();
    }
}
