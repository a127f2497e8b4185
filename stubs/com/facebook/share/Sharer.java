// Stand-in for the Facebook SDK (com.facebook.share): what a finished share gives back.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
