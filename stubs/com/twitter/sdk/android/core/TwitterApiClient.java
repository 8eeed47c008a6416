// Stand-in for twitter-core's TwitterApiClient (the Twitter SDK is not served): there is no signed-in session, so no service is given.
package com.twitter.sdk.android.core;

public class TwitterApiClient {

    public TwitterApiClient(TwitterSession session) {
    }

    /** Always refuses: not signed in to Twitter. */
    protected <T> T getService(Class<T> cls) {
        throw new IllegalStateException("not signed in to Twitter: " + cls.getSimpleName());
    }
}
