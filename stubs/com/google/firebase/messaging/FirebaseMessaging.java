// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which can't be had here: the
// device's push token, made once per install and kept in SharedPreferences with the auto-init flag.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final SharedPreferences sp;

    private FirebaseMessaging(Context context) {
        sp = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        String token = sp.getString("token", null);
        if (token == null) {
            // Made locally from two random UUIDs, whereas the real token is issued by the FCM
            // server.
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }

    public void setAutoInitEnabled(boolean enable) {
        sp.edit().putBoolean("auto_init", enable).apply();
    }
}
