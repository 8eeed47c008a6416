/*
 * Turns a Facebook user into a SocialNetwork record in two stages. First convertHeader fills
 * names, id and links. Then convertFirst adds address, big photo, birthdate, company, job title,
 * websites, gender and API level, each from a private helper that returns null when the source
 * lacks the data. Every sync field created here carries DataSource.FACEBOOK, and only the photo
 * field gets true as its first argument. The reverse conversion throws, so a subclass must
 * override it.
 */
package app.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.dormezo.general.enums.Gender;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.fb.entities.FBUser;
import com.dormezo.sync.sync_model.Address;
import com.dormezo.sync.sync_model.AddressSyncField;
import com.dormezo.sync.sync_model.BirthdateSyncField;
import com.dormezo.sync.sync_model.CompanySyncField;
import com.dormezo.sync.sync_model.DataSource;
import com.dormezo.sync.sync_model.JobTitleSyncField;
import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.sync.sync_model.Website;
import com.dormezo.sync.sync_model.WebsiteSyncField;
import com.dormezo.utils.types.AddressTypeUtils;
import com.dormezo.utils.types.WebsiteTypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class FacebookUserConverter<T extends FBUser> extends FacebookHeaderConverter<T> {


    public FacebookUserConverter(long analyticsId) {
        super(analyticsId);
    }

    /**
     * A null location gives null. Otherwise the result is a fixed-size one-element list with a
     * HOME address built from city, state and country, with a null first argument.
     */
    @Nullable
    private List<AddressSyncField> createAddressFields(FBUser fbUser) {
        if (fbUser.getLocation() == null) {
            return null;
        }

        Address address = new Address(null, fbUser.getLocation().getCity(), fbUser.getLocation().getState(), fbUser.getLocation().getCountry(), AddressTypeUtils.AddressType.HOME);
        return Arrays.asList(new AddressSyncField(false, DataSource.FACEBOOK, address));
    }

    /**
     * A URL that StringUtils2 judges empty yields null, so setBigPhoto receives null.
     */
    @Nullable
    private PhotoSyncField createPhotoField(FBUser fbUser) {
        String url = fbUser.getBigImageUrl();
        if (StringUtils2.isEmpty(url)) {
            return null;
        }

        return new PhotoSyncField(true, DataSource.FACEBOOK, url);
    }

    @Nullable
    private BirthdateSyncField createBirthdateField(FBUser fbUser) {
        if (fbUser.getBirthday() == null) {
            return null;
        }

        return new BirthdateSyncField(false, DataSource.FACEBOOK, fbUser.getBirthday());
    }

    /**
     * Only the first work entry is read. A null or empty list, a null first entry or an empty
     * employer each give null. For example, a blank first employer followed by a named second one
     * still gives null.
     */
    @Nullable
    private CompanySyncField createCompanyField(FBUser fbUser) {
        if (fbUser.getWorkList() == null || fbUser.getWorkList().isEmpty() || fbUser.getWorkList().get(0) == null || StringUtils2.isEmpty(fbUser.getWorkList().get(0).getEmployer())) {
            return null;
        }

        return new CompanySyncField(false, DataSource.FACEBOOK, fbUser.getWorkList().get(0).getEmployer());
    }

    /**
     * This uses the same checks as the company field, applied to the first entry's position
     * instead.
     */
    @Nullable
    private JobTitleSyncField createJobTitleField(FBUser fbUser) {
        if (fbUser.getWorkList() == null || fbUser.getWorkList().isEmpty() || fbUser.getWorkList().get(0) == null || StringUtils2.isEmpty(fbUser.getWorkList().get(0).getPosition())) {
            return null;
        }

        return new JobTitleSyncField(false, DataSource.FACEBOOK, fbUser.getWorkList().get(0).getPosition());
    }

    /**
     * A null list gives null, but an empty list gives an empty list. Otherwise there is one HOME
     * website field per string, in order.
     */
    @Nullable
    private List<WebsiteSyncField> createWebsiteFields(FBUser fbUser) {
        if (fbUser.getWebsite() == null) {
            return null;
        }

        List<WebsiteSyncField> websites = new ArrayList<>();
        for (String website : fbUser.getWebsite()) {
            websites.add(new WebsiteSyncField(false, DataSource.FACEBOOK, new Website(website, WebsiteTypeUtils.WebsiteType.HOME)));
        }

        return websites;
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull T fbUser) {
        SocialNetwork socialNetwork = super.convertHeader(fbUser);

        socialNetwork.setType(SocialNetworkType.FACEBOOK);
        socialNetwork.setAddresses(createAddressFields(fbUser));
        socialNetwork.setBigPhoto(createPhotoField(fbUser));
        socialNetwork.setBirthdate(createBirthdateField(fbUser));
        socialNetwork.setCompany(createCompanyField(fbUser));
        socialNetwork.setJobTitle(createJobTitleField(fbUser));
        socialNetwork.setWebsites(createWebsiteFields(fbUser));
        // The raw gender string is mapped to the enum by Gender.getTypeByStr.
        socialNetwork.setGender(Gender.getTypeByStr(fbUser.getGender()));

        socialNetwork.setAPILevel(fbUser.getAPILevel());

        return socialNetwork;
    }

    @NonNull
    @Override
    public T convertSecond(@NonNull SocialNetwork sourceToConvert) {
        throw new UnsupportedOperationException("not in use");
    }
}
