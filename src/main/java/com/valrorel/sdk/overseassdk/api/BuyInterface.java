package com.valrorel.sdk.overseassdk.api;

import android.webkit.JavascriptInterface;

public class BuyInterface {

    public static final String INTERFACE_NAME = "android";

    private BuyApiInterface quitInterface;

    /**
     * Callable from page script. Calls are dropped until setQuitInterface supplies a receiver.
     */
    @JavascriptInterface
    public void sendCpData(String data) {
        if (quitInterface != null) {
            quitInterface.sendCpData(data);
        }
    }

    public void setQuitInterface(BuyApiInterface quitInterface) {
        this.quitInterface = quitInterface;
    }

    public interface BuyApiInterface {
        void sendCpData(String data);
    }
}
