// Stand-in for twitter-core's TwitterSession (the Twitter SDK is not served): a signed-in session; none is ever made here.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
