package com.valrorel.sdk.overseassdk.commom;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.ibingniao.bnnative.BnFmdsz;

/**
 * Decodes the protocol's encoded text fields (backend "data" and "result" fields).
 */
public class FmdszUtils {
    private static final FmdszUtils instance = new FmdszUtils();

    public static FmdszUtils getFmdszUtils() {
        return instance;
    }

    /**
     * @return the plain text, "" when the text cannot be decoded
     */
    public String decode(String text) {
        return new BnFmdsz().textDecode(FlowOverseasApplication.getApp(), text);
    }
}
