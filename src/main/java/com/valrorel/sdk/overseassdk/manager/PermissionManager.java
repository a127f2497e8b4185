/*
 * Finds which runtime permissions the app lacks, asks the system for them through the activity,
 * and answers a FlowSdkCallback with JSON. onRequestRunPermission either answers at once or parks
 * the callback in pendingCallback until the activity forwards its result to
 * onRequestPermissionsResult. getDangerousPermissions supplies the list when the caller gives
 * none, and every answer passes through finish.
 */
package com.valrorel.sdk.overseassdk.manager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.valrorel.sdk.overseassdk.api.FlowSdkCallback;
import com.valrorel.sdk.overseassdk.commom.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks Android for runtime permissions and answers 1 when all are granted, 0 when one is refused.
 * One request is pending at a time; onRequestPermissionsResult finishes it.
 */
public class PermissionManager {
    private final static String TAG = "[PermissionManager]";
    /**
     * Tags the request sent by onRequestRunPermission, so onRequestPermissionsResult can ignore
     * results that carry any other code.
     */
    private static final int REQUEST_CODE = 0x464c;
    private static PermissionManager instance = new PermissionManager();
    /**
     * Set only while a system request is outstanding and cleared when its result arrives; a second
     * request made before then replaces it.
     */
    private FlowSdkCallback pendingCallback;

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * A null list asks for the dangerous permissions the app's manifest declares.
     */
    public void onRequestRunPermission(Activity activity, List<String> permList, FlowSdkCallback callback) {
        List<String> wanted = permList != null ? permList : getDangerousPermissions(activity);
        List<String> missing = new ArrayList<>();
        // Below API 23 missing stays empty, so the method answers 1 without reaching
        // requestPermissions, which needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : wanted) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        LogUtil.d(TAG + "onRequestRunPermission wanted:" + wanted + ",missing:" + missing);
        if (missing.isEmpty()) {
            finish(callback, 1, "");
            return;
        }
        // Stored before the request because the result arrives later through
        // onRequestPermissionsResult.
        pendingCallback = callback;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        FlowSdkCallback callback = pendingCallback;
        // Cleared before answering, so a repeated result for the same request finds nothing and
        // returns.
        pendingCallback = null;
        // An empty result means the request was interrupted, which counts as refused.
        String refused = grantResults.length == 0 ? "" : null;
        // The loop stops at the first refusal: permissions [CAMERA, RECORD_AUDIO] with grants
        // [GRANTED, DENIED] leave refused as RECORD_AUDIO, and the answer is 0.
        for (int i = 0; i < grantResults.length && refused == null; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused = permissions[i];
            }
        }
        finish(callback, refused == null ? 1 : 0, refused);
    }

    /**
     * Success gives {"ret":1,"msg":"success"} and refusal gives {"ret":0,"msg":"permission
     * denied","permission":name}; an exception from the callback is printed here instead of
     * reaching the caller.
     */
    private void finish(FlowSdkCallback callback, int state, String refused) {
        try {
            JSONObject json = new JSONObject();
            json.put("ret", state);
            json.put("msg", state == 1 ? "success" : "permission denied");
            if (state == 0) {
                json.put("permission", refused);
            }
            callback.onFinished(state, json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Permissions the system does not know are left out, since they cannot be asked for.
     */
    private List<String> getDangerousPermissions(Activity activity) {
        List<String> list = new ArrayList<>();
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return list;
            }
            for (String permission : info.requestedPermissions) {
                try {
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                    // The mask keeps only the base protection level, so a dangerous permission
                    // that also carries flag bits still matches.
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                        list.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtil.d(TAG + "unknown permission:" + permission);
                }
            }
        } catch (Throwable e) {
            // A failure here returns what was collected so far, possibly an empty list, and an
            // empty list makes the request answer 1 at once.
            LogUtil.e(TAG + "getDangerousPermissions", e);
        }
        return list;
    }
}
