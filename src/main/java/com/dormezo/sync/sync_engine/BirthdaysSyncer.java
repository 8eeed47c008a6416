/*
 * Builds one list of friend birthdays for a sync and passes it to WFFriendsBirthdays.updateAlarms.
 * Contacts with a birthdate go in first, keyed by contact key. Then every contact phone is sent to
 * the birthdays web service, and each returned birthday is added, tied to a contact by an exact or
 * last-nine-digit phone match, unless that contact already has one. If the backend call fails
 * nothing is stored, and every failure is logged and reported as false.
 */
package com.dormezo.sync.sync_engine;

import androidx.annotation.Nullable;

import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.birthdays.workflows.WFFriendsBirthdays;
import com.dormezo.entities.ContactNameHolder;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sync.sync_model.BirthdateSyncField;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.utils.NamesHelper;
import com.dormezo.web_services.smartcloud.SMServicesFacade;
import com.dormezo.web_services.smartcloud.friends.data_contact.response.DCGetFriendsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Makes the stored friends' birthdays (and their reminder alarms) those of the address book
 * contacts that have a birthdate, plus those the backend knows for the contacts' phones.
 */
public class BirthdaysSyncer {

    /**
     * @return false when the backend could not be asked or the birthdays could not be stored
     */
    public boolean sync(@Nullable List<SyncDeviceContact> contacts) {
        // Device birthdays are collected before backend ones, so for the same contact the address
        // book date wins.
        List<BirthdayObject> birthdays = new ArrayList<>();
        if (contacts != null) {
            for (SyncDeviceContact contact : contacts) {
                BirthdateSyncField birthdate = contact.getBirthdate();
                if (birthdate == null || birthdate.getBirthdate() == null) {
                    continue;
                }
                BirthdayObject birthday = new BirthdayObject();
                ContactNameHolder name = NamesHelper.generateContactName(contact.getDisplayName());
                birthday.setFirstName(name.firstName);
                birthday.setMiddleName(name.middleName);
                birthday.setLastName(name.lastName);
                birthday.setBirthday(birthdate.getBirthdate().getTime());
                birthday.setContactKey(contact.getContactKey());
                birthday.setPhoneNumber(contact.getContactPhoneNumber());
                birthday.setUid(contact.getContactKey());
                birthday.setNetworkType(SocialNetworkType.MECARD.getSocialNetworkTypeStr());
                birthdays.add(birthday);
            }
        }
        // The backend knows birthdays of contacts that the address book lacks (get_birthdays_by_phones).
        if (contacts != null && !contacts.isEmpty()) {
            // A later contact overwrites an earlier one for the same phone string, so a shared
            // number maps to the last contact listed.
            Map<String, SyncDeviceContact> contactsByPhone = new HashMap<>();
            for (SyncDeviceContact contact : contacts) {
                for (String phone : contact.getAllPhones()) {
                    contactsByPhone.put(phone, contact);
                }
            }
            Set<String> keysWithBirthday = new HashSet<>();
            for (BirthdayObject birthday : birthdays) {
                keysWithBirthday.add(birthday.getContactKey());
            }
            // When no contact has a phone number the map is empty; then the backend is skipped and
            // only device birthdays are stored.
            if (!contactsByPhone.isEmpty()) {
                try {
                    DCGetFriendsResponse response = SMServicesFacade.INSTANCE.getBirthdaysWebService().getBirthdaysByPhones(new ArrayList<>(contactsByPhone.keySet()));
                    // This return skips updateAlarms, so a failed reply stores not even this run's
                    // device birthdays.
                    if (response == null || !response.isSuccess()) {
                        return false;
                    }
                    if (response.getBirthdays() != null) {
                        for (BirthdayObject birthday : response.getBirthdays()) {
                            // Birthdays without a phone, or whose phone matches no contact, are
                            // added as the backend sent them.
                            SyncDeviceContact contact = birthday.getPhoneNumber() == null ? null : findContact(contactsByPhone, birthday.getPhoneNumber());
                            if (contact != null) {
                                // Set.add is false when the contact already has a birthday, from
                                // the device or from an earlier backend entry, so this one is
                                // dropped. For example, when the backend returns birthdays for two
                                // phones of one contact, only the first is kept.
                                if (!keysWithBirthday.add(contact.getContactKey())) {
                                    continue;
                                }
                                birthday.setContactKey(contact.getContactKey());
                            }
                            birthdays.add(birthday);
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, from the call or from building the list, ends the run
                    // with false before anything is stored.
                    ErrorLogger.logException(e);
                    return false;
                }
            }
        }
        try {
            new WFFriendsBirthdays().updateAlarms(birthdays);
            return true;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return false;
        }
    }

    /** The contact holding the phone, compared by the phones' last 9 digits. */
    @Nullable
    private static SyncDeviceContact findContact(Map<String, SyncDeviceContact> contactsByPhone, String phone) {
        SyncDeviceContact exact = contactsByPhone.get(phone);
        if (exact != null) {
            return exact;
        }
        // Falls back to a scan comparing digit-only tails. A HashMap has no set order, so if two
        // stored numbers share a tail, either contact may be returned.
        String tail = lastDigits(phone);
        for (Map.Entry<String, SyncDeviceContact> entry : contactsByPhone.entrySet()) {
            // A phone with no digits gives an empty tail and never matches.
            if (!tail.isEmpty() && tail.equals(lastDigits(entry.getKey()))) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static String lastDigits(String phone) {
        String digits = phone.replaceAll("\\D", "");
        // Example: "+7 (912) 345-67-89" becomes 79123456789, whose last nine digits are 123456789.
        // A five-digit number is kept whole.
        return digits.length() > 9 ? digits.substring(digits.length() - 9) : digits;
    }
}
