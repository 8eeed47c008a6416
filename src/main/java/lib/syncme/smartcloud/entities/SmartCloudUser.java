/*
 * Holds one network user as Gson reads it from SmartCloud JSON. Each field is bound to its JSON
 * key through SerializedName. The class is Serializable so it can be passed or stored whole. It
 * has getters only.
 */
package lib.syncme.smartcloud.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A network user as the SmartCloud server stores it; timestamp is when the server last updated it
 * (same unit as the managers' cache times).
 */
public class SmartCloudUser implements Serializable {
    /**
     * Kept fixed so that serialized copies still read back while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("uid")
    private String mUid;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("last_name")
    private String mLastName;
    @SerializedName("small_picture_url")
    private String mSmallPictureUrl;
    @SerializedName("big_picture_url")
    private String mBigPictureUrl;
    @SerializedName("job_title")
    private String mJobTitle;
    @SerializedName("job_company")
    private String mJobCompany;
    /**
     * Null when the JSON has no emails key.
     */
    @SerializedName("emails")
    private List<String> mEmails;
    /**
     * A primitive, so a JSON object without a timestamp reads as 0 instead of null. The String
     * fields stay null when their keys are missing.
     */
    @SerializedName("timestamp")
    private long mTimestamp;

    public String getUid() {
        return mUid;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getSmallPictureUrl() {
        return mSmallPictureUrl;
    }

    public String getBigPictureUrl() {
        return mBigPictureUrl;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public String getJobCompany() {
        return mJobCompany;
    }

    public List<String> getEmails() {
        return mEmails;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
