/*
 * Applies the shared Google+ conversion to plain user entities. The override adds nothing, so the
 * result is exactly what the base converter builds.
 */
package app.sync.googleplus;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.gp.entities.GPUser;
import com.dormezo.sync.sync_model.SocialNetwork;

public class GooglePlusUserConverter extends GooglePlusBaseConverter<GPUser> {

    public GooglePlusUserConverter(long detectionMethodNumber) {
        super(detectionMethodNumber);
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull GPUser src) {
        return super.convertFirst(src);
    }
}
