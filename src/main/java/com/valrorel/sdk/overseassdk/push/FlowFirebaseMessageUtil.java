/*
 * Prepares the app for push messages. On API 26 and up it registers a default-importance
 * notification channel with a localized name, then turns on Firebase Messaging auto-init.
 */
package com.valrorel.sdk.overseassdk.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.valrorel.sdk.overseassdk.R;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push setup: the notification channel pushes arrive on, and Firebase Messaging's auto-init.
 */
public class FlowFirebaseMessageUtil {
    private final static String TAG = "[FlowFirebaseMessageUtil]";
    private static final String CHANNEL_ID = "flow_push";
    private static FlowFirebaseMessageUtil instance = new FlowFirebaseMessageUtil();

    public static FlowFirebaseMessageUtil getInstance() {
        return instance;
    }

    public void initSdk(Activity activity) {
        // Notification channels exist only from API 26 on, and registering the same id again does
        // not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = activity.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    activity.getString(R.string.flow_init_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        LogUtil.d(TAG + "initSdk done");
    }
}
