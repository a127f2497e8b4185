// Stand-in for Firebase Authentication (com.google.firebase.auth): one identity of a user, as a
// provider (firebase, google.com, facebook.com) knows it.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();

    String getEmail();

    boolean isEmailVerified();
}
