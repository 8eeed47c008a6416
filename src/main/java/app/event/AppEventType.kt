/*
 * Lists the kinds of app event; each AppEvent subclass reports one of them as its type.
 */
package app.event

import app.events.EventType

enum class AppEventType : EventType {
    REGISTERED,
    CONTACT_UPDATED_BY_SYNC_ME,
    PUSH_VERIFICATION_CODE_ARRIVED,
    RECEIVED_PURCHASES_FROM_SERVER_EVENT,
    SMS_RECEIVED,
    INVALID_ACCESS_TOKEN,
    EXITED_PERMISSION_DIALOG_ACTIVITY,
}
