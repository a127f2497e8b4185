// Stand-in for Play in-app review (com.google.android.play.core.review.ReviewInfo): the ticket that
// requestReviewFlow hands out for one launch of the review card.
package com.google.android.play.core.review;

public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    // As a Parcelable holding no file descriptors.
    public int describeContents() {
        return 0;
    }
}
