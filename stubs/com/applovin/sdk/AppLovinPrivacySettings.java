// Stand-in for AppLovin's privacy settings (com.applovin.sdk.AppLovinPrivacySettings): the user's
// consent is kept on the device, as the real SDK keeps it.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE).edit()
                .putBoolean("has_user_consent", hasUserConsent).apply();
    }
}
