/*
 * Event for the end of a MeCard save, carrying whether the photo was updated from local storage.
 */
package mecard.events

import app.events.AppEvent
import app.events.EventType

class MeCardSavingEnded(@JvmField val isUpdatedPhotoFromLocalStorage: Boolean) : AppEvent() {
    override val type: EventType
        get() = MeCardSavingType.ME_CARD_SAVING_ENDED
}
