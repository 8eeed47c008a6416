/*
 * Maps the numeric codes of the push "type" field to message kinds. fromInt searches the entries
 * linearly, returns null for unknown codes, and returns PUSH_VERIFICATION for 116.
 */
package com.dormezo.gcm.messages

enum class GCMMessageType(private val messageNum: Int) {

    FORCE_UPGRADE(201),
    PUSH_VERIFICATION(116),
    GENERAL_MESSAGE(202),
    REFERRAL_INSTALLED(401),
    HELP_DESK_MESSAGE(601),
    MISSED_CALL_ASSISTANT_TIME_SET_REMINDER(901);

    companion object {
        fun fromInt(messageType: Int): GCMMessageType? = entries.firstOrNull { it.messageNum == messageType }
    }
}
