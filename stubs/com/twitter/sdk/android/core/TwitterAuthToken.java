// Stand-in for twitter-core's TwitterAuthToken (the Twitter SDK is not served): the stored OAuth token and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
