/*
 * Assembles a MeCardEntity by pulling values from per-network profile data and handing them to a
 * MeCardBuilder, each tagged with its source. create() first sets single-value fields (names,
 * company, job title, photo, birthday), where each field comes from the first network in
 * SocialNetworkSelector's preference order that holds an allowed value. It then adds list fields
 * (phones, emails, websites, addresses) merged across networks, and finally builds. For lists, a
 * network's whole list is taken or skipped based on its first entry's save permission.
 */
package com.dormezo.utils;

import androidx.annotation.NonNull;

import app.util.StringUtils2;
import app.mecard.MeCardBuilder;
import app.prefs.AppPreferences;
import app.collections.CollectionUtils;
import socialnetwork.SocialNetworkSelector;
import logging.Logger;
import model.Address2;
import model.LabeledValue;

import com.dormezo.entities.MeCardEntity;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sync.sync_model.Address;
import com.dormezo.sync.sync_model.AddressSyncField;
import com.dormezo.sync.sync_model.BirthdateSyncField;
import com.dormezo.sync.sync_model.CompanySyncField;
import com.dormezo.sync.sync_model.Email;
import com.dormezo.sync.sync_model.EmailSyncField;
import com.dormezo.sync.sync_model.JobTitleSyncField;
import com.dormezo.sync.sync_model.Phone;
import com.dormezo.sync.sync_model.PhoneSyncField;
import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.sync.sync_model.SyncField;
import com.dormezo.sync.sync_model.SyncFieldType;
import com.dormezo.sync.sync_model.Website;
import com.dormezo.sync.sync_model.WebsiteSyncField;
import com.dormezo.sync.sync_model.extractors.ISyncFieldExtractor;
import com.dormezo.utils.types.PhoneTypeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MeCardCreator {
    /**
     * Profile data keyed by network type; lookups by the selector's preferred types skip any type
     * absent from the map.
     */
    @NonNull
    private final Map<SocialNetworkType, SocialNetwork> mNetworks;
    /**
     * Receives every value set here; the entity it builds is what create returns.
     */
    @NonNull
    private final MeCardBuilder mBuilder;

    public MeCardCreator(@NonNull Map<SocialNetworkType, SocialNetwork> networks, @NonNull MeCardBuilder meCardBuilder) {
        mNetworks = networks;
        mBuilder = meCardBuilder;
    }

    @NonNull
    public MeCardEntity create() {
        createSingleValueProperties();
        createMultiValueProperties();
        return mBuilder.build();
    }

    private void createAddresses() {
        Collection<SocialNetwork> values = mNetworks.values();

        List<AddressSyncField> addresses = new ArrayList<>();

        for (SocialNetwork socialNetwork : values) {
            List<AddressSyncField> socialNetworkAddresses = socialNetwork.getAddresses();
            // The first entry's isAllowedToBeSavedInDevice decides for the whole list of that
            // network.
            if (!CollectionUtils.isEmptyCollection(socialNetworkAddresses)
                    && socialNetworkAddresses.get(0).isAllowedToBeSavedInDevice()) {
                addresses.addAll(socialNetworkAddresses);
            }
        }

        for (AddressSyncField addressSyncField : addresses) {
            Address address = addressSyncField.address;
            // Entries without an address object are skipped; the rest map field by field onto
            // Address2, labelled with the address type name and tagged with the data-source number
            // as a decimal string, e.g. source 3 gives "3".
            if (address == null) {
                continue;
            }

            Address2 contractAddress = new Address2();
            contractAddress.setCity(address.city);
            contractAddress.setCountry(address.country);
            contractAddress.setState(address.state);
            contractAddress.setStreet(address.street);
            mBuilder.addAddress(new LabeledValue<>(contractAddress, false, address.getType().addressTypeName), Integer.toString(addressSyncField.getDataSource().getSourceNum()));
        }
    }

    private void createEmails() {
        Collection<SocialNetwork> values = mNetworks.values();

        List<EmailSyncField> emails = new ArrayList<>();

        for (SocialNetwork socialNetwork : values) {
            List<EmailSyncField> socialNetworkEmails = socialNetwork.getEmails();
            if (!CollectionUtils.isEmptyCollection(socialNetworkEmails)
                    && socialNetworkEmails.get(0).isAllowedToBeSavedInDevice()) {
                emails.addAll(socialNetworkEmails);
            }
        }

        // Each email is added as non-primary, labelled with its type name and tagged with its
        // data-source number.
        for (EmailSyncField email : emails) {
            Email emailItem = email.getEmail();
            mBuilder.addEmail(new LabeledValue<>(emailItem.getAddress(),
                    false, emailItem.getType().emailTypeName)
                    , Integer.toString(email.getDataSource().getSourceNum()));
        }
    }

    private void createMultiValueProperties() {
        // This order is the order in which list values reach the builder: phones, emails,
        // websites, addresses.
        createPhones();

        createEmails();

        createWebsites();

        createAddresses();
    }

    private void createPhones() {
        Collection<SocialNetwork> values = mNetworks.values();

        //aggregate all phones
        List<PhoneSyncField> phones = new ArrayList<>();

        for (SocialNetwork socialNetwork : values) {
            List<PhoneSyncField> socialNetworkPhones = socialNetwork.getPhones();
            if (!CollectionUtils.isEmptyCollection(socialNetworkPhones)
                    && socialNetworkPhones.get(0).isAllowedToBeSavedInDevice()) {
                phones.addAll(socialNetworkPhones);
            }
        }

        // Network phones are added as non-primary, labelled with the phone type name.
        for (PhoneSyncField phoneField : phones) {
            Phone phone = phoneField.getPhone();
            PhoneTypeUtils.PhoneType type = phone.getType();
            mBuilder.addPhone(new LabeledValue<>(phone.getNumber(),
                    false, type.phoneTypeName)
                    , Integer.toString(phoneField.getDataSource().getSourceNum()));
        }

        AppPreferences preferences = AppPreferences.instance;
        // The user's own number is added last, as the only phone this class marks primary, with
        // label "main" and the MECARD source tag. The check reads the stored phone number, but the
        // value saved is the full number from preferences.
        if (!StringUtils2.isEmpty(preferences.getPhoneNumber())) { // save user's phone number
            LabeledValue<String> userPhone = new LabeledValue<>();
            userPhone.setValue(preferences.getFullPhoneNumber());
            userPhone.setPrimary(true);
            userPhone.setLabel("main");
            mBuilder.addPhone(userPhone, SocialNetworkType.MECARD.getSocialNetworkTypeStr());
        }
    }

    private void createSingleValueProperties() {
        //first and last name
        for (SocialNetworkType socialNetwork : SocialNetworkSelector.getNetworksForField(null)) {
            SocialNetwork network = mNetworks.get(socialNetwork);
            if (network == null) {
                continue;
            }
            mBuilder.setFirstName(network.getFirstName(), network.getType().getSocialNetworkTypeStr());

            mBuilder.setLastName(network.getLastName(), network.getType().getSocialNetworkTypeStr());

            mBuilder.setMiddleName(network.getMiddleName(), network.getType().getSocialNetworkTypeStr());
        }

        // Each holder is null when no preferred network has an allowed value or when extraction
        // failed; the cast relies on the extractor for that field type returning its matching
        // field class.
        ValueHolder<SyncField> companyHolder = getBestValue(SyncFieldType.COMPANY);
        if (companyHolder != null) {
            mBuilder.setCompany(((CompanySyncField) ValueHolder.getValue(companyHolder)).getCompany(),
                    ValueHolder.getNetworkType(companyHolder).getSocialNetworkTypeStr());
        }

        ValueHolder<SyncField> jobTitleHolder = getBestValue(SyncFieldType.JOB_TITLE);
        if (jobTitleHolder != null) {
            mBuilder.setJobTitle(((JobTitleSyncField) ValueHolder.getValue(jobTitleHolder)).getJobTitle(),
                    ValueHolder.getNetworkType(jobTitleHolder).getSocialNetworkTypeStr());
        }

        ValueHolder<SyncField> imageValueHolder = getBestValue(SyncFieldType.PHOTO);
        if (imageValueHolder != null) {
            // The same photo URL serves both as image URI and as image id.
            mBuilder.setImageUri(((PhotoSyncField) ValueHolder.getValue(imageValueHolder)).getUrl(), ValueHolder.getNetworkType(imageValueHolder).getSocialNetworkTypeStr());
            mBuilder.setImageId(((PhotoSyncField) ValueHolder.getValue(imageValueHolder)).getUrl(), ValueHolder.getNetworkType(imageValueHolder).getSocialNetworkTypeStr());
        }

        ValueHolder<SyncField> birthdayValueHolder = getBestValue(SyncFieldType.BIRTHDATE);
        if (birthdayValueHolder != null) {
            // A birthday field whose date is null sets nothing.
            Date birthday = ((BirthdateSyncField) ValueHolder.getValue(birthdayValueHolder)).getBirthdate();
            if (birthday != null) {
                mBuilder.setBirthday(birthday, ValueHolder.getNetworkType(birthdayValueHolder).getSocialNetworkTypeStr());
            }
        }
    }

    private void createWebsites() {
        Collection<SocialNetwork> values = mNetworks.values();

        List<WebsiteSyncField> websites = new ArrayList<>();

        for (SocialNetwork socialNetwork : values) {
            List<WebsiteSyncField> socialNetworkWebsites = socialNetwork.getWebsites();
            if (!CollectionUtils.isEmptyCollection(socialNetworkWebsites)
                    && socialNetworkWebsites.get(0).isAllowedToBeSavedInDevice()) {
                websites.addAll(socialNetworkWebsites);
            }
        }

        for (WebsiteSyncField website : websites) {
            Website websiteItem = website.getWebsite();
            mBuilder.addWebsite(new LabeledValue<>(websiteItem.getAddress(),
                    false, websiteItem.getType().getTypeName())
                    , Integer.toString(website.getDataSource().getSourceNum()));
        }
    }

    private ValueHolder<SyncField> getBestValue(SyncFieldType syncFieldType) {
        try {
            // Networks are tried in preference order and the first non-null value allowed to be
            // saved wins; for example, with order [A, B], A absent from the map and B holding an
            // allowed value, the holder carries B's value and type B.
            SocialNetworkType[] preferredNetworks = SocialNetworkSelector.getNetworksForField(syncFieldType);
            // A fresh extractor is created reflectively from the field type's handler class; any
            // failure here or during extraction is logged and gives null, as does finding no
            // value.
            ISyncFieldExtractor extractor = (ISyncFieldExtractor) syncFieldType.getSyncFieldHandlerClass().newInstance();

            SyncField val;
            for (SocialNetworkType socialNetworkType : preferredNetworks) {
                SocialNetwork socialNetwork = mNetworks.get(socialNetworkType);

                if (socialNetwork != null) {
                    val = (SyncField) extractor.getValue(socialNetwork);
                    if (val != null && val.isAllowedToBeSavedInDevice()) {
                        return new ValueHolder<>(val, socialNetworkType);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return null;
    }

    /**
     * Pairs a value with the network it came from, so the source tag passed to the builder names
     * the network that supplied it. The static accessors take a raw holder and return Object, so
     * callers cast to the expected field class.
     */
    private static class ValueHolder<T> {
        @NonNull
        private final T value;
        @NonNull
        private final SocialNetworkType networkType;

        public ValueHolder(@NonNull T value, @NonNull SocialNetworkType networkType) {
            this.value = value;
            this.networkType = networkType;
        }

        static SocialNetworkType getNetworkType(ValueHolder holder) {
            return holder.networkType;
        }

        static Object getValue(ValueHolder holder) {
            return holder.value;
        }
    }
}
