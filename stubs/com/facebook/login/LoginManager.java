// Stand-in for the Facebook SDK (com.facebook.login): starts the Facebook login screen for result
// (request code 64206) offering a fixed account; the screen's result (RESULT_OK with the token, an
// "error", or cancelled) reaches the FacebookCallback through the app's CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final LoginManager instance = new LoginManager();
    private static final String accountId = "10000000000001";
    private static final String accountName = "Fb Player";

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
                AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
                // This profile carries no user data, unlike the real SDK's current profile, which
                // holds the user's id and name.
                Profile.setCurrentProfile(new Profile());
                callback.onSuccess(new LoginResult(token));
            } else if (data != null && data.getStringExtra("error") != null) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    /**
     * The permissions are ignored and the same fixed account always logs in; the real SDK requests
     * the given permissions for whoever logs in.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("user_id", accountId);
        try {
            JSONObject payload = new JSONObject().put("sub", accountId).put("name", accountName);
            intent.putExtra("access_token", "e30." + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".sig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /**
     * Only the profile is cleared; the real logOut also clears the current access token.
     */
    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
