package app.events

import androidx.fragment.app.Fragment
import com.dormezo.activities.sync.list_adapters.ContactExtraData
import com.dormezo.sync.events.SyncEventType

/**
 * Sent when the user confirms the manual matching screen; the lists are the ones it showed.
 */
class SyncMatchingDoneEvent(
    @JvmField val fragment: Fragment,
    @JvmField val matchedContacts: List<ContactExtraData>?,
    @JvmField val conflictingContacts: List<ContactExtraData>?,
) : AppEvent() {
    override val type: EventType
        get() = SyncEventType.SYNC_MANUAL_MATCHING_DONE
}
