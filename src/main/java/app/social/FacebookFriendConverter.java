/*
 * Converts friend users into SocialNetwork records through the shared parent logic, and also back
 * again. In the reverse direction convertSecond rebuilds an FBUser field by field and wraps it in
 * an FBFriendUser.
 */
package app.social;

import androidx.annotation.NonNull;

import app.collections.CollectionUtils;

import com.dormezo.sn_managers.fb.entities.FBFriendUser;
import com.dormezo.sn_managers.fb.entities.FBUser;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.sync.sync_model.WebsiteSyncField;

import java.util.ArrayList;
import java.util.List;

public class FacebookFriendConverter extends FacebookUserConverter<FBFriendUser> {


    public FacebookFriendConverter(long analyticsId) {
        super(analyticsId);
    }

    /**
     * Adds nothing to the parent conversion.
     */
    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull FBFriendUser sourceToConvert) {
        return super.convertFirst(sourceToConvert);
    }

    /**
     * This overrides the parent's convertSecond, which throws, so friends can be converted back
     * while the current-user and plain converters cannot.
     */
    @NonNull
    @Override
    public FBFriendUser convertSecond(@NonNull SocialNetwork sourceToConvert) {
        FBUser fbUser = new FBUser();

        fbUser.setAPILevel(sourceToConvert.getAPILevel());

        // A null optional part in the source is skipped, which leaves that FBUser property at
        // whatever the FBUser constructor set.
        if (sourceToConvert.getBirthdate() != null) {
            fbUser.setBirthday(sourceToConvert.getBirthdate().getBirthdate());
        }

        if (sourceToConvert.getBigPhoto() != null) {
            fbUser.setBigImageUrl(sourceToConvert.getBigPhoto().getUrl());
        }

        fbUser.setFirstName(sourceToConvert.getFirstName());
        fbUser.setMiddleName(sourceToConvert.getMiddleName());
        fbUser.setLastName(sourceToConvert.getLastName());
        fbUser.setUid(sourceToConvert.getUId());
        fbUser.setSmallImageUrl(sourceToConvert.getSmallImageUrl());

        // Only the first email's address is kept. For example, a source with two emails yields
        // just the first one. A list that CollectionUtils counts as empty leaves the email unset.
        if (!CollectionUtils.isEmptyCollection(sourceToConvert.getEmails())) {
            fbUser.setEmail(sourceToConvert.getEmails().get(0).getEmail().getAddress());
        }

        if (sourceToConvert.getGender() != null) {
            fbUser.setGender(sourceToConvert.getGender().getTypeStr());
        }


        // Each website's address is copied in source order into a new list. For example, two
        // website fields become a two-string list.
        if (!CollectionUtils.isEmptyCollection(sourceToConvert.getWebsites())) {
            List<String> websites = new ArrayList<>();
            for (WebsiteSyncField website : sourceToConvert.getWebsites()) {
                websites.add(website.getWebsite().getAddress());
            }
            fbUser.setWebsite(websites);
        }

        fbUser.setFriend(sourceToConvert.isFriend());

        fbUser.setFullName(sourceToConvert.getFullName());


        return new FBFriendUser(fbUser);
    }
}
