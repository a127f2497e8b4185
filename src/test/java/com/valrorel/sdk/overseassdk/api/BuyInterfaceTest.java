package com.valrorel.sdk.overseassdk.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Page script data reaches the receiver set by setQuitInterface, and only once one is set. */
public class BuyInterfaceTest {
    @Test
    public void sendCpDataReachesTheReceiverOnceSet() {
        BuyInterface buyInterface = new BuyInterface();
        List<String> received = new ArrayList<>();
        buyInterface.sendCpData("dropped");
        buyInterface.setQuitInterface(received::add);
        buyInterface.sendCpData("{\"role\":\"r1\"}");
        assertEquals(List.of("{\"role\":\"r1\"}"), received);
    }
}
