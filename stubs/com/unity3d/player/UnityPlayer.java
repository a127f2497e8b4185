// Stand-in for Unity's player (com.unity3d.player.UnityPlayer): the current activity, and
// UnitySendMessage, which prints each message on one line and keeps it in order for readers.
package com.unity3d.player;

import android.app.Activity;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Every message sent so far, as "object|method|message"; readers may take them out.
     */
    public static final ConcurrentLinkedQueue<String> sent = new ConcurrentLinkedQueue<>();

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + "." + method + " " + message);
        sent.add(object + "|" + method + "|" + message);
    }
}
