// Stand-in for the Facebook SDK (com.facebook): the logged-in Facebook user's profile.
package com.facebook;

public class Profile {
    private static Profile currentProfile;

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
