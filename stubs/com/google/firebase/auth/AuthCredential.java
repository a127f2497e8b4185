// Stand-in for Firebase Authentication (com.google.firebase.auth): a provider's token, handed to
// sign-in or linking. The token is the provider stand-in's JWT-like text, whose payload names the
// account ("sub") and its profile ("name", "email").
package com.google.firebase.auth;

import org.json.JSONObject;

public class AuthCredential {
    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    JSONObject payload() {
        return FirebaseAuth.readToken(token);
    }
}
