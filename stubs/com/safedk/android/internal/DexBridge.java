// Stand-in for SafeDK's app hook (com.safedk.android.internal.DexBridge): SafeDK watches the app
// from here; without SafeDK it only notes the call.
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Log.d("SafeDK", "appClassOnCreateBefore " + application.getPackageName());
    }
}
