/*
 * Keeps one device contact together with the social network profiles matched to it and those in
 * conflict, as lists guarded by this instance's lock. Matches from addMatch are also tracked in a
 * second list. Each addMatch or addConflict re-runs a check that may swap an imageless added match
 * for a same-network conflict that has an image and a perfect score. Removal methods prune both
 * match lists and set a flag that stays set, while the map getters build new per-network views of
 * the current lists.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.general.enums.social_networks.SocialNetworkType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.collections.CollectionUtils;

/**
 * Holds one device contact with its matched and conflicted social networks. Methods that touch the
 * match or conflict lists are synchronized on this instance.
 */
public class SyncContactHolder implements Serializable {

    private static final long serialVersionUID = -7547242315798358138L;

    @NonNull
    public final SyncDeviceContact contact;

    /**
     * Not final: setMatchedNetworks swaps in the caller's list, after which every add and removal
     * here changes that list.
     */
    @NonNull
    private List<Match> mMatches = new ArrayList<>();

    private final List<Conflict> mConflicted = new ArrayList<>();

    private boolean mIsLoadedAsMatched;

    /**
     * Set by any removal method that drops a match; nothing here sets it back to false.
     */
    private boolean mIsMatchRemoved;

    /**
     * The matches that came through addMatch; only these can be replaced in checkReplacement.
     */
    private final List<Match> mAddedMatches = new ArrayList<>();

    public SyncContactHolder(@NonNull SyncDeviceContact contact) {
        this.contact = contact;
    }

    /**
     * If a match is added to a network (has no small image) but conflicted network found on
     * that exact network with small image with 100% score, we replace the matched network.
     */
    private synchronized void checkReplacement() {
        // Only one pair is swapped per call; the next addMatch or addConflict runs the check
        // again.
        Match matchToReplace = null;
        Conflict newlyMatchedContact = null;

        for (Match newMatch : mAddedMatches) {
            for (Conflict conflict : mConflicted) {
                // The score must be exactly 100.0, so a conflict scored 99.9 never qualifies, even
                // with an image.
                if (newMatch.getNetworkType() == conflict.getNetworkType() && newMatch.getSocialNetwork().getSmallImageUrl() == null && conflict.getSocialNetwork().getSmallImageUrl() != null && conflict.getScore() == 100.0) {
                    matchToReplace = newMatch;
                    newlyMatchedContact = conflict;
                    break;
                }
                if (matchToReplace != null) {
                    break;
                }
            }
        }

        if (matchToReplace != null) {
            mAddedMatches.remove(matchToReplace);
            // Promotes the conflict to a new Match with its network, type and source, and demotes
            // the old match to a Conflict scored 100.0, so both profiles are kept and list sizes
            // stay the same.
            Match newMatch = new Match(newlyMatchedContact.getSocialNetwork(), newlyMatchedContact.getNetworkType(), newlyMatchedContact.getMatchSource());
            mAddedMatches.add(newMatch);

            mMatches.remove(matchToReplace);
            mMatches.add(newMatch);

            mConflicted.remove(newlyMatchedContact);
            mConflicted.add(new Conflict(matchToReplace.getSocialNetwork(), matchToReplace.getNetworkType(), 100.0, matchToReplace.getMatchSource()));
        }
    }

    public synchronized void addConflict(@NonNull Conflict conflict) {
        mConflicted.add(conflict);
        checkReplacement();
    }

    /**
     * Added to both lists before the check, so an imageless match can be swapped out at once.
     */
    public synchronized void addMatch(@NonNull Match match) {
        mMatches.add(match);
        mAddedMatches.add(match);

        checkReplacement();
    }

    @NonNull
    public synchronized List<Conflict> getConflictedNetworks() {
        // Returns the internal list itself, so changes the caller makes reach this holder outside
        // its lock.
        return mConflicted;
    }

    @NonNull
    public synchronized HashMap<SocialNetworkType, List<SocialNetwork>> getConflictedNetworksMap() {
        // Groups conflicts by network type, keeping their order within each type; types without
        // conflicts get no key.
        HashMap<SocialNetworkType, List<SocialNetwork>> result = new HashMap<>();
        for (Conflict match : mConflicted) {
            List<SocialNetwork> socialNetworks = result.get(match.getNetworkType());
            if (socialNetworks == null) {
                socialNetworks = new ArrayList<>();
            }
            socialNetworks.add(match.getSocialNetwork());
            result.put(match.getNetworkType(), socialNetworks);
        }

        return result;
    }

    @NonNull
    public synchronized HashMap<SocialNetworkType, Match> getMatchedMap() {
        HashMap<SocialNetworkType, Match> result = new HashMap<>();

        // If two matches share a type, the later one in the list wins.
        for (Match m : mMatches) {
            result.put(m.getNetworkType(), m);
        }

        return result;
    }

    @NonNull
    public synchronized List<Match> getMatchedNetworks() {
        return mMatches;
    }

    @NonNull
    public synchronized HashMap<SocialNetworkType, SocialNetwork> getMatchedNetworksMap() {
        HashMap<SocialNetworkType, SocialNetwork> result = new HashMap<>();
        for (Match match : mMatches) {
            result.put(match.getNetworkType(), match.getSocialNetwork());
        }

        return result;
    }

    public boolean isLoadedAsMatched() {
        return mIsLoadedAsMatched;
    }

    public boolean isMatchAdded() {
        // Turns false again once removals have taken out every added match, while mIsMatchRemoved
        // stays true.
        return !CollectionUtils.isEmptyCollection(mAddedMatches);
    }

    public boolean isMatchRemoved() {
        return mIsMatchRemoved;
    }

    /**
     * Removes every conflict whose type and profile uid both match, not only the first.
     */
    public synchronized void removeConflictByNetworkType(SocialNetworkType networkType, String networkUId) {
        Iterator<Conflict> iterator = mConflicted.iterator();

        while (iterator.hasNext()) {
            Conflict nextConflict = iterator.next();
            boolean isMatchFound = nextConflict.getNetworkType() == networkType && nextConflict.getSocialNetwork().getUId().equals(networkUId);
            if (isMatchFound) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes every match of the type from both match lists; the flag is set only if one was
     * found.
     */
    public synchronized void removeMatchByNetworkType(SocialNetworkType networkType) {
        Iterator<Match> iterator = mMatches.iterator();

        while (iterator.hasNext()) {
            Match nextMatch = iterator.next();
            if (nextMatch.getNetworkType() == networkType) {
                iterator.remove();
                mIsMatchRemoved = true;
                mAddedMatches.remove(nextMatch);
            }
        }
    }

    public void setIsLoadedAsMatched(boolean isLoadedAsMatched) {
        mIsLoadedAsMatched = isLoadedAsMatched;
    }

    /**
     * Keeps the given list itself and leaves mAddedMatches and both flags unchanged.
     */
    public synchronized void setMatchedNetworks(@NonNull List<Match> matchedNetworks) {
        mMatches = matchedNetworks;
    }

    @NonNull
    @Override
    public String toString() {
        return contact.displayName;
    }

    /**
     * Removes only the first match of the same type, then appends the new one; mAddedMatches and
     * the removed flag are not touched.
     */
    public synchronized void updateMatchByType(@NonNull Match match) {
        SocialNetworkType networkType = match.getNetworkType();

        List<Match> matches = getMatchedNetworks();
        Iterator<Match> iterator = matches.iterator();

        while (iterator.hasNext()) {
            Match nextMatch = iterator.next();
            if (nextMatch.getNetworkType() == networkType) {
                iterator.remove();
                break;
            }
        }

        matches.add(match);
    }

    public synchronized void removeMatchByNetworkType(SocialNetworkType networkType, MatchSource matchSource) {
        Iterator<Match> iterator = mMatches.iterator();

        while (iterator.hasNext()) {
            Match nextMatch = iterator.next();
            if (nextMatch.getNetworkType() == networkType && nextMatch.getMatchSource() == matchSource) {
                iterator.remove();
                mIsMatchRemoved = true;
                mAddedMatches.remove(nextMatch);
            }
        }
    }

    public synchronized void removeMatchByNetworkType(SocialNetworkType networkType, @Nullable String networkUid) {
        // A null uid removes every match of the type; the loop below then removes nothing, since
        // isMatchFound needs a non-null uid.
        if (networkUid == null) {
            removeMatchByNetworkType(networkType);
        }

        Iterator<Match> iterator = mMatches.iterator();

        while (iterator.hasNext()) {
            Match nextMatch = iterator.next();
            boolean isMatchFound = networkUid != null && nextMatch.getNetworkType() == networkType && networkUid.equals(nextMatch.getSocialNetwork().getUId());

            if (isMatchFound) {
                iterator.remove();
                mIsMatchRemoved = true;
                mAddedMatches.remove(nextMatch);
            }
        }
    }
}
