package com.dormezo.activities.missed_call;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork;

/**
 * One item of the missed-call screen's network row: an app to launch (shown with the app's icon),
 * or one of the caller's social networks (shown with its photo). The SMS app has no network.
 */
class MissedCallNetworkItem {

    interface Launcher {
        void launch(Activity activity);
    }

    final MissedCallNetwork networkInfo;
    final Launcher launcher;
    final SocialNetwork socialNetwork;
    final ApplicationInfo icon;

    MissedCallNetworkItem(final MissedCallNetwork networkInfo, final Launcher launcher, final SocialNetwork socialNetwork,
                          final ApplicationInfo icon, final String callTime) {
        this.networkInfo = networkInfo;
        this.launcher = launcher;
        this.socialNetwork = socialNetwork;
        this.icon = icon;
    }
}
