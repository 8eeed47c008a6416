/*
 * Lists the networks the missed-call screen can show. In the shown constants, each one has either
 * an app package name or a social-network type, never both. generateMissedCallNetworkItem turns a
 * constant into an item for one caller. App constants yield an item with the app's info and a
 * launcher. Social constants yield an item carrying the caller's matching SocialNetwork. Either
 * kind yields null when it does not apply.
 */
package com.dormezo.activities.missed_call;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dormezo.caller_id.ICEContact;
import com.dormezo.syncmeapp.App;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork;

import java.util.Set;

import socialprofile.SocialNetworkTypeBase;

/**
 * The networks the missed-call screen offers: messaging apps (by package, when installed) and
 * social networks (when the caller has a profile there).
 */
public enum MissedCallNetwork {
    WHATSAPP("com.whatsapp", null),
    FACEBOOK_MESSENGER("com.facebook.orca", null),
    VIBER("com.viber.voip", null),
    SKYPE("com.skype.raider", null),
    FACEBOOK(null, SocialNetworkTypeBase.FACEBOOK),
    VK(null, SocialNetworkTypeBase.VK),
    INSTAGRAM(null, SocialNetworkTypeBase.INSTAGRAM),
    TWITTER(null, SocialNetworkTypeBase.TWITTER),
    LINKEDIN(null, SocialNetworkTypeBase.LINKEDIN),
    GOOGLE_PLUS(null, SocialNetworkTypeBase.GOOGLE_PLUS);

    final String mAppPackageName;
    final SocialNetworkTypeBase mSocialNetworkTypeBase;

    MissedCallNetwork(final String appPackageName, final SocialNetworkTypeBase socialNetworkTypeBase) {
        mAppPackageName = appPackageName;
        mSocialNetworkTypeBase = socialNetworkTypeBase;
    }

    /**
     * @return the item for this network, or null when its app is not installed or the caller has
     * no profile on it
     */
    MissedCallNetworkItem generateMissedCallNetworkItem(final ICEContact contact, final String callTime, final Set<String> installedApps) {
        // App constants always return from this branch and never reach the social-network loop.
        if (mAppPackageName != null) {
            // The caller's installedApps set is checked first. The package manager is then asked
            // for the ApplicationInfo used as the icon.
            if (!installedApps.contains(mAppPackageName)) {
                return null;
            }
            try {
                final ApplicationInfo app = App.instance.getPackageManager().getApplicationInfo(mAppPackageName, 0);
                // The launch intent is looked up when the item is used. An app with no launchable
                // activity leaves the tap doing nothing.
                return new MissedCallNetworkItem(this, activity -> {
                    final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(mAppPackageName);
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                }, null, app, callTime);
            } catch (final PackageManager.NameNotFoundException e) {
                // A package that disappears after installedApps was built yields no item.
                return null;
            }
        }

        // A caller with no social networks gets no item for these constants.
        if (contact.getSocialNetworks() != null) {
            for (final SocialNetwork network : contact.getSocialNetworks()) {
                // The first of the caller's networks whose type string matches wins.
                // mSocialNetworkTypeBase is set for every constant without a package, so it is
                // non-null here.
                if (mSocialNetworkTypeBase.getNetworkTypeStr().equals(network.getSocialNetworkTypeStr())) {
                    return new MissedCallNetworkItem(this, null, network, null, callTime);
                }
            }
        }
        return null;
    }
}
