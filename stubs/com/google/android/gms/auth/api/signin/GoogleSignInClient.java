// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): makes the sign-in Intent
// (the app starts it for result; the sign-in screen answers with the account it offered) and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        // The account comes as its ID token, given only when asked for.
        if (options.serverClientId != null) {
            try {
                JSONObject payload = new JSONObject().put("sub", GoogleSignIn.accountId).put("aud", options.serverClientId)
                        .put("name", GoogleSignIn.accountName).put("email", options.email ? GoogleSignIn.accountEmail : null);
                intent.putExtra("idToken", "e30." + Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".sig");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /** Nothing is kept between sign-ins here, so signing out only completes. */
    public Task<Void> signOut() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
