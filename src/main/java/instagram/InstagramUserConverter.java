/*
 * Builds an INSTAGRAM SocialNetwork record from an IGUser. The parent converter creates the
 * record, then this class fills the names, id, user name, thumbnail and big photo. Converting back
 * to an IGUser is not supported.
 */
package instagram;

import androidx.annotation.NonNull;

import app.callerid.convert.SocialNetworkConverter;
import app.util.StringUtils2;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.ig.entities.IGUser;
import com.dormezo.sync.sync_model.DataSource;
import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SocialNetwork;

/**
 * Converts an Instagram user to an INSTAGRAM SocialNetwork: names, id, user name and photos.
 */
public class InstagramUserConverter extends SocialNetworkConverter<IGUser> {

    public InstagramUserConverter(long lastUpdated) {
        super(lastUpdated);
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull IGUser igUser) {
        // The parent converter creates the record, built with the lastUpdated value given to the
        // constructor. The setters below add the Instagram fields on top of it.
        SocialNetwork result = super.convertFirst(igUser);
        result.setType(SocialNetworkType.INSTAGRAM);
        result.setFirstName(igUser.getFirstName());
        result.setMiddleName(igUser.getMiddleName());
        result.setLastName(igUser.getLastName());
        result.setId(igUser.getIdStr());
        result.setUserName(igUser.getUserName());
        result.setThumbnail(igUser.getSmallImageUrl());
        String bigPictureUrl = igUser.getBigPictureUrl();
        // An empty or missing big picture URL leaves the big photo unset instead of storing an
        // empty PhotoSyncField. The thumbnail URL is copied whether or not it is empty.
        if (!StringUtils2.isEmpty(bigPictureUrl)) {
            result.setBigPhoto(new PhotoSyncField(true, DataSource.INSTAGRAM, bigPictureUrl));
        }
        return result;
    }

    @NonNull
    @Override
    public IGUser convertSecond(@NonNull SocialNetwork socialNetwork) {
        // Every call throws, so this converter can only go from IGUser to SocialNetwork.
        throw new UnsupportedOperationException("not in use");
    }
}
