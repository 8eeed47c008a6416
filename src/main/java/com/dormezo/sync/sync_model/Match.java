/*
 * Holds one matched profile: the SocialNetwork data, its network type and the MatchSource that
 * produced it, serialized by Gson under the shown names.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.dormezo.general.enums.social_networks.SocialNetworkType;

import java.io.Serializable;

/**
 * A social network profile matched to a device contact, with how the match was made.
 */
public class Match implements Serializable {
    private static final long serialVersionUID = 4129736519208451822L;

    /**
     * These serialized names are the keys in stored JSON. Renaming one makes that field unreadable
     * in matches stored earlier.
     */
    @SerializedName("socialNetwork")
    private SocialNetwork mSocialNetwork;
    @SerializedName("networkType")
    private SocialNetworkType mNetworkType;
    @SerializedName("matchSource")
    private MatchSource mMatchSource;

    public Match(SocialNetwork socialNetwork, SocialNetworkType networkType, MatchSource matchSource) {
        mSocialNetwork = socialNetwork;
        mNetworkType = networkType;
        mMatchSource = matchSource;
    }

    public SocialNetwork getSocialNetwork() {
        return mSocialNetwork;
    }

    public SocialNetworkType getNetworkType() {
        return mNetworkType;
    }

    /** Old stored matches have no source; they count as UNKNOWN. */
    @NonNull
    public MatchSource getMatchSource() {
        return mMatchSource != null ? mMatchSource : MatchSource.UNKNOWN;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the raw source field, so an old match shows null here although getMatchSource
        // reports UNKNOWN.
        return "Match{" + mNetworkType + ", " + mMatchSource + ", " + mSocialNetwork + '}';
    }
}
