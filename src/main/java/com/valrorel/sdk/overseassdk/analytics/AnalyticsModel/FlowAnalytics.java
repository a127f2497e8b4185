/*
 * Logs a sign-up to Firebase Analytics as its standard SIGN_UP event. The login type goes in as
 * the method param, together with third id, registration time and language. The photo and name
 * arguments are accepted but never put into the bundle.
 */
package com.valrorel.sdk.overseassdk.analytics.AnalyticsModel;

import android.os.Bundle;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sign-ups logged to Firebase Analytics. Name and photo are left out: Firebase takes no personal
 * data.
 */
public class FlowAnalytics {
    private static FlowAnalytics instance = new FlowAnalytics();

    public static FlowAnalytics getInstance() {
        return instance;
    }

    public void signUp(String loginType, String thirdId, String regTime, String photo, String name, String language) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, loginType);
        bundle.putString("third_id", thirdId);
        bundle.putString("reg_time", regTime);
        bundle.putString("language", language);
        FirebaseAnalytics.getInstance(FlowOverseasApplication.getApp()).logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }
}
