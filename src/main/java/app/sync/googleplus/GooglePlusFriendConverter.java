/*
 * Binds the shared Google+ conversion to friend entities. convertFirst only delegates, so friends
 * map through exactly the same builders as plain users.
 */
package app.sync.googleplus;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.gp.entities.GPFriendUser;
import com.dormezo.sync.sync_model.SocialNetwork;

public class GooglePlusFriendConverter extends GooglePlusBaseConverter<GPFriendUser> {

    public GooglePlusFriendConverter(long detectionMethodNumber) {
        super(detectionMethodNumber);
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull GPFriendUser src) {
        return super.convertFirst(src);
    }
}
