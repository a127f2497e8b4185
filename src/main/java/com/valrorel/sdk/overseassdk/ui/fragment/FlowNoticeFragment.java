/*
 * Displays a notice dialog from the Bundle given through setBundleInfo. The "content" string fills
 * the text view, and "is_force_notice" decides whether the close button is shown.
 */
package com.valrorel.sdk.overseassdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrorel.sdk.overseassdk.R;

/**
 * The backend's notice ("content"). A forced notice ("is_force_notice" 1) has no close button,
 * so it stays in front of the game.
 */
public class FlowNoticeFragment extends BaseDialogFragment {
    /**
     * Starts as an empty Bundle, so a dialog shown without setBundleInfo has empty text and a
     * working close button.
     */
    private Bundle bundleInfo = new Bundle();

    public void setBundleInfo(Bundle bundle) {
        this.bundleInfo = bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flow_notice, container, false);
        ((TextView) view.findViewById(R.id.flow_notice_content)).setText(bundleInfo.getString("content", ""));
        View close = view.findViewById(R.id.flow_notice_close);
        // getInt returns 0 for a missing key, so the notice stays closable unless the flag is
        // exactly 1.
        if (bundleInfo.getInt("is_force_notice") == 1) {
            close.setVisibility(View.GONE);
        } else {
            close.setOnClickListener(v -> dismissAllowingStateLoss());
        }
        return view;
    }
}
