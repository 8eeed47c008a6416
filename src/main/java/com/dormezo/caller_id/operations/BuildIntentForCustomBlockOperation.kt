package com.dormezo.caller_id.operations

import android.content.Context
import android.content.Intent
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.activities.main_activity.MainActivityScreen

/**
 * Builds the intent a blocked-call notification opens: the main screen on the block list.
 */
class BuildIntentForCustomBlockOperation {

    fun execute(context: Context): Intent {
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        MainActivity.prepareIntent(intent, true, MainActivityScreen.BLOCK_LIST)
        return intent
    }
}
