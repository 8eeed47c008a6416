package app.contactdetails;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * A contact handed to the details screen inside the launch intent.
 */
public interface ContactDetails extends Serializable {
    @Nullable
    String getId();

    @Nullable
    String getContactKey();

    @Nullable
    String getFullName();

    @Nullable
    String getContactPhoneNumber();

    @Nullable
    String getContactPhotoUrl();
}
