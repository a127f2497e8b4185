/*
 * Builds the login dialog from the comma-separated login types that SwitchAccountManager reports,
 * showing or hiding one button per type. A tap dismisses the dialog and hands the button's type
 * code and the callback from setCallBack to LoginManager.login.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrorel.sdk.overseassdk.R;
import com.valrorel.sdk.overseassdk.api.FlowLoginCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.login.manager.LoginManager;
import com.valrorel.sdk.overseassdk.login.manager.SwitchAccountManager;

/**
 * The login dialog: a button per login type in use (gp, fb, guest); the chosen one goes on
 * through LoginManager.login, whose result reaches the callback.
 */
public class CustomLogin extends BaseDialogFragment {
    private final static String TAG = "[CustomLogin]";
    private FlowLoginCallback callBack;

    public void setCallBack(FlowLoginCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flow_custom_login, container, false);
        // The commas around the list, with spaces removed, make each check match a whole entry.
        // For example, " gp, guest" becomes ",gp,guest,", which contains ",gp," and ",guest," but
        // not ",fb,", and an entry "gpx" never matches ",gp,".
        String types = "," + SwitchAccountManager.getInstance().getLoginTypes().replace(" ", "") + ",";
        LogUtil.d(TAG + "onCreateView types:" + types);
        bind(view.findViewById(R.id.flow_login_gp), types.contains(",gp,"), "2");
        bind(view.findViewById(R.id.flow_login_fb), types.contains(",fb,"), "3");
        bind(view.findViewById(R.id.flow_login_guest), types.contains(",guest,"), "4");
        return view;
    }

    private void bind(View button, boolean inUse, final String loginType) {
        button.setVisibility(inUse ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            // The activity is read before the dismissal so that LoginManager still receives the
            // one the dialog was shown over.
            Activity activity = getActivity();
            dismissAllowingStateLoss();
            LoginManager.getInstance().login(activity, loginType, callBack);
        });
    }
}
