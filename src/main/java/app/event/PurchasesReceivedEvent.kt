/*
 * A data-free event whose type is RECEIVED_PURCHASES_FROM_SERVER_EVENT.
 */
package app.event

import app.events.AppEvent
import app.events.EventType

class PurchasesReceivedEvent: AppEvent() {
    override val type: EventType
        get() = AppEventType.RECEIVED_PURCHASES_FROM_SERVER_EVENT
}
