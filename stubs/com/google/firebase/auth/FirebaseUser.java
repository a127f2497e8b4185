// Stand-in for Firebase Authentication (com.google.firebase.auth): a signed-up user with its
// profile, metadata and linked provider identities. getIdToken hands out the JWT-like ID token the
// backend stand-in reads: "e30." + base64url({"user_id","sub","name","firebase":{"sign_in_provider"}}) + ".sig".
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final FirebaseAuth auth;
    private final String uid;
    private final FirebaseUserMetadata metadata = new FirebaseUserMetadata(System.currentTimeMillis());
    private final List<UserInfo> providers = new ArrayList<>();
    private String displayName;
    private String email;
    String signInProvider = "anonymous";

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return "firebase";
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    /** The stand-in's providers give no photos. */
    public Uri getPhotoUrl() {
        return null;
    }

    public synchronized String getEmail() {
        return email;
    }

    /**
     * Any email counts as verified here, while the real flag follows the account's actual
     * verification state.
     */
    public synchronized boolean isEmailVerified() {
        return email != null;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** The firebase entry first, then one entry per linked provider. */
    public synchronized List<? extends UserInfo> getProviderData() {
        List<UserInfo> list = new ArrayList<>();
        list.add(this);
        list.addAll(providers);
        return list;
    }

    /**
     * forceRefresh is ignored and the token is built locally with a fixed ".sig" segment, not a
     * server-signed signature.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        try {
            JSONObject payload = new JSONObject();
            synchronized (this) {
                payload.put("user_id", uid);
                payload.put("sub", uid);
                payload.put("name", displayName);
                payload.put("firebase", new JSONObject().put("sign_in_provider", signInProvider));
            }
            source.setResult(new GetTokenResult(FirebaseAuth.makeToken(payload)));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (this) {
            if (request.displayName != null) {
                displayName = request.displayName;
            }
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }

    synchronized boolean hasProvider(String providerId) {
        for (UserInfo info : providers) {
            if (info.getProviderId().equals(providerId)) {
                return true;
            }
        }
        return false;
    }

    /** Adds a provider identity from the provider token's payload; a new user also takes its profile. */
    synchronized void addProvider(final String providerId, JSONObject p, boolean takeProfile) {
        final String accountId = p.optString("sub");
        final String name = p.optString("name", null);
        final String mail = p.optString("email", null);
        if (takeProfile) {
            displayName = name;
            email = mail;
        }
        providers.add(new UserInfo() {
            public String getUid() {
                return accountId;
            }

            public String getProviderId() {
                return providerId;
            }

            public String getDisplayName() {
                return name;
            }

            public Uri getPhotoUrl() {
                return null;
            }

            public String getEmail() {
                return mail;
            }

            public boolean isEmailVerified() {
                return mail != null;
            }
        });
    }
}
