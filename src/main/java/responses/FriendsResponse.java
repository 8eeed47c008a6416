package responses;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.util.ArrayList;

import s3.BasicUserData;

/** Reply of get_accounts: what the server knows of the accounts asked about. */
public class FriendsResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    @SerializedName("users")
    private ArrayList<BasicUserData> mUsers;

    public ArrayList<BasicUserData> getUsers() {
        return mUsers;
    }
}
