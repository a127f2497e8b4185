/*
 * Builds the first-run consent dialog. The two links each open a UserProtocolDialogFragment on
 * top, with its own type string. The agree button stores consent in shared preferences, dismisses
 * the dialog and answers the callback from setCallBack. No path here answers 0.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrorel.sdk.overseassdk.R;
import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.SpUtil;

import org.json.JSONObject;

/**
 * The consent dialog of the first run: links to the user terms and the privacy text, and an agree
 * button that stores the StartProtocolFragment flag and calls back so init goes on.
 */
public class ProtocolView1 extends BaseDialogFragment {
    private final static String TAG = "[ProtocolView1]";
    /**
     * Only written to the log; nothing in the layout depends on it.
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
        View view = inflater.inflate(R.layout.flow_protocol, container, false);
        view.findViewById(R.id.flow_protocol_user).setOnClickListener(v -> showText("agreement"));
        // The terms link passes "agreement" and the privacy link an empty type;
        // UserProtocolDialogFragment decides what each one shows.
        view.findViewById(R.id.flow_protocol_privacy).setOnClickListener(v -> showText(""));
        view.findViewById(R.id.flow_protocol_agree).setOnClickListener(v -> agree());
        return view;
    }

    private void showText(String type) {
        UserProtocolDialogFragment fragment = new UserProtocolDialogFragment();
        fragment.setType(type);
        fragment.showAllowingStateLoss(getFragmentManager(), "");
    }

    private void agree() {
        LogUtil.d(TAG + "agree");
        // The flag is saved before the callback runs, so it is stored even if the callback throws;
        // the preference name and key come from StartProtocolFragment.
        SpUtil.getInstance().saveBoolean(getActivity(), StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW, true);
        dismissAllowingStateLoss();
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 1);
            json.put("msg", "agree");
            // The answer is {"ret":1,"msg":"agree"}, and an exception from the callback is printed
            // rather than passed on.
            callBack.onFinished(1, json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
