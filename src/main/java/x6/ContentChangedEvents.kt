/*
 * A thin layer that registers and unregisters content-change listeners on EventBus for the chosen
 * event types.
 */
package x6

import app.events.AppEvent
import app.events.EventBus
import app.events.EventType

/**
 * Subscription to events that mean shown content changed, on top of [EventBus].
 */
object ContentChangedEvents {

    /**
     * As a fun interface it can be written as a lambda, and EventBus's dispatch callback is
     * forwarded to onContentChanged.
     */
    fun interface OnContentChangedEventListener : EventBus.EventListener2 {
        fun onContentChanged(event: AppEvent)

        override fun onEventDispatched(appEvent: AppEvent) = onContentChanged(appEvent)
    }

    @JvmStatic
    fun subscribe(listener: OnContentChangedEventListener, vararg eventTypes: EventType) {
        EventBus.register(listener, *eventTypes)
    }

    @JvmStatic
    fun unsubscribe(listener: OnContentChangedEventListener) {
        EventBus.unregister(listener)
    }
}
