/*
 * Passes a verification code received by push on to the rest of the app as an in-app event instead
 * of showing it. execute parses the code and dispatches a PushVerificationEvent.
 * shouldShowNotification returns false, so the service never calls showNotification.
 */
package com.dormezo.gcm.messages.handlers.general

import android.content.Context
import androidx.annotation.WorkerThread
import app.event.AppEventType
import app.events.AppEvent
import app.events.EventType
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dormezo.gcm.messages.handlers.GCMMessageHandler

class PushVerificationGCMHandler(data: String, context: Context) : GCMMessageHandler(data, context) {

    private val gson = Gson()

    @WorkerThread
    override fun execute() {
        val data = gson.fromJson(data, PushVerificationData::class.java)
        // If the JSON has no "code" key, the event still dispatches, carrying a null code.
        PushVerificationEvent(data.code).dispatch()
    }

    @WorkerThread
    override fun showNotification() {
        // do nothing
    }

    @WorkerThread
    override fun shouldShowNotification(): Boolean {
        return false
    }

    class PushVerificationData {
        @SerializedName("code")
        var code: String? = null
    }

    class PushVerificationEvent(val code: String?) : AppEvent() {
        /**
         * Listeners receive the code under the PUSH_VERIFICATION_CODE_ARRIVED event type.
         */
        override val type: EventType get() = AppEventType.PUSH_VERIFICATION_CODE_ARRIVED
    }
}
