/*
 * Describes one social-network profile tied to a contact, sent in JSON under the upper-case keys
 * in its annotations. It is Serializable so it can sit inside SyncContact. Values are stored
 * exactly as given: most fields are plain strings set one by one, and phones and emails are lists
 * of raw strings. Getters exist only for the picture URL and id, emails, names, network type and
 * uid, so the other fields are write-only from Java.
 */
package app.sync.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SyncNetwork implements Serializable {

    /**
     * This is a primitive int, so it serializes as 0 when never set instead of being left out.
     */
    @SerializedName("UID_VERSION")
    private int          uidVersion;
    /**
     * This is the only field marked nullable, and getSocialNetworkUid passes null straight
     * through, so readers must check it.
     */
    @SerializedName("SOCIAL_NETWORK_UID")
    @Nullable
    private String       socialNetworkUid;
    @SerializedName("FIRST_NAME")
    private String       firstName;
    @SerializedName("LAST_NAME")
    private String       lastName;
    @SerializedName("MIDDLE_NAME")
    private String       middleName;
    @SerializedName("PROFILE_PICTURE_URL")
    private String       profilePictureUrl;
    /**
     * The type is stored as a free string rather than an enum, so any value set here is sent
     * unchanged.
     */
    @SerializedName("SOCIAL_NETWORK_TYPE")
    private String       socialNetworkType;
    @SerializedName("PROFILE_URL")
    private String       profileUrl;
    @SerializedName("USERNAME")
    private String       username;
    @SerializedName("JOB_TITLE")
    private String       jobTitle;
    @SerializedName("COMPANY")
    private String       company;
    @SerializedName("PROFILE_PICTURE_ID")
    private String       profilePictureId;
    @SerializedName("PHONES")
    private List<String> phones;
    @SerializedName("EMAILS")
    private List<String> emails;
    /**
     * This is also primitive: an unset timestamp goes out as 0 instead of being absent, and its
     * unit is whatever the caller passes.
     */
    @SerializedName("LAST_INSERT_TIMESTAMP")
    private long         lastInsertTimestamp;
    @SerializedName("MATCH_SOURCE")
    private String       matchSource;

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    /**
     * Returns the held list itself, so a caller changing it changes what gets serialized.
     */
    public List<String> getEmails() {
        return emails;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePictureId() {
        return profilePictureId;
    }

    public String getSocialNetworkType() {
        return socialNetworkType;
    }

    @Nullable
    public String getSocialNetworkUid() {
        return socialNetworkUid;
    }

    public void setUidVersion(int uidVersion) {
        this.uidVersion = uidVersion;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setLastInsertTimestamp(long lastInsertTimestamp) {
        this.lastInsertTimestamp = lastInsertTimestamp;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMatchSource(String matchSource) {
        this.matchSource = matchSource;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setProfilePictureId(String profilePictureId) {
        this.profilePictureId = profilePictureId;
    }

    public void setSocialNetworkType(String socialNetworkType) {
        this.socialNetworkType = socialNetworkType;
    }

    public void setSocialNetworkUid(@Nullable String socialNetworkUid) {
        this.socialNetworkUid = socialNetworkUid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
