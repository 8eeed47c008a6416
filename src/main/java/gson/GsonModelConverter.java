package gson;

import androidx.annotation.Nullable;

import com.dormezo.sn_managers.ig.entities.IGUser;
import com.dormezo.sn_managers.ig.gson_models.IGGsonUserModel;

/**
 * Copies an Instagram user model onto a new IGUser (or subclass). With splitFullName the full name
 * is split at its last space into first and last name; otherwise it all goes to the first name.
 */
public class GsonModelConverter {
    private final boolean mSplitFullName;

    public GsonModelConverter(boolean splitFullName) {
        mSplitFullName = splitFullName;
    }

    /**
     * The big picture is the profile picture asked at bigImageSize pixels (its "sNNNxNNN" part
     * replaced); null for a null model.
     */
    @Nullable
    public <T extends IGUser> T convert(@Nullable IGGsonUserModel model, Class<T> userClass, String bigImageSize) throws ReflectiveOperationException {
        if (model == null) return null;
        T user = userClass.getDeclaredConstructor().newInstance();
        user.setIdStr(model.getId());
        user.setUserName(model.getUserName());
        user.setWebsite(model.getWebsite());
        String fullName = model.getFullName() == null ? "" : model.getFullName().trim();
        int space = fullName.lastIndexOf(' ');
        if (mSplitFullName && space > 0) {
            user.setFirstName(fullName.substring(0, space).trim());
            user.setLastName(fullName.substring(space + 1));
        } else {
            user.setFirstName(fullName);
        }
        String picture = model.getProfilePicture();
        user.setSmallPictureUrl(picture);
        user.setBigPictureUrl(picture == null ? null
                : picture.replaceFirst("/s\\d+x\\d+/", "/s" + bigImageSize + "x" + bigImageSize + "/"));
        return user;
    }
}
