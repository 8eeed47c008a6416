/*
 * Wraps one Website as a sync field of type WEBSITE, with equality delegated to Website.equals.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class WebsiteSyncField extends SyncField {
    private static final long serialVersionUID = -6476746411964207463L;
    @SerializedName("website")
    private Website mWebsite;

    /**
     * Leaves the website null; isEquals then treats it as equal only to another field with no
     * website.
     */
    public WebsiteSyncField() {
    }

    public WebsiteSyncField(boolean isSavedAsDeviceData, DataSource dataSource, Website website) {
        super(isSavedAsDeviceData, dataSource);
        mWebsite = website;
    }

    @NonNull
    @Override
    public SyncFieldType getType() {
        return SyncFieldType.WEBSITE;
    }

    @Override
    public boolean isBetterThan(SyncField syncField) {
        // Always false, so a website field is never ranked above another one.
        return false;
    }

    public Website getWebsite() {
        return mWebsite;
    }

    @NotNull
    @Override
    public String toString() {
        // Website does not override toString, so mWebsite prints as the default Object text, not
        // the address.
        return "WebsiteSyncField{" +
                "mWebsite=" + mWebsite +
                '}';
    }

    @Override
    public boolean isEquals(SyncField syncField) {
        // Any other SyncField subclass, or null, is never equal.
        if (!(syncField instanceof WebsiteSyncField))
            return false;

        WebsiteSyncField otherField = (WebsiteSyncField) syncField;
        Website thisWebsite = mWebsite;
        Website otherWebsite = otherField.getWebsite();

        if (thisWebsite != null)
            return thisWebsite.equals(otherWebsite);
        else
            return otherWebsite == null;
    }
}
