package com.dormezo.caller_id.full_screen_caller_id

import app.prefs.RemoteConfig

object FullScreenCallerIdConstants {
    const val ENABLE_USE_ACTIVITY: Boolean = true
    const val ENABLE_FOR_OUTGOING_CALLS: Boolean = false
    const val USE_IMMERSIVE_MODE: Boolean = true

    const val MAX_API_VERSION_FOR_ALWAYS_SHOWING_FLOATING_THEMES_AND_CLIPS: Int = 0x19 //android 7.1



    const val ALLOW_SHOWING_THEMES_AND_CLIPS: Boolean = true

    fun isAllowedToUseAudioInVideoClips(): Boolean = RemoteConfig.isEnableVoiceInClips

    /**
     * The floating view is shown only when its height exceeds this many dp.
     */
    const val MIN_HEIGHT_FOR_FLOATING_VIEW_TO_BE_SHOWN_IN_DP = 200F

    /**
     * Height of the floating view, as a percentage of the screen height
     */
    const val FLOATING_VIEW_HEIGHT_AS_PERCENTAGE_OF_AVAILABLE_SCREEN_HEIGHT = 60

    /**
     * This is a fraction of the screen width, not a percentage: 0.5 means half the width.
     */
    const val FLOATING_VIEW_MIN_X_PERCENTAGE_TO_TRIGGER_CLOSING = 0.5F

    /**
     * When false, the floating caller ID is never shown in landscape.
     */
    const val ALLOW_FLOATING_CALLER_ID_BEING_SHOWN_IN_LANDSCAPE: Boolean = false

    /**
     * Part of the full swipe distance that is accepted when the user answers the call
     */
    const val ANSWER_CALL_PERCENTAGE_THRESHOLD: Float = 0.9f //90%

    /**
     * Same as [ANSWER_CALL_PERCENTAGE_THRESHOLD]
     */
    const val REJECT_CALL_PERCENTAGE_THRESHOLD = ANSWER_CALL_PERCENTAGE_THRESHOLD

}
