/*
 * Base holder for the state shared by every ad kind; the interstitial, rewarded and view ad
 * classes inherit these fields and add their own. It only keeps what callers set, checking and
 * deriving nothing.
 */
package com.valrorel.sdk.overseassdk.entity;

import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;

/**
 * What every ad entry keeps: its load id, load state, page name, last error text and the caller's
 * callback.
 */
public class FlowApplovinAdEntity {
    private String id;
    /**
     * An int code set by the code that loads ads; it is 0 until set.
     */
    private int state;
    private String pname;
    private String msg;
    private FlowSdkCallback callback;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public FlowSdkCallback getCallback() {
        return callback;
    }

    public void setCallback(FlowSdkCallback callback) {
        this.callback = callback;
    }
}
