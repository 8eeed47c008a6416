package com.dormezo.general.enums.social_networks

import com.dormezo.entities.network_entity.FacebookNetworkLogic
import com.dormezo.entities.network_entity.GPNetworkLogic
import com.dormezo.entities.network_entity.GPOtherContactsLogic
import com.dormezo.entities.network_entity.InstagramNetworkLogic
import com.dormezo.entities.network_entity.LinkedInNetworkLogic
import com.dormezo.entities.network_entity.NetworkLogic
import com.dormezo.entities.network_entity.TikTokNetworkLogic
import com.dormezo.entities.network_entity.TwitterNetworkLogic
import com.dormezo.entities.network_entity.VKNetworkLogic
import com.dormezo.sn_managers.premium.SMPremiumLogic

import socialprofile.SocialNetworkTypeBase as g_2

/**
 * Each constant wraps the g_2 constant of the same name, and networkName and socialNetworkTypeStr
 * are read from it.
 */
enum class SocialNetworkType(
        @JvmField
        val socialNetworkTypeBase: g_2,
        @JvmField
        val socialNetworkResources: SocialNetworkResources,
        @JvmField
        val networkLogic: NetworkLogic?,
        @JvmField
        val isInviteFriendsAvailable: Boolean,
        @JvmField
        val isSyncAvailable: Boolean,
        private val isAllowedToSendToServer: Boolean) {

    /**
     * Each NetworkLogic instance is built once, when the enum is initialized, and that one
     * instance is shared by every caller.
     */
    FACEBOOK(g_2.FACEBOOK, FacebookNetworkResources, FacebookNetworkLogic(), isInviteFriendsAvailable = true, isSyncAvailable = true, isAllowedToSendToServer=false),
    LINKEDIN(g_2.LINKEDIN, LinkedinNetworkResources, LinkedInNetworkLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=true),
    /**
     * networkLogic is null here even though isSyncAvailable is true, so callers must null-check
     * networkLogic rather than rely on the sync flag.
     */
    MECARD(g_2.MECARD, DormeZoNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=false),
    GOOGLE_PLUS(g_2.GOOGLE_PLUS, GooglePlusNetworkResources, GPNetworkLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=true),
    VK(g_2.VK, VKNetworkResources, VKNetworkLogic(), isInviteFriendsAvailable=true, isSyncAvailable = true, isAllowedToSendToServer = true),
    TWITTER(g_2.TWITTER, TwitterNetworkResources, TwitterNetworkLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=true),
    INSTAGRAM(g_2.INSTAGRAM, InstagramNetworkResources, InstagramNetworkLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=false),
    YELP(g_2.YELP, YelpNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    FOURSQUARE(g_2.FOURSQUARE, FoursquareNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    QUORA(g_2.QUORA, QuoraNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    GITHUB(g_2.GITHUB, GithubNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    FLICKR(g_2.FLICKR, FlickrNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    PINTEREST(g_2.PINTEREST, PinterestNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    ODNOKLASSNIKI(g_2.ODNOKLASSNIKI, OdnoklassnikiNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    MYSPACE(g_2.MYSPACE, MyspaceNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    EBAY(g_2.EBAY, EbayNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    YOUTUBE(g_2.YOUTUBE, YoutubeNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    TUMBLR(g_2.TUMBLR, TumblrNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    ABOUTME(g_2.ABOUTME, AboutMeNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    GRAVATAR(g_2.GRAVATAR, GravatarNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    /**
     * GMAIL reuses GooglePlusNetworkResources, so the resources object cannot tell GMAIL from
     * GOOGLE_PLUS; compare the enum constants instead.
     */
    GMAIL(g_2.GMAIL, GooglePlusNetworkResources, GPOtherContactsLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true,isAllowedToSendToServer=true),
    SYNC_PREMIUM(g_2.SYNC_PREMIUM, SyncPremiumNetworkResources, SMPremiumLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=false),
    TIKTOK(g_2.TIKTOK, TikTokNetworkResources, TikTokNetworkLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=true);

    val networkName: String
        get() = socialNetworkTypeBase.networkName

    val socialNetworkTypeStr: String
        get() = socialNetworkTypeBase.networkTypeStr

    /**
     * The flag stays private and is read only through this function. It is false for FACEBOOK,
     * MECARD, INSTAGRAM and SYNC_PREMIUM.
     */
    fun isAllowedToSendToServer(): Boolean {
        return isAllowedToSendToServer
    }

    companion object {
        /**
         * Returns null for a null input and for any string that matches no constant.
         */
        @JvmStatic
        fun getNetworkTypeFromNetworkTypeStr(networkTypeStr: String?): SocialNetworkType? {
            if (networkTypeStr == null)
                return null

            // The match is exact and case-sensitive. If two constants share a string, the first
            // one in declaration order wins. values() builds a new array on every call.
            for (socialNetworkType in SocialNetworkType.values()) {
                if (networkTypeStr == socialNetworkType.socialNetworkTypeBase.networkTypeStr) {
                    return socialNetworkType
                }
            }

            return null
        }
    }
}
