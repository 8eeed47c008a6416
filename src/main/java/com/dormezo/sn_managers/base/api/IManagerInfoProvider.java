package com.dormezo.sn_managers.base.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the networks of one social network to the sync: the user's friends and basic data of
 * other users by id.
 */
public interface IManagerInfoProvider {

    @NonNull
    SocialNetworkType getNetworkType();

    @NonNull
    List<SocialNetwork> getFriends();

    /**
     * The keys of ids are the network user ids to look up.
     */
    @NonNull
    List<SocialNetwork> doBasicInfoForIDs(@NonNull HashMap<String, Integer> ids,
                                          @Nullable Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject> extra);
}
