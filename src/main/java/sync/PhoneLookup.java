/*
 * Holds one process-wide phone lookup response and a staged contact list, and filters the
 * response's users by social network. getUsersByNetwork walks every user in the response and each
 * of that user's networks, collecting the users that have the requested type. It returns null when
 * there is no response or user list, and an empty list when nothing matches.
 */
package sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.FileStore;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sync.sync_model.SyncContactHolder;
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse.NetworkBasicObject;
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse.UserBasicObject;
import com.dormezo.web_services.smartcloud.sync.response.DCGetPhoneInfoResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the results of a phone number lookup
 */
public class PhoneLookup {

    /**
     * The only instance, since the constructor is private.
     */
    @NonNull
    public static final PhoneLookup INSTANCE = new PhoneLookup();

    private final transient FileStore lock = new FileStore();

    private DCGetPhoneInfoResponse phoneInfo; //the immediate web response of a Phone Lookup

    /**
     * Created in the constructor, so getStage never returns null.
     */
    private Contacts stage;

    private PhoneLookup() {
        stage = new Contacts();
    }

    public synchronized Contacts getStage() {
        return stage;
    }

    /**
     * Returning users that have specified {@link SocialNetworkType }, or null when there is no lookup result
     */
    @Nullable
    public List<UserBasicObject> getUsersByNetwork(@NonNull SocialNetworkType socialNetworkType) {
        // Starts empty, so a response with users but none on this network yields an empty list,
        // unlike the null returned for no response.
        List<UserBasicObject> users = new ArrayList<>();
        if (null != phoneInfo &&
                null != phoneInfo.data.userBasicObjects) {
            for (UserBasicObject user : phoneInfo.data.userBasicObjects) {
                // Users with no network list are skipped instead of causing a null dereference.
                if (null == user.networkBasicObject) continue;
                for (NetworkBasicObject network : user.networkBasicObject) {
                    // The network type string is parsed as an int on each comparison; a
                    // non-numeric string throws NumberFormatException.
                    if (network.type == Integer.parseInt(socialNetworkType.getSocialNetworkTypeStr())) {
                        users.add(user);
                        // Stops at the first matching network, so a user with two networks of this
                        // type is added only once.
                        break;
                    }
                }
            }
        } else {
            users = null;
        }
        return users;
    }

    public static class Contacts implements Serializable {

        /**
         * Null until assigned, so getContacts may return null.
         */
        private List<SyncContactHolder> contacts;

        public synchronized List<SyncContactHolder> getContacts() {
            return contacts;
        }

    }

}
