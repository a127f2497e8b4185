// Stand-in for Firebase's options (com.google.firebase.FirebaseOptions), which can't be had here: the
// project values that google-services.json puts into the app's string resources.
package com.google.firebase;

import android.content.Context;
import android.text.TextUtils;

public class FirebaseOptions {
    private final String projectId;

    private FirebaseOptions(String projectId) {
        this.projectId = projectId;
    }

    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("project_id", "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        String projectId = context.getString(id);
        return TextUtils.isEmpty(projectId) ? null : new FirebaseOptions(projectId);
    }

    public String getProjectId() {
        return projectId;
    }
}
