package com.valrorel.sdk.overseassdk.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Common base of the SDK's dialogs: shows even after the activity saved its state, and can keep
 * the back key from closing the dialog.
 */
public class BaseDialogFragment extends DialogFragment {
    private boolean backPressEnabled = true;

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    public void disableBackPress(boolean enabled) {
        this.backPressEnabled = enabled;
        setCancelable(enabled);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !backPressEnabled);
        return dialog;
    }
}
