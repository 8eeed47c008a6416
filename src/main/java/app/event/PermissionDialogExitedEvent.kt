/*
 * A data-free event of type EXITED_PERMISSION_DIALOG_ACTIVITY, declared as AppEventType rather
 * than EventType.
 */
package app.event

import app.events.AppEvent

class PermissionDialogExitedEvent: AppEvent() {
    override val type: AppEventType
        get() = AppEventType.EXITED_PERMISSION_DIALOG_ACTIVITY
}
