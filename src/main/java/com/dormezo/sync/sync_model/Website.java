package com.dormezo.sync.sync_model;

import com.google.gson.annotations.SerializedName;
import com.dormezo.utils.types.WebsiteTypeUtils;

import java.io.Serializable;
import java.util.Locale;

public class Website implements Serializable {

    private static final long serialVersionUID = -1495180033380751167L;
    @SerializedName("address")
    private String mAddress;

    @SerializedName("type")
    private WebsiteTypeUtils.WebsiteType mType;

    /**
     * Goes through the setters, so nothing is normalized on store; the raw address is kept as
     * given.
     */
    public Website(String address, WebsiteTypeUtils.WebsiteType websiteType) {
        setAddress(address);
        setWebsiteType(websiteType);
    }

    /**
     * remove http/https and check ignore case to make sure we don't duplicate.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Website)) {
            return false;
        }

        Website otherWebsite = (Website) obj;
        String thisWebAddress = mAddress != null ? mAddress.replace("http://", "").replace("https://", "").trim() : null;
        String otherWebAddress = otherWebsite.getAddress() != null ? otherWebsite.getAddress().replace("http://", "").replace("https://", "").trim() : null;

        if (thisWebAddress != null && otherWebAddress != null) {
            return thisWebAddress.equalsIgnoreCase(otherWebAddress);
        }

        // Two null addresses are equal; one null and one set are not.
        return thisWebAddress == null && otherWebAddress == null;
    }

    public String getAddress() {
        return mAddress;
    }

    public WebsiteTypeUtils.WebsiteType getType() {
        return mType;
    }

    // normalized the same way as equals, so equal websites share a hash code
    @Override
    public int hashCode() {
        return mAddress != null ? mAddress.replace("http://", "").replace("https://", "").trim().toLowerCase(Locale.ROOT).hashCode() : 0;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setWebsiteType(WebsiteTypeUtils.WebsiteType type) {
        mType = type;
    }
}
