/*
 * Collects contact fields for one MeCardEntity, each tagged with a source string. Phones, emails,
 * websites and addresses are kept as parallel value and source lists, and build pushes them,
 * together with the social networks, into the entity. Scalar fields such as names, company,
 * birthday and image go straight into the entity through the setters. One constructor seeds social
 * networks from a collection. The other copies an existing entity's values with the sources
 * recorded in its metadata.
 */
package app.mecard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.collections.CollectionUtils;
import model.Address2;
import model.LabeledValue;
import app.util.StringUtils2;

import com.dormezo.entities.MeCardEntity;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sync.sync_model.SocialNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class MeCardBuilder {

    private final MeCardEntity entity = new MeCardEntity();

    /**
     * Not final: the copy constructor swaps in the source entity's list, which may be null, hence
     * the check in applySocialNetworks.
     */
    private ArrayList<LabeledValue.SourcedValueBuilder> socialNetworks = new ArrayList<>();

    /**
     * Each value list has a parallel source list, and every add method appends to both, so source
     * i names the origin of value i.
     */
    private final ArrayList<LabeledValue<String>> phones = new ArrayList<>();
    private final ArrayList<String> phoneSources = new ArrayList<>();

    private final ArrayList<LabeledValue<String>> emails = new ArrayList<>();
    private final ArrayList<String> emailSources = new ArrayList<>();

    private final ArrayList<LabeledValue<String>> websites = new ArrayList<>();
    private final ArrayList<String> websiteSources = new ArrayList<>();

    private final ArrayList<LabeledValue<Address2>> addresses = new ArrayList<>();
    private final ArrayList<String> addressSources = new ArrayList<>();

    /**
     * Turns each network into a builder holding its uid as value and its type string as source;
     * the other lists start empty.
     */
    public MeCardBuilder(@NonNull Collection<SocialNetwork> allSocialNetworks) {
        for (SocialNetwork socialNetwork : allSocialNetworks) {
            LabeledValue.SourcedValueBuilder socialNetworkBuilder = new LabeledValue.SourcedValueBuilder();
            socialNetworkBuilder.setValue(socialNetwork.getUId());
            socialNetworkBuilder.setSource(socialNetwork.getType().getSocialNetworkTypeStr());
            socialNetworks.add(socialNetworkBuilder);
        }
    }

    private void applyAddresses() {
        entity.setAddresses(addresses, addressSources);
    }

    private void applyEmails() {
        entity.setEmails(emails, emailSources);
    }

    private void applySocialNetworks() {
        if (socialNetworks != null) {
            entity.setSocialNetworks(socialNetworks);
        }
    }

    private void applyPhones() {
        entity.setPhones(phones, phoneSources);
    }

    private void applyWebsites() {
        entity.setWebsites(websites, websiteSources);
    }

    public void addAddress(@NonNull LabeledValue<Address2> addressValue, @NonNull String source) {
        addresses.add(addressValue);
        addressSources.add(source);
    }

    public void addEmail(@NonNull LabeledValue<String> emailValue, @NonNull String source) {
        emails.add(emailValue);
        emailSources.add(source);
    }

    public void addPhone(@NonNull LabeledValue<String> phoneValue, @NonNull String source) {
        phones.add(phoneValue);
        phoneSources.add(source);
    }

    public void addWebsite(@NonNull LabeledValue<String> websiteValue, @NonNull String source) {
        websites.add(websiteValue);
        websiteSources.add(source);
    }

    /**
     * Applies the social networks and the four list pairs in a fixed order and returns the same
     * entity instance on every call.
     */
    @NonNull
    public MeCardEntity build() {
        applySocialNetworks();
        applyPhones();
        applyEmails();
        applyWebsites();
        applyAddresses();

        return entity;
    }

    /**
     * A null argument leaves an empty builder, whose social network list is still empty from its
     * initializer. Otherwise each non-empty list is copied together with its metadata sources.
     * Each present scalar takes the first source from its metadata, so that source list must not
     * be empty.
     */
    public MeCardBuilder(@Nullable MeCardEntity originalMecard) {

        if (originalMecard == null) {
            return;
        }

        this.socialNetworks = originalMecard.getSocialNetworks();
        ArrayList<LabeledValue<String>> emails = originalMecard.getEmails();
        MeCardEntity.PropertiesMetaData propertiesMetaData = originalMecard.getPropertiesMetaData();

        if (!CollectionUtils.isEmptyCollection(emails)) {
            this.emails.addAll(emails);
            // Sources are appended as one batch after the values, so their pairing with the values
            // depends on the metadata listing them in the same order.
            emailSources.addAll(propertiesMetaData.getEmailsMetaData().getSources());
        }

        ArrayList<LabeledValue<Address2>> addresses = originalMecard.getAddresses();
        if (!CollectionUtils.isEmptyCollection(addresses)) {
            this.addresses.addAll(addresses);
            addressSources.addAll(propertiesMetaData.getAddressesMetaData().getSources());
        }

        ArrayList<LabeledValue<String>> phones = originalMecard.getPhones();
        if (!CollectionUtils.isEmptyCollection(phones)) {
            this.phones.addAll(phones);
            phoneSources.addAll(propertiesMetaData.getPhonesMetaData().getSources());
        }

        ArrayList<LabeledValue<String>> websites = originalMecard.getWebsites();
        if (!CollectionUtils.isEmptyCollection(websites)) {
            this.websites.addAll(websites);
            websiteSources.addAll(propertiesMetaData.getWebsitesMetaData().getSources());
        }

        Date birthday = originalMecard.getBirthday();
        if (birthday != null) {
            entity.setBirthday(birthday, propertiesMetaData.getBirthdayMetaData().getSources().get(0));
        }

        String jobTitle = originalMecard.getJobTitle();
        if (!StringUtils2.isEmpty(jobTitle)) {
            entity.setJobTitle(jobTitle, propertiesMetaData.getJobTitleMetaData().getSources().get(0));
        }

        String company = originalMecard.getCompany();
        if (!StringUtils2.isEmpty(company)) {
            entity.setCompany(company, propertiesMetaData.getCompanyMetaData().getSources().get(0));
        }

        String firstName = originalMecard.getFirstName();
        if (!StringUtils2.isEmpty(firstName)) {
            entity.setFirstName(firstName, propertiesMetaData.getFirstNameMetaData().getSources().get(0));
        }

        String middleName = originalMecard.getMiddleName();
        if (!StringUtils2.isEmpty(middleName)) {
            entity.setMiddleName(middleName, propertiesMetaData.getMiddleNameMetaData().getSources().get(0));
        }

        String lastName = originalMecard.getLastName();
        if (!StringUtils2.isEmpty(lastName)) {
            entity.setLastName(lastName, propertiesMetaData.getLastNameMetaData().getSources().get(0));
        }

        String imageId = originalMecard.getImageId();
        // An image id without a recorded source falls back to the MECARD type string, and that
        // same source is used for the image URI.
        if (imageId != null) {
            ArrayList<String> sources = propertiesMetaData.getImageUriMetaData().getSources();
            String source = CollectionUtils.isEmptyCollection(sources) ?
                    SocialNetworkType.MECARD.getSocialNetworkTypeStr() : sources.get(0);
            entity.setImageId(imageId, source);
            entity.setImageUri(originalMecard.getImageUri(), source);
        }
    }

    /**
     * The scalar setters write to the entity immediately, so they take effect whether or not build
     * runs afterwards.
     */
    public void setBirthday(@NonNull Date birthday, @NonNull String source) {
        entity.setBirthday(birthday, source);
    }

    public void setCompany(String company, @NonNull String source) {
        entity.setCompany(company, source);
    }

    public void setFirstName(String firstName, String source) {
        entity.setFirstName(firstName, source);
    }

    public void setImageId(@Nullable String imageId, @NonNull String source) {
        entity.setImageId(imageId, source);
    }

    public void setImageUri(@Nullable String imageUri, @NonNull String source) {
        entity.setImageUri(imageUri, source);
    }

    public void setJobTitle(String jobTitle, @NonNull String source) {
        entity.setJobTitle(jobTitle, source);
    }

    public void setLastName(String lastName, String source) {
        entity.setLastName(lastName, source);
    }

    public void setMiddleName(String middleName, @NonNull String source) {
        entity.setMiddleName(middleName, source);
    }
}
