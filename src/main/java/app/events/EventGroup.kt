/*
 * Names a fixed set of event types to register together.
 */
package app.events

abstract class EventGroup {
    abstract val eventsTypes: Array<EventType>
}
