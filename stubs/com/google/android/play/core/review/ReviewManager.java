// Stand-in for Play in-app review (com.google.android.play.core.review.ReviewManager), which can't be
// had here: hands out a ReviewInfo for this app and launches the review card over a running activity.
// As with Play, a launch reports success whether or not the user rates.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
        source.setResult(new ReviewInfo(context.getPackageName()));
        return new Task<>(source.getTask());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (activity == null || activity.isFinishing() || reviewInfo == null
                || !reviewInfo.packageName.equals(activity.getPackageName())) {
            source.setException(new IllegalStateException("the review card needs this app's ReviewInfo and a running activity"));
        } else {
            source.setResult(null);
        }
        return new Task<>(source.getTask());
    }
}
