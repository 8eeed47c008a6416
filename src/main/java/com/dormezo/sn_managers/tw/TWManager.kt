package com.dormezo.sn_managers.tw

import android.content.Intent
import androidx.annotation.WorkerThread
import logging.Logger

/**
 * Twitter through the Twitter SDK. The SDK is not part of this build, so there is never an SDK
 * session: login results go to the web-view manager (NoAccessTWManager) and posting is refused.
 */
object TWManager {

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        NoAccessTWManager.onActivityResult(requestCode, resultCode, data)
    }

    /** Returns false: a tweet needs a signed-in SDK session. */
    @JvmStatic
    @WorkerThread
    fun postTweet(): Boolean {
        Logger.logWarning("postTweet: not signed in to Twitter")
        return false
    }
}
