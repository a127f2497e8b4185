package com.valrorel.sdk.overseassdk.commom;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id the SDK reports: Android id when there is one, else a random id; kept for the
 * install so it stays the same.
 */
public class DeviceInfoModel {
    private static final DeviceInfoModel instance = new DeviceInfoModel();

    public static DeviceInfoModel getInstance() {
        return instance;
    }

    public synchronized String getDeviceID(Context context) {
        String id = SpUtil.getInstance().getSpData(context, "device_id", "device_id");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            SpUtil.getInstance().saveSp(context, "device_id", "device_id", id);
        }
        return id;
    }
}
