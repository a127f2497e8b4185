// Stand-in for Firebase Authentication (com.google.firebase.auth): keeps its users in memory
// (one process = one Firebase project), signs in anonymously, with a provider credential or with
// a custom token ("e30." + base64url({"uid": uid}) + ".sig", as the backend stand-in issues),
// links provider identities, and tells state listeners (on the main looper) when the user changes.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seeded with 1, so the same uids come out on every run, whereas real uids are made by the
     * Firebase server.
     */
    private final Random uidRandom = new Random(1);
    private final Map<String, FirebaseUser> users = new HashMap<>();
    /** "<provider>:<account id>" to the uid of the user that identity belongs to. */
    private final Map<String, String> identities = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /**
     * Unlike the real getInstance, this works before any FirebaseApp is initialized; the real one
     * throws IllegalStateException then.
     */
    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        handler.post(() -> listener.onAuthStateChanged(this));
    }

    /**
     * Always makes a new user, whereas the real call hands back the current user when that one is
     * already anonymous.
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        return signedIn(newUser(null), "anonymous");
    }

    /**
     * No server checks the token and its signature is ignored; the task is already complete on
     * return, unlike the real, asynchronous one.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject p = credential.payload();
        if (p == null || p.optString("sub").isEmpty()) {
            return failed(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed."));
        }
        String key = credential.getProvider() + ":" + p.optString("sub");
        String uid = identities.get(key);
        FirebaseUser user = uid == null ? null : users.get(uid);
        if (user == null) {
            user = newUser(null);
            user.addProvider(credential.getProvider(), p, true);
            identities.put(key, user.getUid());
        }
        return signedIn(user, credential.getProvider());
    }

    /**
     * Only the token's middle segment is decoded and its signature goes unchecked; the real SDK
     * has the server verify it.
     */
    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        JSONObject p = readToken(token);
        if (p == null || p.optString("uid").isEmpty()) {
            return failed(new FirebaseAuthException("ERROR_INVALID_CUSTOM_TOKEN", "The custom token format is incorrect."));
        }
        FirebaseUser user = users.get(p.optString("uid"));
        if (user == null) {
            user = newUser(p.optString("uid"));
        }
        return signedIn(user, "custom");
    }

    public synchronized void signOut() {
        if (currentUser != null) {
            currentUser = null;
            handler.post(this::notifyListeners);
        }
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        JSONObject p = credential.payload();
        if (p == null || p.optString("sub").isEmpty()) {
            return failed(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed."));
        }
        String key = credential.getProvider() + ":" + p.optString("sub");
        String owner = identities.get(key);
        if (owner != null && !owner.equals(user.getUid())) {
            return failed(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        if (user.hasProvider(credential.getProvider())) {
            return failed(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider."));
        }
        user.addProvider(credential.getProvider(), p, false);
        identities.put(key, user.getUid());
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult(user));
        return source.getTask();
    }

    private FirebaseUser newUser(String uid) {
        if (uid == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                sb.append(UID_CHARS.charAt(uidRandom.nextInt(UID_CHARS.length())));
            }
            uid = sb.toString();
        }
        FirebaseUser user = new FirebaseUser(this, uid);
        users.put(uid, user);
        return user;
    }

    private Task<AuthResult> signedIn(FirebaseUser user, String provider) {
        user.signInProvider = provider;
        currentUser = user;
        handler.post(this::notifyListeners);
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult(user));
        return source.getTask();
    }

    private static Task<AuthResult> failed(Exception e) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener listener : copy) {
            listener.onAuthStateChanged(this);
        }
    }

    static String makeToken(JSONObject payload) {
        return "e30." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    static JSONObject readToken(String token) {
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
