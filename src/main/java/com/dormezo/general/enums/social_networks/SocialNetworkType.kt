/*
 * Lists every supported social network, pairing a base type with display resources, an optional
 * logic object and three capability flags. Each logic object is built once, when the enum class
 * loads, and is then shared by every caller that reads that constant. The companion maps a network
 * type string back to a constant by scanning all constants, so callers can turn stored or received
 * strings into this enum.
 */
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

import socialprofile.SocialNetworkTypeBase

/**
 * Each constant wraps the SocialNetworkTypeBase constant of the same name, and networkName and socialNetworkTypeStr
 * are read from it.
 */
enum class SocialNetworkType(
        @JvmField
        val socialNetworkTypeBase: SocialNetworkTypeBase,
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
     * FACEBOOK and VK are the only constants with isInviteFriendsAvailable set to true.
     */
    FACEBOOK(SocialNetworkTypeBase.FACEBOOK, FacebookNetworkResources, FacebookNetworkLogic(), isInviteFriendsAvailable = true, isSyncAvailable = true, isAllowedToSendToServer=false),
    LINKEDIN(SocialNetworkTypeBase.LINKEDIN, LinkedinNetworkResources, LinkedInNetworkLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=true),
    /**
     * MECARD is the only constant that allows sync but has a null networkLogic. Code that checks
     * isSyncAvailable must still handle a null logic object.
     */
    MECARD(SocialNetworkTypeBase.MECARD, DormeZoNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=false),
    GOOGLE_PLUS(SocialNetworkTypeBase.GOOGLE_PLUS, GooglePlusNetworkResources, GPNetworkLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=true),
    VK(SocialNetworkTypeBase.VK, VKNetworkResources, VKNetworkLogic(), isInviteFriendsAvailable=true, isSyncAvailable = true, isAllowedToSendToServer = true),
    TWITTER(SocialNetworkTypeBase.TWITTER, TwitterNetworkResources, TwitterNetworkLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=true),
    INSTAGRAM(SocialNetworkTypeBase.INSTAGRAM, InstagramNetworkResources, InstagramNetworkLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=false),
    /**
     * From YELP through GRAVATAR, every constant has a null networkLogic and has both invite and
     * sync turned off. Only isAllowedToSendToServer is true for them.
     */
    YELP(SocialNetworkTypeBase.YELP, YelpNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    FOURSQUARE(SocialNetworkTypeBase.FOURSQUARE, FoursquareNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    QUORA(SocialNetworkTypeBase.QUORA, QuoraNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    GITHUB(SocialNetworkTypeBase.GITHUB, GithubNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    FLICKR(SocialNetworkTypeBase.FLICKR, FlickrNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    PINTEREST(SocialNetworkTypeBase.PINTEREST, PinterestNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    ODNOKLASSNIKI(SocialNetworkTypeBase.ODNOKLASSNIKI, OdnoklassnikiNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    MYSPACE(SocialNetworkTypeBase.MYSPACE, MyspaceNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    EBAY(SocialNetworkTypeBase.EBAY, EbayNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    YOUTUBE(SocialNetworkTypeBase.YOUTUBE, YoutubeNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    TUMBLR(SocialNetworkTypeBase.TUMBLR, TumblrNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    ABOUTME(SocialNetworkTypeBase.ABOUTME, AboutMeNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    GRAVATAR(SocialNetworkTypeBase.GRAVATAR, GravatarNetworkResources, null, isInviteFriendsAvailable=false, isSyncAvailable=false, isAllowedToSendToServer=true),
    /**
     * GMAIL reuses GooglePlusNetworkResources but has its own logic class. Matching on
     * socialNetworkResources alone therefore cannot tell GMAIL from GOOGLE_PLUS.
     */
    GMAIL(SocialNetworkTypeBase.GMAIL, GooglePlusNetworkResources, GPOtherContactsLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true,isAllowedToSendToServer=true),
    SYNC_PREMIUM(SocialNetworkTypeBase.SYNC_PREMIUM, SyncPremiumNetworkResources, SMPremiumLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=false),
    TIKTOK(SocialNetworkTypeBase.TIKTOK, TikTokNetworkResources, TikTokNetworkLogic(), isInviteFriendsAvailable=false, isSyncAvailable=true, isAllowedToSendToServer=true);

    /**
     * Reads through to the base constant on every access instead of keeping a copy, so it always
     * matches socialNetworkTypeBase.
     */
    val networkName: String
        get() = socialNetworkTypeBase.networkName

    val socialNetworkTypeStr: String
        get() = socialNetworkTypeBase.networkTypeStr

    /**
     * Returns false only for FACEBOOK, MECARD, INSTAGRAM and SYNC_PREMIUM, and true for every
     * other constant.
     */
    fun isAllowedToSendToServer(): Boolean {
        return isAllowedToSendToServer
    }

    companion object {
        /**
         * JvmStatic lets Java callers reach this method on SocialNetworkType itself, without going
         * through Companion.
         */
        @JvmStatic
        fun getNetworkTypeFromNetworkTypeStr(networkTypeStr: String?): SocialNetworkType? {
            // A null input returns null right away, so callers get one result for both a missing
            // string and an unknown one.
            if (networkTypeStr == null)
                return null

            // Checks constants in declaration order and returns the first exact, case-sensitive
            // match. For example, a string equal to the TWITTER base's networkTypeStr returns
            // TWITTER. If two bases shared a string, the earlier constant would win.
            for (socialNetworkType in SocialNetworkType.values()) {
                if (networkTypeStr == socialNetworkType.socialNetworkTypeBase.networkTypeStr) {
                    return socialNetworkType
                }
            }

            // Reached when no base type string matches, including strings that differ from one
            // only in letter case.
            return null
        }
    }
}
