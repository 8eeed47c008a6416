/*
 * Gson- and Serializable-ready container pairing a Header with a SyncFieldsContainer stored under
 * the key "SNData". Header carries an internal id, the matches, an update timestamp and the last
 * ContactUpdatesHolder. Accessors are plain, with no validation, so any object field stays null
 * until set or read from JSON.
 */
package com.dormezo.device.update;

import com.google.gson.annotations.SerializedName;
import com.dormezo.sync.sync_model.Match;
import com.dormezo.sync.sync_model.SyncFieldsContainer;

import java.io.Serializable;
import java.util.List;

public class DeviceCustomData implements Serializable {

    /**
     * Changing this breaks deserialization of previously serialized instances.
     */
    private static final long serialVersionUID = -197241549475667368L;
    @SerializedName("header")
    private Header mHeader;

    @SerializedName("SNData")
    private SyncFieldsContainer mSyncFieldsContainer;

    public Header getHeader() {
        return mHeader;
    }

    public SyncFieldsContainer getSyncFieldsContainer() {
        return mSyncFieldsContainer;
    }

    public void setHeader(final Header header) {
        mHeader = header;
    }

    public void setSyncFieldsContainer(final SyncFieldsContainer syncFieldsContainer) {
        mSyncFieldsContainer = syncFieldsContainer;
    }

    /**
     * Has its own serialVersionUID. Because it holds a ContactUpdatesHolder, that class must stay
     * Serializable for Java serialization of the header to work.
     */
    public static class Header implements Serializable {

        private static final long serialVersionUID = -3270452999691706017L;
        @SerializedName("internalId")
        private String mInteralId;
        @SerializedName("matches")
        private List<Match> mMatches;
        /**
         * A primitive long, so it is 0 until set or read.
         */
        @SerializedName("dateUpdated")
        private long mDateUpdated;
        @SerializedName("lastUpdates")
        private ContactUpdatesHolder mContactUpdatesHolder;

        public long getDateUpdated() {
            return mDateUpdated;
        }

        public String getInternalId() {
            return mInteralId;
        }

        public List<Match> getMatches() {
            return mMatches;
        }

        public ContactUpdatesHolder getUpdatesHolder() {
            return mContactUpdatesHolder;
        }

        public void setInternalId(final String interalId) {
            mInteralId = interalId;
        }

        public void setMatches(final List<Match> matches) {
            mMatches = matches;
        }

        /**
         * The setter name differs from getDateUpdated, but both use the same field and JSON key
         * "dateUpdated".
         */
        public void setSyncDataDateUpdated(final long dateUpdated) {
            mDateUpdated = dateUpdated;
        }

        public void setSyncUpdatesHolder(final ContactUpdatesHolder syncUpdatesHolder) {
            mContactUpdatesHolder = syncUpdatesHolder;
        }
    }

}
