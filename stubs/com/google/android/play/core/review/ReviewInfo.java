// Stand-in for Play in-app review (com.google.android.play.core.review.ReviewInfo): the ticket that
// requestReviewFlow hands out for one launch of the review card.
package com.google.android.play.core.review;

import android.os.Parcel;
import android.os.Parcelable;

public class ReviewInfo implements Parcelable {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }
}
