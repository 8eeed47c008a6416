/*
 * Keeps a process-wide map from event type to listener sets and delivers each event to the set for
 * its type. Listeners join through register, registerGroup or a lifecycle observer, and leave
 * through unregister or unregisterTypes. Dispatch on the main thread calls listeners at once; from
 * any other thread it posts the same set to the main looper, so listeners run on the main thread
 * either way.
 */
package app.events

import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.util.DeviceUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.jvm.JvmStatic

object EventBus {

    /**
     * Sets are created per type and never taken out of the map, so a type can map to an empty set
     * after unregistering, and dispatch treats empty like absent. Copy-on-write sets let a
     * dispatch loop iterate while other threads add or remove.
     */
    private val listenersByType = ConcurrentHashMap<EventType, CopyOnWriteArraySet<EventListener2>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    @AnyThread
    fun dispatchEvent(appEvent: AppEvent): DispatchResult {
        val listeners = listenersByType[appEvent.type]

        if (listeners.isNullOrEmpty()) {
            return DispatchResult.NO_LISTENERS
        }

        if (DeviceUtils.isMainThread()) {
            for (listener in listeners) {
                listener.onEventDispatched(appEvent)
            }

            return DispatchResult.HAS_LISTENERS
        } else {
            // The set itself is posted, not a copy, so listeners added or removed before the post
            // runs are seen by that later loop; the caller cannot know who will still be
            // listening, hence UNKNOWN.
            mainHandler.post { dispatchToListeners(listeners, appEvent) }
            return DispatchResult.UNKNOWN
        }
    }

    private fun dispatchToListeners(
        listeners: CopyOnWriteArraySet<EventListener2>,
        appEvent: AppEvent,
    ) {
        synchronized(this) {
            for (listener in listeners) {
                listener.onEventDispatched(appEvent)
            }
        }
    }

    fun registerGroup(
        listener: EventListener2?,
        group: EventGroup,
    ) {
        register(listener, *group.eventsTypes)
    }

    @JvmStatic
    fun register(listener: EventListener2?, vararg eventsTypes: EventType) {
        if (listener == null) {
            return
        }

        for (eventsType in eventsTypes) {
            var listeners = listenersByType[eventsType]
            if (listeners == null) {
                listeners = CopyOnWriteArraySet()
                // If another thread stored a set for this type first, putIfAbsent returns it and
                // the listener goes into that one instead of a set that is then dropped.
                listeners = listenersByType.putIfAbsent(eventsType, listeners) ?: listeners
            }
            // Registering a listener already present for this type keeps a single entry, so it is
            // still called once per event.
            listeners.add(listener)
        }
    }

    @JvmStatic
    fun unregister(listener: EventListener2?) {
        if (listener == null) {
            return
        }

        for ((_, listeners) in listenersByType) {

            if (listeners.isEmpty()) {
                continue
            }

            listeners.remove(listener)
        }
    }

    fun bindToLifecycle(lifecycle: Lifecycle, listener: EventListener2?, vararg eventsTypes: EventType) {
        // Registration happens on onCreate, which the lifecycle also delivers when the owner is
        // already past CREATED; onDestroy removes only the given types.
        lifecycle.addObserver(ListenerLifecycleObserver(listener, eventsTypes))
    }

    @JvmStatic
    fun unregisterTypes(listener: EventListener2?, vararg eventsTypes: EventType) {
        if (listener == null) {
            return
        }

        for (eventsType in eventsTypes) {
            val listeners = listenersByType[eventsType]

            if (listeners != null) {
                listeners.remove(listener)
            }
        }
    }

    fun interface EventListener2 {
        fun onEventDispatched(appEvent: AppEvent)
    }

    /** Same contract as [EventListener2]; the name most callers use. */
    fun interface EventListener : EventListener2

    private class ListenerLifecycleObserver(private val listener: EventListener2?, private val eventsTypes: Array<out EventType>) : DefaultLifecycleObserver {

        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            register(listener, *eventsTypes)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            unregisterTypes(listener, *eventsTypes)
        }
    }

    /**
     * HAS_LISTENERS means listeners ran synchronously; UNKNOWN means delivery was posted to the
     * main thread.
     */
    enum class DispatchResult {
        NO_LISTENERS,
        UNKNOWN,
        HAS_LISTENERS,
    }
}
