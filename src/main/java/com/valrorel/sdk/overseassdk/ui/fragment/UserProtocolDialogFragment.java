/*
 * The caller picks the text with setType before showing the dialog. Title and body come from the
 * same check, so they always match, and closing only dismisses without notifying anyone.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.R;

/**
 * Shows the user terms (type "agreement") or the privacy text (any other type) with a close button.
 */
public class UserProtocolDialogFragment extends BaseDialogFragment {
    private String type = "";

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flow_user_protocol, container, false);
        // An unset (empty) or null type fails this check and shows the privacy text, as any other
        // value does; putting the literal first means equals never throws on null.
        boolean userTerms = "agreement".equals(type);
        ((TextView) view.findViewById(R.id.flow_user_protocol_title)).setText(userTerms ? R.string.flow_init_user_terms : R.string.flow_init_privacy_policy);
        ((TextView) view.findViewById(R.id.flow_user_protocol_text)).setText(userTerms ? R.string.flow_init_user_terms_text : R.string.flow_init_privacy_text);
        view.findViewById(R.id.flow_user_protocol_close).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
