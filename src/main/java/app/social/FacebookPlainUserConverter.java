/*
 * Concrete converter for plain FBUser objects. It only exposes the parent's conversion, and its
 * convertSecond still throws UnsupportedOperationException.
 */
package app.social;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.fb.entities.FBUser;
import com.dormezo.sync.sync_model.SocialNetwork;

public class FacebookPlainUserConverter extends FacebookUserConverter<FBUser> {


    public FacebookPlainUserConverter(long analyticsId) {
        super(analyticsId);
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull FBUser sourceToConvert) {
        return super.convertFirst(sourceToConvert);
    }
}
