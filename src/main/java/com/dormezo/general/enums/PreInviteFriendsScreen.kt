package com.dormezo.general.enums

/**
 * Screen the invite flow was opened from; the name is sent to the server.
 */
enum class PreInviteFriendsScreen {
    AB_CONTACT_DETAILS_FRAGMENT, AFTER_CALL_ACTIVITY, DRAWER_FRAGMENT, MAIN_ACTIVITY_GIFT_FROM_INVITING_FRIENDS_DIALOG_FRAGMENT,
    MAIN_ACTIVITY__INVITE_VIEW_HOLDER, SERVER_CONTACT_DETAILS_FRAGMENT
}
