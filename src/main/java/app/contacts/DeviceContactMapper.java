/*
 * Turns device address-book records into sync contacts and merges in any field values stored in
 * the contact's metadata. Each public loader gets one or more DeviceContactRecord objects from
 * DeviceContactOperations and passes each through buildContact. buildContact first copies the
 * plain fields with toDeviceContact, using one helper per field. If the record has custom data, it
 * then runs mergeSyncFields over every SyncFieldType. loadAllContacts converts records in parallel
 * on a thread pool and collects them in a thread-safe list. The class keeps no state of its own
 * between calls.
 */
package app.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.collections.CollectionUtils;
import app.contacts.lookup.ContactInfo;
import contacts.DeviceContactOperations;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import logging.Logger;

import com.dormezo.device.update.DeviceCustomData;
import com.dormezo.sync.sync_model.Address;
import com.dormezo.sync.sync_model.AddressSyncField;
import com.dormezo.sync.sync_model.BirthdateSyncField;
import com.dormezo.sync.sync_model.CompanySyncField;
import com.dormezo.sync.sync_model.DataSource;
import com.dormezo.sync.sync_model.Email;
import com.dormezo.sync.sync_model.EmailSyncField;
import com.dormezo.sync.sync_model.JobTitleSyncField;
import com.dormezo.sync.sync_model.Phone;
import com.dormezo.sync.sync_model.PhoneSyncField;
import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SmartComaparator;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import com.dormezo.sync.sync_model.SyncField;
import com.dormezo.sync.sync_model.SyncFieldType;
import com.dormezo.sync.sync_model.SyncFieldsContainer;
import com.dormezo.sync.sync_model.Website;
import com.dormezo.sync.sync_model.WebsiteSyncField;
import com.dormezo.sync.sync_model.extractors.ISyncFieldCollectionExtractor;
import com.dormezo.sync.sync_model.extractors.ISyncFieldExtractor;
import com.dormezo.utils.images.StreamCRCHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DeviceContactMapper {
    /**
     * Returns an empty list, never null, when the record has no addresses or a null list, so
     * setAddresses always gets a list.
     */
    private static List<AddressSyncField> addressFields(DeviceContactRecord source) {
        List<AddressSyncField> fields = new ArrayList<>();
        List<Address> addresses = source.getAddresses();
        if (!CollectionUtils.isEmptyCollection(addresses)) {
            for (Address address : addresses) {
                fields.add(new AddressSyncField(true, DataSource.ADDRESS_BOOK, address));
            }
        }
        return fields;
    }

    @SuppressLint("SimpleDateFormat")
    @Nullable
    private static BirthdateSyncField birthdateField(DeviceContactRecord source) {
        // The address book keeps the date as yyyy-MM-dd, or --MM-dd when the year is unknown.
        String date = source.getBirthday();
        // A null or empty birthday yields no birthdate field at all, rather than a failed parse.
        if (StringUtils2.isEmpty(date)) {
            return null;
        }
        try {
            // A new formatter is built on every call, so parallel conversions in loadAllContacts
            // share no SimpleDateFormat. "1990-03-14" uses yyyy-MM-dd. "--03-14" uses --MM-dd, and
            // because the pattern has no year, SimpleDateFormat fills it in from the epoch as
            // 1970.
            java.util.Date birthday = new java.text.SimpleDateFormat(date.startsWith("--") ? "--MM-dd" : "yyyy-MM-dd").parse(date);
            return new BirthdateSyncField(true, DataSource.ADDRESS_BOOK, birthday);
        } catch (java.text.ParseException e) {
            // A string that matches neither pattern drops the birthdate instead of failing the
            // whole contact conversion.
            return null;
        }
    }

    @Nullable
    private static CompanySyncField companyField(DeviceContactRecord source) {
        // A null or empty company gives a null field, so the contact carries no company entry.
        if (!StringUtils2.isEmpty(source.getCompany())) {
            return new CompanySyncField(true, DataSource.ADDRESS_BOOK, source.getCompany());
        }
        return null;
    }

    /**
     * Builds the contact from device data only; the metadata merge happens afterwards in
     * buildContact. The list setters always receive non-null, possibly empty lists.
     */
    private static SyncDeviceContact toDeviceContact(DeviceContactRecord source) {
        SyncDeviceContact syncDeviceContact = new SyncDeviceContact();
        // The numeric contact id is stored as its decimal string, so 42 becomes "42".
        syncDeviceContact.setId(Long.toString(source.getContactId()));
        syncDeviceContact.setContactKey(source.getContactKey());
        syncDeviceContact.displayName = source.getDisplayName();
        // photoField opens and reads the photo stream, so this is the only step here that does I/O
        // per contact.
        syncDeviceContact.setBigPhoto(photoField(source));
        syncDeviceContact.setBirthdate(birthdateField(source));
        syncDeviceContact.setCompany(companyField(source));
        syncDeviceContact.setJobTitle(jobTitleField(source));
        syncDeviceContact.setPhones(phoneFields(source));
        syncDeviceContact.setEmails(emailFields(source));
        syncDeviceContact.setWebsites(websiteFields(source));
        syncDeviceContact.setAddresses(addressFields(source));

        syncDeviceContact.isStarred = source.isStarred();
        syncDeviceContact.isSimContact = source.isSimContact();
        syncDeviceContact.rawContactId = source.getRawContactId();
        return syncDeviceContact;
    }

    private static List<EmailSyncField> emailFields(DeviceContactRecord source) {
        List<EmailSyncField> fields = new ArrayList<>();
        List<Email> emails = source.getEmails();
        if (!CollectionUtils.isEmptyCollection(emails)) {
            for (Email email : emails) {
                fields.add(new EmailSyncField(true, DataSource.ADDRESS_BOOK, email));
            }
        }
        return fields;
    }

    @Nullable
    private static JobTitleSyncField jobTitleField(DeviceContactRecord source) {
        if (!StringUtils2.isEmpty(source.getJobTitle())) {
            return new JobTitleSyncField(true, DataSource.ADDRESS_BOOK, source.getJobTitle());
        }
        return null;
    }

    private static List<PhoneSyncField> phoneFields(DeviceContactRecord source) {
        List<PhoneSyncField> fields = new ArrayList<>();
        List<Phone> phones = source.getPhones();
        if (!CollectionUtils.isEmptyCollection(phones)) {
            // Keeps at most the first five phones. With seven phones, subList(0, 5) takes indices
            // 0 to 4 and drops the last two. With five or fewer, the list is used whole.
            int maxIndex = 5;
            List<Phone> phoneSubList = phones.size() > maxIndex ? phones.subList(0, maxIndex) : phones;
            for (Phone phone : phoneSubList) {
                fields.add(new PhoneSyncField(true, DataSource.ADDRESS_BOOK, phone));
            }
        }
        return fields;
    }

    @Nullable
    private static PhotoSyncField photoField(DeviceContactRecord source) {
        // When the record says there is no photo, no stream is opened and the contact gets no
        // photo field.
        if (!source.hasPhoto()) {
            return null;
        }
        PhotoSyncField photoSyncField = new PhotoSyncField(true, DataSource.ADDRESS_BOOK);
        InputStream photoInputStream = DeviceContactOperations.openDisplayImage(source.getContactKey(), false);
        // The photo is expected to exist but could not be opened, so the contact is treated as
        // having no photo.
        if (photoInputStream == null) return null;
        try {
            // Only a CRC of the image bytes is stored, not the image, so photos can be compared
            // without keeping them in memory.
            photoSyncField.setCRC(StreamCRCHelper.getCRC(photoInputStream));
            return photoSyncField;
        } catch (Exception e) {
            Logger.logThrowable(e);
        } finally {
            // Runs on both the success and the failure path, so the stream is closed even after
            // the return statement above.
            NetworkUtils.closeQuietly(photoInputStream);
        }
        return null;
    }

    private static List<WebsiteSyncField> websiteFields(DeviceContactRecord source) {
        List<WebsiteSyncField> fields = new ArrayList<>();
        List<Website> websites = source.getWebsites();
        if (!CollectionUtils.isEmptyCollection(websites)) {
            for (Website website : websites) {
                fields.add(new WebsiteSyncField(true, DataSource.ADDRESS_BOOK, website));
            }
        }
        return fields;
    }

    @Nullable
    private static SyncDeviceContact buildContact(@Nullable DeviceContactRecord s) {
        // A null record from any lookup gives a null contact, so every public loader may return
        // null.
        if (s == null) {
            return null;
        }
        SyncDeviceContact deviceContact = toDeviceContact(s);
        DeviceCustomData customData = s.getCustomData();
        // Without custom data, the contact keeps the device values unchanged and has no metadata.
        if (customData != null) {
            deviceContact.metadata = customData;
            mergeSyncFields(deviceContact, s.getCustomData().getSyncFieldsContainer());
        }
        return deviceContact;
    }

    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @NonNull
    public static CopyOnWriteArrayList<SyncDeviceContact> loadAllContacts(boolean withMetadata) throws InterruptedException {
        CopyOnWriteArrayList<SyncDeviceContact> localContacts = new CopyOnWriteArrayList<>();
        List<DeviceContactRecord> contactList = DeviceContactOperations.loadDeviceContacts(withMetadata);
        // Runs up to 20 conversions at once, since each conversion may open a photo stream.
        ExecutorService pool = Executors.newFixedThreadPool(20);
        for (DeviceContactRecord snapshot : contactList) {
            // Each task adds to a CopyOnWriteArrayList, which accepts concurrent adds from the
            // pool threads without extra locking.
            pool.execute(() -> addConvertedContact(localContacts, snapshot));
        }
        pool.shutdown();
        // shutdown stops new tasks from being accepted, and this wait with the largest timeout
        // blocks until every queued conversion has run, so the list is complete when returned.
        pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        return localContacts;
    }

    public static SyncDeviceContact loadContactByDetails(@Nullable String id, @Nullable String name) {
        return buildContact(DeviceContactOperations.lookupContact(id, name));
    }

    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    public static SyncDeviceContact loadContactByKey(String contactKey) {
        // The key is passed unchanged to findContactByPhone, and the result goes through the same
        // buildContact path as the other loaders.
        return buildContact(DeviceContactOperations.findContactByPhone(contactKey));
    }

    public static SyncDeviceContact loadContactByUri(Uri contactUri) {
        return buildContact(DeviceContactOperations.loadContact(contactUri));
    }

    /**
     * Runs on a pool thread. A null snapshot would add a null entry, because buildContact returns
     * null for it.
     */
    private static void addConvertedContact(CopyOnWriteArrayList<SyncDeviceContact> localContacts, DeviceContactRecord snapshot) {
        SyncDeviceContact syncDeviceContact = buildContact(snapshot);
        localContacts.add(syncDeviceContact);
    }

    // Merges the fields kept in the contact's metadata into the fields read from the device
    private static void mergeSyncFields(SyncDeviceContact syncDeviceContact, SyncFieldsContainer fieldsContainer) {
        // No stored fields means nothing to merge, so the device values stay as they are.
        if (fieldsContainer == null) { // metadata is null
            return;
        }

        try {
            // One extractor instance is created by reflection for each field type. Its class must
            // therefore have an accessible no-argument constructor, or the catch below ends the
            // merge.
            for (SyncFieldType syncFieldType : SyncFieldType.values()) {
                if (syncFieldType.getDetails().isCollection()) {
                    ISyncFieldCollectionExtractor fieldExtractor = (ISyncFieldCollectionExtractor) syncFieldType.getSyncFieldHandlerClass().newInstance();
                    List deviceFields = fieldExtractor.getValue(syncDeviceContact);
                    List metadataFields = fieldExtractor.getValue(fieldsContainer);
                    // When metadata has no list for this type, the device list is left untouched.
                    if (metadataFields != null) {
                        List resultList = new ArrayList();
                        // Works on a copy so that matched metadata fields can be removed without
                        // changing the metadata's own list.
                        List copyOfMetadataFields = new ArrayList(metadataFields);
                        for (Object deviceField : deviceFields) {
                            Iterator copyOfMetadataFieldsIterator = copyOfMetadataFields.iterator();
                            boolean found = false;
                            while (copyOfMetadataFieldsIterator.hasNext()) {
                                SyncField currentMetadataField = (SyncField) copyOfMetadataFieldsIterator.next();
                                // Takes the first unmatched metadata field that equals this device
                                // field and may be saved to the device. Removing it means one
                                // metadata field can replace at most one device field.
                                if (((SmartComaparator.ISmartComparable) deviceField).isEquals(currentMetadataField) && currentMetadataField.isAllowedToBeSavedInDevice()) {
                                    found = true;
                                    resultList.add(currentMetadataField);
                                    copyOfMetadataFieldsIterator.remove();
                                    break;
                                }
                            }
                            // A device field with no match keeps its device version.
                            if (!found) {
                                resultList.add(deviceField);
                            }
                        }
                        // Walks the original metadata list, not the copy, and appends every field
                        // that may not be saved to the device. Allowed metadata fields that
                        // matched no device field are dropped. For example, device [A, B] and
                        // metadata [A' allowed, C not allowed] give [A', B, C].
                        for (SyncField metadataField : (List<SyncField>) metadataFields) {
                            if (!metadataField.isAllowedToBeSavedInDevice()) {
                                resultList.add(metadataField);
                            }
                        }
                        fieldExtractor.setValue(syncDeviceContact, resultList);
                    }

                } else {
                    ISyncFieldExtractor fieldExtractor = (ISyncFieldExtractor) syncFieldType.getSyncFieldHandlerClass().newInstance();

                    SyncField deviceField = (SyncField) fieldExtractor.getValue(syncDeviceContact);
                    SyncField metadataField = (SyncField) fieldExtractor.getValue(fieldsContainer);
                    // A field missing on the device is filled from metadata only when that value
                    // may not be saved to the device.
                    if (deviceField == null) {
                        if (metadataField != null && !metadataField.isAllowedToBeSavedInDevice()) {
                            fieldExtractor.setValue(syncDeviceContact, metadataField);
                        }
                    } else if (deviceField.isEquals(metadataField)) {
                        fieldExtractor.setValue(syncDeviceContact, metadataField);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as reflection or a cast, stops the merge at that type. Fields
            // already merged stay as set, and the contact is still returned.
            Logger.logThrowable(e);
        }
    }

    @Nullable
    @SuppressLint("MissingPermission")
    public static Map<String, ContactInfo> loadContactMap(@NonNull String phonesAsString, boolean withMetadata) {
        // Delegates directly to searchByPhoneNumber. The lint suppression above means callers must
        // hold READ_CONTACTS themselves.
        return DeviceContactOperations.searchByPhoneNumber(phonesAsString, withMetadata);
    }
}
