package com.valrorel.sdk.overseassdk.netword;

import com.valrorel.sdk.overseassdk.commom.MyCommon;

/**
 * Where the SDK's backend is: requests go to urlPrefix + urlHost + path. Both come from the
 * channel settings SDK_URL_PREFIX and SDK_HOST.
 */
public class SdkUrlApi {
    public static String urlPrefix = MyCommon.getChannelXml(null, "SDK_URL_PREFIX");
    public static String urlHost = MyCommon.getChannelXml(null, "SDK_HOST");

    public static final String WHITE_DEVICE = "/sdk/api/device/white";
    public static final String USER_INFO = "/sdk/api/user/info";
    public static final String TOKEN_LOGIN = "/sdk/api/user/token_login";
    public static final String FINISH_ORDER = "/sdk/api/order/finish";
    public static final String CREATE_ORDER = "/sdk/api/order/create";
    public static final String SAVE_ROLE_DATA = "/sdk/api/storage/save";
    public static final String LOAD_ROLE_DATA = "/sdk/api/storage/load";
    public static final String UPLOAD_EVENTS = "/sdk/api/event/upload";
}
