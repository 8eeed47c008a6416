package com.dormezo.sync.sync_model;

import com.dormezo.general.enums.social_networks.SocialNetworkType;

/**
 * A candidate profile that could match a device contact, with its matching score (0-100).
 */
public class Conflict extends Match {
    private static final long serialVersionUID = -5370519183724006145L;

    private final double mScore;

    public Conflict(SocialNetwork socialNetwork, SocialNetworkType networkType, double score, MatchSource matchSource) {
        super(socialNetwork, networkType, matchSource);
        mScore = score;
    }

    public double getScore() {
        return mScore;
    }
}
