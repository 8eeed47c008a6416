package com.dormezo.utils

import android.app.Activity
import com.dormezo.activities.after_call.AfterCallActivity
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.ICEContactStateHandler

/**
 * Helpers behind the debug settings screen.
 */
object DebugUtil {
    /**
     * Opens the after-call screen as if an incoming call from phoneNumber just ended.
     */
    @JvmStatic
    fun testAfterCall(activity: Activity, phoneNumber: String) {
        val contact = ICEContact().apply {
            calledNumber = phoneNumber
            setIsDeviceContact(false)
        }
        activity.startActivity(AfterCallActivity.prepareIntent(activity, contact, ICEContactStateHandler.CallType.INCOMING, null))
    }
}
