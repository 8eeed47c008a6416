/*
 * Defines the canned text replies offered after a missed call, each backed by a string resource,
 * and groups them by the direction of the missed call.
 */
package com.dormezo.activities.after_call

import androidx.annotation.StringRes
import com.dormezo.syncmeapp.R
import cynozo.QuickMessageTextDao.MissedCallType

/**
 * stringResId is the string resource holding the text of that preset.
 */
enum class QuickMessagePreset(@param:StringRes val stringResId: Int) {
    //outgoing
    PleaseCallMeBack(R.string.activity_after_call__text_message_please_call_me_back),
    PleaseCallBackWhenYouAreAvailable(R.string.activity_after_call__text_message_please_call_back_when_you_are_available),
    ICalledYouButCouldNotReachYou(R.string.activity_after_call__text_message_i_called_you_but_could_not_reach_you),

    //incoming
    IllCallYouLater(R.string.com_dormezo_missed_call_activity__text_message_option_call_later),
    IllCallYouInAFewMinutes(R.string.com_dormezo_missed_call_activity__text_message_option_call_in_few_minutes),
    CantTalkWhatsUp(R.string.com_dormezo_missed_call_activity__text_message_option_cant_talk);

    companion object {
        /**
         * The when covers both MissedCallType values shown. A missed outgoing call yields the
         * three call-me-back presets, and a missed incoming call yields the three call-you-later
         * presets. Each call returns a fresh array in declaration order.
         */
        fun getPresetsByMessageType(messageType: MissedCallType): Array<QuickMessagePreset> {
            return when (messageType) {
                MissedCallType.MissedOutgoingCall -> arrayOf(
                    PleaseCallMeBack,
                    PleaseCallBackWhenYouAreAvailable,
                    ICalledYouButCouldNotReachYou
                )
                MissedCallType.MissedIncomingCall -> arrayOf(
                    IllCallYouLater,
                    IllCallYouInAFewMinutes,
                    CantTalkWhatsUp
                )
            }
        }
    }
}
