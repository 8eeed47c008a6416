package com.dormezo.sync.tasks

import androidx.fragment.app.Fragment
import app.events.AppEvent
import app.events.EventType
import com.dormezo.activities.sync.list_adapters.ContactExtraData
import com.dormezo.sync.events.SyncEventType

/**
 * Posted when the user is done on the manual matching screen, with the contacts as the user left
 * them.
 */
class ManualMatchingTask(
    val fragment: Fragment,
    val contactsWithExtraData: List<ContactExtraData>,
) : AppEvent() {
    override val type: EventType get() = SyncEventType.SYNC_MANUAL_MATCHING_DONE
}
