/*
 * Exports device contacts to a vCard 3.0 file and parses vCard files back into VCard objects.
 * createVCF first drops duplicate contacts, then writes one card per remaining contact, copying
 * its phones, addresses, emails, company, title, note and birthday. After each write it reports
 * progress to an optional listener that can cancel the export, in which case the partial file is
 * deleted. The outcome is returned in a VCFCreationResponse holding a VCFStatus and a count.
 * parseVCF reads every card in a file and returns null on failure.
 */
package com.dormezo.contacts_backup;

import android.content.Context;

import com.dormezo.sync.sync_model.AddressSyncField;
import com.dormezo.sync.sync_model.EmailSyncField;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import app.collections.CollectionUtils;
import app.contacts.lookup.ContactsHelper;
import com.dormezo.syncmecore.log.ErrorLogger;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardWriter;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Telephone;
import ezvcard.util.PartialDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VCFHelper {

    public static VCFCreationResponse createVCF(Context context, String fileName, List<SyncDeviceContact> allContacts, IVCFCreationListener vcfCreationListener) {
        //filtering out all the duplicated contacts - on the same backup there shouldn't be same DisplayName + 1 same phone number or same DisplayName +  1 same email.
        ArrayList<SyncDeviceContact> filteredContacts = new ArrayList<>();
        // Each contact is compared with every contact kept so far, so the cost grows
        // quadratically. The first of a set of duplicates is the one kept.
        for (SyncDeviceContact currentContact : allContacts) {
            // Contacts without a display name are left out of the export entirely, which also
            // guarantees a non-null name for the comparisons and FormattedName below.
            if (currentContact.getDisplayName() == null) {
                continue;
            }
            boolean isDuplicated = false;
            for (SyncDeviceContact contactWithSameDisplayName : filteredContacts) {
                if (contactWithSameDisplayName.getDisplayName().equalsIgnoreCase(currentContact.getDisplayName())) {
                    //contacts with same display names and same phone numbers are the same contacts
                    if (currentContact.getAllPhones() != null) {
                        // Phones are compared whenever the current contact's phone list is
                        // non-null, even if it is empty; emails are always compared as well.
                        // For example, two "Ann" entries sharing one phone count as one
                        // contact.
                        isDuplicated = CollectionUtils.hasCommonElement(contactWithSameDisplayName.getAllPhones(), currentContact.getAllPhones())
                                || CollectionUtils.hasCommonElement(contactWithSameDisplayName.getAllEmails(), currentContact.getAllEmails());
                    } else {
                        // With no phone list, only a shared email can mark the contact as a
                        // duplicate.
                        isDuplicated = CollectionUtils.hasCommonElement(contactWithSameDisplayName.getAllEmails(), currentContact.getAllEmails());
                    }
                }

                if (isDuplicated) {
                    break;
                }
            }
            if (!isDuplicated) {
                filteredContacts.add(currentContact);
            }
        }

        VCFCreationResponse response = new VCFCreationResponse();

        // Declared outside the try so the finally block can close it whether writing succeeded,
        // failed or stopped.
        VCardWriter writer = null;
        try {
            File vcfFile = new File(fileName);
            // FileOutputStream creates the file, or truncates it if it already exists, so an
            // earlier backup at the same path is overwritten.
            writer = new VCardWriter(new FileOutputStream(vcfFile), VCardVersion.V3_0);

            int numOfContacts = 0;
            boolean shouldStop = false;
            int totalNumOfContacts = filteredContacts.size();
            for (SyncDeviceContact contactToAdd : filteredContacts) {
                // A stop request is only acted on at the start of the next iteration. If the
                // listener asks to stop after the last contact, the loop simply ends and SUCCESS
                // is returned. With 3 contacts, returning true on the third call still yields
                // SUCCESS with 3.
                if (shouldStop) {
                    try {
                        writer.close();
                    } catch (Exception ignore) {
                    }
                    // If immediate deletion fails, the file is scheduled for deletion when the JVM
                    // exits instead.
                    if (!vcfFile.delete()) {
                        vcfFile.deleteOnExit();
                    }
                    // A stopped response keeps numOfContacts at its default of 0.
                    response.VCFStatus = VCFStatus.STOPPED;
                    return response;
                }

                VCard vcard = new VCard();
                vcard.addFormattedName(new FormattedName(contactToAdd.getDisplayName()));

                // Dealing with phones:
                if (!CollectionUtils.isEmpty(contactToAdd.getAllPhones())) {
                    for (String phoneNumber : contactToAdd.getAllPhones()) {
                        vcard.addTelephoneNumber(new Telephone(phoneNumber));
                    }
                }

                // Dealing with addresses:
                if (!CollectionUtils.isEmpty(contactToAdd.getAddresses())) {
                    for (AddressSyncField addressSyncField : contactToAdd.getAddresses()) {
                        com.dormezo.sync.sync_model.Address syncAddress = addressSyncField.address;
                        if (syncAddress == null) {
                            continue;
                        }
                        Address addressToAdd = new Address();
                        addressToAdd.setCountry(syncAddress.country);
                        addressToAdd.setStreetAddress(syncAddress.street);
                        addressToAdd.setLocality(syncAddress.city);
                        addressToAdd.setRegion(syncAddress.state);

                        vcard.addAddress(addressToAdd);
                    }
                }

                // Dealing with emails:
                if (!CollectionUtils.isEmpty(contactToAdd.getEmails())) {
                    for (EmailSyncField emailSyncField : contactToAdd.getEmails()) {
                        vcard.addEmail(new Email(emailSyncField.getEmail().getAddress()));
                    }
                }

                // Dealing with company name:
                if (contactToAdd.getCompany() != null) {
                    vcard.setOrganization(contactToAdd.getCompany().getCompany());
                }

                // Dealing with job title:
                if (contactToAdd.getJobTitle() != null) {
                    vcard.addTitle(contactToAdd.getJobTitle().getJobTitle());
                }

                // Dealing with contact's note:
                String contactNote = ContactsHelper.INSTANCE.getContactNote(context, contactToAdd.getId());
                if (contactNote != null) {
                    vcard.addNote(contactNote);
                }

                // Dealing with birthday date:
                if (contactToAdd.getBirthdate() != null) {
                    // The birth date is read in the default time zone. Calendar months are
                    // zero-based, so March comes back as 2 and is written as 3.
                    Calendar birthdate = Calendar.getInstance();
                    birthdate.setTime(contactToAdd.getBirthdate().getBirthdate());
                    vcard.setBirthday(new Birthday(new PartialDate.Builder().year(birthdate.get(Calendar.YEAR))
                            .month(birthdate.get(Calendar.MONTH) + 1).date(birthdate.get(Calendar.DAY_OF_MONTH)).build()));
                }

                // A failed write is logged and the loop moves on, so that contact is neither
                // counted nor reported to the listener. The count can therefore end below
                // totalNumOfContacts.
                try {
                    writer.write(vcard);
                    numOfContacts++;
                    if (vcfCreationListener != null) {
                        shouldStop = vcfCreationListener.onContactUpdated(contactToAdd, numOfContacts, totalNumOfContacts);
                    }
                } catch (IOException e) {
                    ErrorLogger.logException(e);
                }
            }

            // SUCCESS is reported even when some individual writes failed. numOfContacts holds
            // only the cards actually written.
            response.VCFStatus = VCFStatus.SUCCESS;
            response.numOfContacts = numOfContacts;
            return response;
        } catch (Exception e) {
            response.VCFStatus = VCFStatus.ERROR;
            ErrorLogger.logException(e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                ErrorLogger.logException(e);
            }
        }

        return response;
    }

    @SuppressWarnings("WeakerAccess")
    public static List<VCard> parseVCF(String filePath) {
        List<VCard> vCardList = null;
        try {
            try (FileInputStream inputStream = new FileInputStream(filePath)) {
                vCardList = Ezvcard.parse(inputStream).all();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return vCardList;
    }

    /********************* Hierarchy/Internal Classes *********************/

    public enum VCFStatus {
        /**
         * SUCCESS means the loop finished, ERROR means an exception aborted it, and STOPPED means
         * the listener cancelled it.
         */
        SUCCESS, ERROR, STOPPED
    }

    @SuppressWarnings("WeakerAccess")
    public interface IVCFCreationListener {
        /**
         * Called after each successful write with the number written so far, this one included,
         * and the total after deduplication. Returning true cancels the export.
         */
        boolean onContactUpdated(SyncDeviceContact SyncDeviceContact, int numOfContactsUpdated, int totalContacts);
    }

    @SuppressWarnings("WeakerAccess")
    public static class VCFCreationResponse {
        /**
         * The field shares its name with the enum type. numOfContacts is only set on SUCCESS.
         */
        public VCFStatus VCFStatus;
        public int numOfContacts;
    }

}
