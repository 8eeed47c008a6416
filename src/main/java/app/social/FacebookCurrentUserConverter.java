/*
 * Converts the current Facebook user into a SocialNetwork record. It adds the user's email on top
 * of everything the parent converter fills.
 */
package app.social;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sn_managers.fb.entities.FBCurrentUser;
import com.dormezo.sync.sync_model.DataSource;
import com.dormezo.sync.sync_model.Email;
import com.dormezo.sync.sync_model.EmailSyncField;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.utils.types.EmailTypeUtils;

import java.util.Arrays;
import java.util.List;

public class FacebookCurrentUserConverter extends FacebookUserConverter<FBCurrentUser> {

    public FacebookCurrentUserConverter(long analyticsId) {
        super(analyticsId);
    }

    /**
     * With no email this returns null, so the record's email list is set to null rather than to an
     * empty list. Otherwise it returns a fixed-size one-element list holding a HOME email, with
     * the first constructor argument true and the source FACEBOOK.
     */
    @Nullable
    private List<EmailSyncField> createEmailFields(FBCurrentUser fbUser) {
        if (fbUser.getEmail() == null) {
            return null;
        }

        Email email = new Email(EmailTypeUtils.EmailType.HOME, fbUser.getEmail());
        return Arrays.asList(new EmailSyncField(true, DataSource.FACEBOOK, email));
    }


    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull FBCurrentUser fbUser) {
        SocialNetwork socialNetwork = super.convertFirst(fbUser);
        socialNetwork.setEmails(createEmailFields(fbUser));

        return socialNetwork;
    }
}
