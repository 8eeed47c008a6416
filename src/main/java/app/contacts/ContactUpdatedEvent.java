package app.contacts;

import androidx.annotation.NonNull;

import app.event.AppEventType;
import app.events.AppEvent;
import app.events.EventType;

/**
 * Event raised after a contact's device record was updated; it carries only the contact key and
 * contact id given at construction.
 */
public class ContactUpdatedEvent extends AppEvent {
    private final String contactKey;
    private final String contactId;

    public ContactUpdatedEvent(String contactKey, String contactId) {
        this.contactKey = contactKey;
        this.contactId = contactId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactKey() {
        return contactKey;
    }

    @NonNull
    @Override
    public EventType getType() {
        return AppEventType.CONTACT_UPDATED_BY_SYNC_ME;
    }
}
