// Stand-in for the Facebook SDK (com.facebook): a Facebook access token. Its text is JWT-like,
// "e30." + base64url({"sub": user id, "name": name}) + ".sig", so the Firebase auth stand-in can
// tell whose it is.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
