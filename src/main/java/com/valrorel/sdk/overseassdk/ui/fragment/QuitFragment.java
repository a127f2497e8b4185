/*
 * Before the dialog is shown, the caller sets the callback and, if wanted, a view type. Each
 * button closes the dialog, then passes its code to the callback twice: as the first argument and
 * as "ret" in a JSON object that also carries a short message.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrorel.sdk.overseassdk.R;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;

import org.json.JSONObject;

/**
 * Asks whether to quit: confirm calls back 1 ("exit"), cancel calls back 0 ("cancel").
 */
public class QuitFragment extends BaseDialogFragment {
    private final static String TAG = "[QuitFragment]";
    /**
     * Only written to the log when the view is built; the layout does not depend on it.
     */
    private String viewType = "";
    private FlowSdkCallback callBack;

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setCallBack(FlowSdkCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG + "onCreateView viewType:" + viewType);
        View view = inflater.inflate(R.layout.flow_quit, container, false);
        view.findViewById(R.id.flow_quit_confirm).setOnClickListener(v -> answer(1, "exit"));
        view.findViewById(R.id.flow_quit_cancel).setOnClickListener(v -> answer(0, "cancel"));
        return view;
    }

    private void answer(int state, String msg) {
        // Because state loss is allowed, a click that arrives after the activity has saved its
        // state still closes the dialog instead of throwing.
        dismissAllowingStateLoss();
        // Anything thrown while building the JSON or inside the callback is caught and only
        // printed, including when no callback was set, so a click never lets an exception escape.
        try {
            JSONObject json = new JSONObject();
            json.put("ret", state);
            json.put("msg", msg);
            callBack.onFinished(state, json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
