/*
 * Event types for the start, failure and end of a MeCard save.
 */
package mecard.events

import app.events.EventType

enum class MeCardSavingType : EventType{
    ME_CARD_SAVING_STARTED,
    ME_CARD_SAVING_FAILED,
    ME_CARD_SAVING_ENDED
}
