/*
 * Binds the LinkedIn base converter to friend entities. convertFirst only delegates, so friends
 * are mapped exactly like any other LinkedIn user.
 */
package linkedin;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.ln.entities.LNFriendUser;
import com.dormezo.sync.sync_model.SocialNetwork;

public class LNFriendUserConverter extends LNBaseConverter<LNFriendUser> {
    public LNFriendUserConverter(long lastUpdatedMillis) {
        super(lastUpdatedMillis);
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull LNFriendUser lnFriendUser) {
        return super.convertFirst(lnFriendUser);
    }

}
