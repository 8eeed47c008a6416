/*
 * Base for events that route themselves through EventBus by their type.
 */
package app.events

import androidx.annotation.AnyThread

abstract class AppEvent {
    abstract val type: EventType

    @AnyThread
    fun dispatch(): EventBus.DispatchResult {
        return EventBus.dispatchEvent(this)
    }

}
