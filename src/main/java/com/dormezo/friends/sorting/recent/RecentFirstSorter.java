/*
 * Converts Google Plus friend users with GooglePlusFriendConverter, passing it the fetch time
 * fixed at construction. It then orders the resulting networks by device insert timestamp, latest
 * first.
 */
package com.dormezo.friends.sorting.recent;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.gp.entities.GPFriendUser;
import com.dormezo.sync.sync_model.SocialNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.sync.googleplus.GooglePlusFriendConverter;

/**
 * Turns friends into social networks stamped with the time they were fetched, most recently
 * added first.
 */
public class RecentFirstSorter {
    private final long mFetchTime;

    public RecentFirstSorter(long fetchTime) {
        mFetchTime = fetchTime;
    }

    @NonNull
    public List<SocialNetwork> sort(@NonNull List<GPFriendUser> friends) {
        ArrayList<SocialNetwork> networks = new GooglePlusFriendConverter(mFetchTime).convertFirst(friends);
        // Comparing second to first reverses the natural order, so timestamps 5 and 9 come out as
        // 9 then 5. Collections.sort is stable, so equal timestamps keep the converter's order.
        Collections.sort(networks, (first, second) -> Long.compare(second.getDeviceInsertTimestamp(), first.getDeviceInsertTimestamp()));
        return networks;
    }
}
