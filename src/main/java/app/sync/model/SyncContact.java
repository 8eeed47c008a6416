/*
 * Holds one address-book contact for a sync upload: the names, raw phone and email strings, and
 * the social-network profiles matched to it, each under the Gson key in its annotation. It is
 * Serializable, which requires SyncNetwork to be Serializable as well. Only the networks list can
 * be read back.
 */
package app.sync.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SyncContact implements Serializable {

    @SerializedName("FIRST_NAME")
    private String                 firstName;
    @SerializedName("LAST_NAME")
    private String                 lastName;
    @SerializedName("MIDDLE_NAME")
    private String                 middleName;
    @SerializedName("NETWORKS")
    private List<SyncNetwork>      networks;
    @SerializedName("PHONES")
    private List<String>           phones;
    @SerializedName("EMAILS")
    private List<String>           emails;

    /**
     * Returns the held list itself, so any change a caller makes to it shows up in this contact.
     */
    public List<SyncNetwork> getNetworks() {
        return networks;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setNetworks(List<SyncNetwork> networks) {
        this.networks = networks;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

}
