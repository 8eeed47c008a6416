package lib.syncme.sync.utils.converters;

import app.callerid.convert.SocialNetworkConverter;

import com.dormezo.sn_managers.base.entities.ISMSNUser;
import com.dormezo.sync.sync_model.SocialNetwork;

/**
 * Converts any network user to a SocialNetwork carrying only the friend flag and the given
 * update timestamp. One-way: convertSecond throws.
 */
public class TimestampConverter<T extends ISMSNUser> extends SocialNetworkConverter<T> {

    public TimestampConverter(long serverTimestamp) {
        super(serverTimestamp);
    }

    @Override
    public T convertSecond(SocialNetwork socialNetwork) {
        throw new UnsupportedOperationException("TimestampConverter converts users to networks only");
    }
}
