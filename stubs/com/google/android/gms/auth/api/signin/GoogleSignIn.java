// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the account the sign-in
// screen signs in as (a test's own setSignInAccount call chooses it; default a fixed account), and
// reading the sign-in screen's result Intent (no account in it = the user closed the screen).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {
    static String accountId = "108000000000000000001";
    static String accountEmail = "player1@gmail.com";
    static String accountName = "Player One";

    public static void setSignInAccount(String id, String email, String displayName) {
        accountId = id;
        accountEmail = email;
        accountName = displayName;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        if (data == null || data.getStringExtra("idToken") == null) {
            source.setException(new ApiException(12501, "sign in cancelled"));
        } else {
            source.setResult(new GoogleSignInAccount(data.getStringExtra("idToken")));
        }
        return source.getTask();
    }
}
