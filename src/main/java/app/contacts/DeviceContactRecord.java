/*
 * Holds one device contact as read from the address book, before DeviceContactMapper turns it into
 * a sync contact. It is a plain Serializable bean: each field has a getter and a setter, and lists
 * and custom data are kept by reference as given. It does no validation, so any field may be null
 * or empty, and the mapper treats empty values as absent.
 */
package app.contacts;

import com.dormezo.device.update.DeviceCustomData;
import com.dormezo.sync.sync_model.Address;
import com.dormezo.sync.sync_model.Email;
import com.dormezo.sync.sync_model.Phone;
import com.dormezo.sync.sync_model.Website;

import java.io.Serializable;
import java.util.List;

public class DeviceContactRecord implements Serializable {
    /**
     * DeviceContactMapper turns this into the sync contact's string id.
     */
    private long contactId;
    private String contactKey;
    private long rawContactId;
    /**
     * Null means the contact has no stored metadata, and the mapper then skips the field merge.
     * Serializing this record fails unless this object's class is Serializable too.
     */
    private DeviceCustomData customData;
    private String displayName;
    /**
     * The mapper converts only the first five entries of this list.
     */
    private List<Phone> phones;
    private List<Email> emails;
    private List<Website> websites;
    /**
     * The mapper checks this flag before trying to open the contact's photo stream.
     */
    private boolean hasPhoto;
    private String company;
    private List<Address> addresses;
    private String jobTitle;
    /**
     * Kept as raw text; the mapper accepts only yyyy-MM-dd or --MM-dd and drops any other value.
     */
    private String birthday;
    private boolean starred;
    private boolean simContact;

    public List<Address> getAddresses() {
        return addresses;
    }

    public String getCompany() {
        return company;
    }

    public DeviceCustomData getCustomData() {
        return customData;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public long getContactId() {
        return contactId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getContactKey() {
        return contactKey;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setWebsites(List<Website> websites) {
        this.websites = websites;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public long getRawContactId() {
        return rawContactId;
    }

    public List<Website> getWebsites() {
        return websites;
    }

    public boolean hasPhoto() {
        return hasPhoto;
    }

    public boolean isSimContact() {
        return simContact;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    /** The contact's birthday start date, as the address book keeps it. */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContactKey(String contactKey) {
        this.contactKey = contactKey;
    }

    public void setCustomData(DeviceCustomData customData) {
        this.customData = customData;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmails(List<Email> emails) {
        this.emails = emails;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public void setRawContactId(long rawContactId) {
        this.rawContactId = rawContactId;
    }

    public void setSimContact(boolean simContact) {
        this.simContact = simContact;
    }
}
