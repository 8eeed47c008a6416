package app.events

import androidx.fragment.app.Fragment
import com.dormezo.sync.events.SyncEventType

/**
 * Sent by the manual matching screen when the user backs out of it.
 */
class FragmentSyncEvent(@JvmField val fragment: Fragment) : AppEvent() {
    override val type: EventType
        get() = SyncEventType.SYNC_MANUAL_MATCHING_BACK_BUTTON
}
