package com.valrorel.sdk.overseassdk.ui.fragment;

/**
 * Where the "consent given" flag is stored: SharedPreferences file NAME, boolean key IS_SHOW.
 * ProtocolView1 sets it when the player agrees; init skips the consent dialog once it is set.
 */
public class StartProtocolFragment extends BaseDialogFragment {
    public static final String NAME = "flow_start_protocol";
    public static final String IS_SHOW = "is_show";
}
