package app.callerid.convert;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNUser;
import com.dormezo.sync.sync_model.SocialNetwork;

/**
 * Convert a {@link ISMSNUser}, which holds a social network profile data, to a {@link SocialNetwork}.
 *
 * @param <T> the social network user entity each social network implements.
 */
public abstract class SocialNetworkConverter<T extends ISMSNUser> extends BidirectionalConverter<T, SocialNetwork> {

    /**
     * Set once in the constructor, so every user converted by this instance gets the same
     * last-update timestamp.
     */
    private final long mServerTimestamp;

    public SocialNetworkConverter(long serverTimestamp) {
        mServerTimestamp = serverTimestamp;
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull T snUser) {
        // Only the friend flag and the timestamp are set here.
        SocialNetwork socialNetworkFieldGroup = new SocialNetwork();

        socialNetworkFieldGroup.setIsFriend(snUser.isFriend());
        socialNetworkFieldGroup.setLastDataUpdateTimestamp(mServerTimestamp);

        return socialNetworkFieldGroup;
    }
}
