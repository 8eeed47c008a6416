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

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the stored friends' birthdays (and their reminder alarms) those of the address book
 * contacts that have a birthdate.
 */
public class BirthdaysSyncer {

    /**
     * @return false when the birthdays could not be stored
     */
    public boolean sync(@Nullable List<SyncDeviceContact> contacts) {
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
        try {
            new WFFriendsBirthdays().updateAlarms(birthdays);
            return true;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return false;
        }
    }
}
