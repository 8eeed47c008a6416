/*
 * Converts a LinkedIn user entity into a SocialNetwork sync record. The superclass conversion runs
 * first, then the LinkedIn type, names, id, thumbnail, photo, company, job title and email are
 * filled in. Each sync field is built with true and DataSource.LINKEDIN. Conversion runs only in
 * this direction.
 */
package linkedin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.dormezo.general.enums.Gender;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.ln.entities.LNUser;
import com.dormezo.sync.sync_model.CompanySyncField;
import com.dormezo.sync.sync_model.DataSource;
import com.dormezo.sync.sync_model.Email;
import com.dormezo.sync.sync_model.EmailSyncField;
import com.dormezo.sync.sync_model.JobTitleSyncField;
import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.utils.types.EmailTypeUtils;

import java.util.ArrayList;
import java.util.List;

import app.callerid.convert.SocialNetworkConverter;

public abstract class LNBaseConverter<T extends LNUser> extends SocialNetworkConverter<T> {
    public LNBaseConverter(long lastUpdatedMillis) {
        super(lastUpdatedMillis);
    }

    /**
     * Returns null when there is no job or the company name is empty, so the record's company is
     * set to null.
     */
    private CompanySyncField createCompanyField(LNUser.LNUserJob userJob) {
        if (userJob != null && !StringUtils2.isEmpty(userJob.getCompanyName()))
            return new CompanySyncField(true, DataSource.LINKEDIN, userJob.getCompanyName());

        return null;
    }

    @Nullable
    private JobTitleSyncField createJobTitleField(LNUser.LNUserJob userJob) {
        if (userJob != null && !StringUtils2.isEmpty(userJob.getJobTitle())) {
            return new JobTitleSyncField(true, DataSource.LINKEDIN, userJob.getJobTitle());
        } else {
            return null;
        }
    }

    /**
     * A null result leaves the big photo unset, which happens when the picture URL is empty
     * according to StringUtils2.
     */
    private PhotoSyncField createPhotoField(T lnUser) {
        String pictureUrl = lnUser.getBigPictureUrl();
        if(StringUtils2.isEmpty(pictureUrl)){
            return null;
        }
        return new PhotoSyncField(true, DataSource.LINKEDIN, pictureUrl);
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull T lnUser) {
        SocialNetwork result = super.convertFirst(lnUser);

        result.setType(SocialNetworkType.LINKEDIN);

        result.setBigPhoto(createPhotoField(lnUser));
        result.setFirstName(lnUser.getFirstName());
        result.setLastName(lnUser.getLastName());
        result.setId(lnUser.getuId());
        result.setThumbnail(lnUser.getSmallImageUrl());
        // Gender is always UNDEFINED, whatever the user data holds.
        result.setGender(Gender.UNDEFINED);
        result.setCompany(createCompanyField(lnUser.getUserJob()));
        // The job is read twice, once for the company and once for the title, and each field is
        // judged on its own.
        result.setJobTitle(createJobTitleField(lnUser.getUserJob()));

        String userEmail = lnUser.getEmail();
        // Only null is checked here, unlike the isEmpty checks used for the other fields. When the
        // email is null, setEmails is not called and the record keeps whatever the superclass
        // conversion set.
        if(userEmail!=null) {
            // The email is always typed HOME and stored as the only entry in the list.
            EmailSyncField emailSyncField = new EmailSyncField(true, DataSource.LINKEDIN, new Email(EmailTypeUtils.EmailType.HOME, userEmail));
            List<EmailSyncField> emailList = new ArrayList<>();
            emailList.add(emailSyncField);
            result.setEmails(emailList);
        }
        return result;
    }

    @NonNull
    @Override
    public T convertSecond(@NonNull SocialNetwork socialNetwork) {
        // Throws on every call, so this conversion works only from entity to record.
        throw  new UnsupportedOperationException("not in use");
    }
}
