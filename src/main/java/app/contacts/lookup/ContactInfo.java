package app.contacts.lookup;

import androidx.annotation.Nullable;

/**
 * A device contact found by phone lookup: its id, lookup key and display name. "key"/"contactKey"
 * are other names for the lookup key, "name" for the display name.
 */
public class ContactInfo {
    private long id;
    @Nullable
    private String lookupKey;
    @Nullable
    private String displayName;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public long getContactId() { return id; }
    public void setContactId(long contactId) { this.id = contactId; }

    @Nullable public String getLookupKey() { return lookupKey; }
    public void setLookupKey(@Nullable String lookupKey) { this.lookupKey = lookupKey; }

    @Nullable public String getContactKey() { return lookupKey; }
    public void setContactKey(@Nullable String contactKey) { this.lookupKey = contactKey; }

    @Nullable public String getKey() { return lookupKey; }

    @Nullable public String getDisplayName() { return displayName; }
    public void setDisplayName(@Nullable String displayName) { this.displayName = displayName; }

    @Nullable public String getName() { return displayName; }

    @Override
    public String toString() {
        return "ContactInfo{id=" + id + ", key=" + lookupKey + ", name=" + displayName + '}';
    }
}
