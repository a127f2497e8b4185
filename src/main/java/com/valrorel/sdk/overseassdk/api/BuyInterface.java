/*
 * Exposes sendCpData to JavaScript in a WebView and passes each string it receives to the listener
 * given to setQuitInterface; strings that arrive before a listener is set are dropped.
 */
package com.valrorel.sdk.overseassdk.api;

import android.webkit.JavascriptInterface;

public class BuyInterface {

    public static final String INTERFACE_NAME = "android";

    private BuyApiInterface buyApiInterface;

    @JavascriptInterface
    public void sendCpData(String data) {
        if (buyApiInterface != null) {
            buyApiInterface.sendCpData(data);
        }
    }

    public void setQuitInterface(BuyApiInterface buyApiInterface) {
        this.buyApiInterface = buyApiInterface;
    }

    public interface BuyApiInterface {
        void sendCpData(String data);
    }
}
