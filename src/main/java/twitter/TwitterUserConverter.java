/*
 * Maps a Twitter user onto a SocialNetwork in one direction only. convertFirst starts from the
 * base converter's result, stamps the TWITTER type, and copies the names, the string form of the
 * id, the screen name and the thumbnail. convertSecond refuses the reverse direction.
 */
package twitter;

import androidx.annotation.NonNull;

import app.callerid.convert.SocialNetworkConverter;
import app.util.StringUtils2;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.tw.entities.TWUser;
import com.dormezo.sync.sync_model.DataSource;
import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SocialNetwork;

/**
 * Converts a Twitter user to a TWITTER SocialNetwork: names, numeric id, screen name and photos.
 */
public class TwitterUserConverter extends SocialNetworkConverter<TWUser> {

    public TwitterUserConverter(long lastUpdatedMillis) {
        super(lastUpdatedMillis);
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull TWUser twUser) {
        // The base call builds the object first, so the fields set below override anything it
        // filled in.
        SocialNetwork result = super.convertFirst(twUser);
        result.setType(SocialNetworkType.TWITTER);
        result.setFirstName(twUser.getFirstName());
        result.setMiddleName(twUser.getMiddleName());
        result.setLastName(twUser.getLastName());
        result.setId(twUser.getIdStr());
        result.setUserName(twUser.getUserName());
        result.setThumbnail(twUser.getSmallImageUrl());
        String bigPictureUrl = twUser.getBigPictureUrl();
        // A big photo is set, tagged with the Twitter data source, only when the large picture URL
        // is non-empty; otherwise the big photo is whatever the base call left.
        if (!StringUtils2.isEmpty(bigPictureUrl)) {
            result.setBigPhoto(new PhotoSyncField(true, DataSource.TWITTER, bigPictureUrl));
        }
        return result;
    }

    @NonNull
    @Override
    public TWUser convertSecond(@NonNull SocialNetwork socialNetwork) {
        // Reverse conversion is never supported, and every caller gets this exception.
        throw new UnsupportedOperationException("not in use");
    }
}
