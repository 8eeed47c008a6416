/*
 * Binds the LinkedIn base converter to the current-user entity. convertFirst only delegates, so
 * the output matches the base mapping exactly.
 */
package linkedin;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.ln.entities.LNCurrentUser;
import com.dormezo.sync.sync_model.SocialNetwork;

public class LNCurrentUserConverter extends LNBaseConverter<LNCurrentUser> {
    public LNCurrentUserConverter(long lastUpdatedMillis) {
        super(lastUpdatedMillis);
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull  LNCurrentUser lnCurrentUser) {
        return super.convertFirst(lnCurrentUser);
    }
}
