/*
 * Event for the start of a MeCard save; it carries no data.
 */
package mecard.events

import app.events.AppEvent
import app.events.EventType

class MeCardSavingStarted: AppEvent() {
    override val type: EventType
        get() = MeCardSavingType.ME_CARD_SAVING_STARTED
}
