package com.valrorel.sdk.overseassdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrorel.sdk.overseassdk.R;

/**
 * Shown when the backend's login data fails the check: the login cannot go on, and the only
 * button closes the game's activity.
 */
public class LoginExceptionSupportFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flow_login_exception, container, false);
        view.findViewById(R.id.flow_login_exception_exit).setOnClickListener(v -> {
            Activity activity = getActivity();
            dismissAllowingStateLoss();
            if (activity != null) {
                activity.finish();
            }
        });
        return view;
    }
}
