package app.events

/**
 * Marker for event kinds; EventBus routes events to listeners by this key.
 */
interface EventType
