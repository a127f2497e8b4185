// Stand-in for the Facebook SDK (com.facebook): a Graph API request. The stand-in graph knows no
// friendships, so an edge such as /<id>/friends answers with an empty "data" list, on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private GraphRequest(Callback callback) {
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(callback);
    }

    public void executeAsync() {
        final JSONObject json = new JSONObject();
        try {
            json.put("data", new JSONArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(json)));
    }
}
