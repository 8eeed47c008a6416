/*
 * Fills the fields shared by every Facebook user kind: names, id, thumbnail and profile link. It
 * builds on the result of the base SocialNetworkConverter and sets the type to FACEBOOK.
 * FacebookUserConverter calls it as the first stage of its convertFirst.
 */
package app.social;

import androidx.annotation.NonNull;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.fb.entities.FBUserHeader;
import com.dormezo.sync.sync_model.SocialNetwork;

import app.callerid.convert.SocialNetworkConverter;

abstract class FacebookHeaderConverter<T extends FBUserHeader> extends SocialNetworkConverter<T> {


    public FacebookHeaderConverter(long analyticsId) {
        super(analyticsId);
    }

    @NonNull
    public SocialNetwork convertHeader(@NonNull T fbUser) {
        // This calls the base class's convertFirst directly, not the subclass override. A subclass
        // whose convertFirst calls convertHeader therefore does not recurse.
        SocialNetwork socialNetwork = super.convertFirst(fbUser);

        socialNetwork.setType(SocialNetworkType.FACEBOOK);
        socialNetwork.setFirstName(fbUser.getFirstName());
        socialNetwork.setLastName(fbUser.getLastName());
        socialNetwork.setMiddleName(fbUser.getMiddleName());
        socialNetwork.setId(fbUser.getUid());
        socialNetwork.setThumbnail(fbUser.getSmallImageUrl());
        socialNetwork.setProfileUrl(fbUser.getProfileLink());

        return socialNetwork;
    }
}
