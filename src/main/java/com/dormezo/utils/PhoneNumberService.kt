/*
 * Phone number helpers built on libphonenumber and the app's PhoneNumbers formatter.
 * getNationalPostFix renders a number in national format for the country stored in preferences.
 * generatePhoneNumbers collects formatted strings from device contacts, and its list overload
 * delegates to the single-contact version. processPhonesForContact pairs each number with its
 * type's server code.
 */
package com.dormezo.utils

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.sync.sync_model.SyncDeviceContact
import app.prefs.AppPreferences
import app.contacts.util.PhoneNumbers
import app.sync.model.PhoneEntry
import logging.Logger

object PhoneNumberService {
    /**
     * Returns null when parsing throws; the exception is logged.
     */
    @JvmStatic
    fun getNationalPostFix(normalizedPhoneNumber: String): String? {
        val instance = PhoneNumberUtil.getInstance()

        val countryCode = AppPreferences.instance.countryName
        // A number that is not possible for the stored country gets a leading "+", so the parser
        // reads its leading digits as an international country code rather than a local number.
        val normalizedNumberWithPlus = if (!instance.isPossibleNumber(normalizedPhoneNumber, countryCode)) {
            "+" + normalizedPhoneNumber
        } else {
            normalizedPhoneNumber
        }

        var phoneNumber: Phonenumber.PhoneNumber? = null
        try {
            phoneNumber = instance.parse(normalizedNumberWithPlus, countryCode)
        } catch (e: Exception) {
            Logger.logThrowable(e)
            return null
        }

        // NATIONAL gives the domestic dialing form for the number's own region.
        return instance.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
    }


    /**
     * Keeps contact order and drops entries whose formatted number is null.
     */
    fun generatePhoneNumbers(syncDeviceContact: SyncDeviceContact): ArrayList<String> {
        val phones = ArrayList<String>()

        // A null phones list yields no numbers, as processPhonesForContact treats null as empty.
        for (phoneField in syncDeviceContact.phones ?: return phones) {
            val phoneStr = PhoneNumbers.formatNumber(phoneField.phone.number)
            if (phoneStr != null) {
                phones.add(phoneStr)
            }
        }

        return phones
    }

    fun processPhonesForContact(contact: SyncDeviceContact): ArrayList<PhoneEntry> {
        val inputPhones = contact.phones
        val phones = ArrayList<PhoneEntry>()

        if (inputPhones != null) {
            for (phone in inputPhones) {
                // Unlike generatePhoneNumbers, every phone yields an entry, even when formatNumber
                // returns null.
                phones.add(PhoneEntry(phone.phone.type.serverPhoneNum,
                        PhoneNumbers.formatNumber(phone.phone.number)))
            }
        }

        return phones
    }

    /**
     * Concatenates numbers across holders in order; duplicates across contacts are kept.
     */
    fun generatePhoneNumbers(syncContactHolders: List<SyncContactHolder>): ArrayList<String> {
        val phones = ArrayList<String>()
        for (deviceContactHolder in syncContactHolders) {
            val deviceContact = deviceContactHolder.contact
            phones.addAll(generatePhoneNumbers(deviceContact))
        }

        return phones
    }
}
