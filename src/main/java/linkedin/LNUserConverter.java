/*
 * Binds the LinkedIn base converter to the plain user entity. convertFirst only delegates to the
 * base mapping.
 */
package linkedin;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.ln.entities.LNUser;
import com.dormezo.sync.sync_model.SocialNetwork;

public class LNUserConverter extends LNBaseConverter<LNUser> {
    public LNUserConverter(long lastUpdatedMillis) {
        super(lastUpdatedMillis);
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull LNUser lnUser) {
        return super.convertFirst(lnUser);
    }
}
