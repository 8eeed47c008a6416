package responses;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

/** Reply of the contacts-and-networks upload. */
public class UserUpdateResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    /** How many contacts the server stored. */
    @SerializedName("contacts_count")
    private int mContactsCount;

    public int getContactsCount() {
        return mContactsCount;
    }
}
