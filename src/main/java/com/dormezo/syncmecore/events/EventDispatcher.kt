/*
 * Forwards listener registration and event posting to app.events.EventBus. addListener and
 * register pass a list of event types, subscribe passes a whole group, and removeListener,
 * unregister and unsubscribe end in the same unregister call. post does not touch the bus at all;
 * it calls the event's own dispatch and returns that result.
 */
package com.dormezo.syncmecore.events

import app.events.AppEvent
import app.events.EventGroup
import app.events.EventType

/**
 * Old-style entry point for the Java screens; everything goes to app.events.EventBus.
 */
object EventDispatcher {

    /** Lets Java callers write EventDispatcher.EventBus.addListener(...). */
    @JvmField
    val EventBus: EventDispatcher = this

    /**
     * Listeners must have this type to be accepted by the methods below.
     */
    interface SyncEventListener : app.events.EventBus.EventListener2

    fun addListener(listener: SyncEventListener?, vararg eventsTypes: EventType) {
        // The spread passes each vararg type on as a separate argument.
        app.events.EventBus.register(listener, *eventsTypes)
    }

    fun register(listener: SyncEventListener?, vararg eventsTypes: EventType) {
        app.events.EventBus.register(listener, *eventsTypes)
    }

    fun subscribe(listener: SyncEventListener?, group: EventGroup) {
        app.events.EventBus.registerGroup(listener, group)
    }

    fun removeListener(listener: SyncEventListener?) {
        app.events.EventBus.unregister(listener)
    }

    fun unregister(listener: SyncEventListener?) {
        app.events.EventBus.unregister(listener)
    }

    fun unsubscribe(listener: SyncEventListener?) {
        app.events.EventBus.unregister(listener)
    }

    fun post(event: AppEvent): app.events.EventBus.DispatchResult = event.dispatch()
}
