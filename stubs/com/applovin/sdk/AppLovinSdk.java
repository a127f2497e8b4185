// Stand-in for AppLovin's SDK entry point (com.applovin.sdk.AppLovinSdk): one instance per app,
// initialization answered on the main thread with the device's configuration.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final Context context;
    private String mediationProvider;
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.initialized = true;
                // The real SDK learns the country from its server; here it is the device's locale.
                String country = sdk.context.getResources().getConfiguration().getLocales().get(0).getCountry();
                android.util.Log.d("AppLovinSdk", "initialized, mediation provider " + sdk.mediationProvider);
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration(country));
                }
            }
        });
    }
}
