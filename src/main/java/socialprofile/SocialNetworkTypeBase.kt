package socialprofile

/**
 * Social networks as the server names them: networkTypeStr is the numeric "sn_type" code, and
 * networkUserProfile opens a profile of that network (null where there is no web profile).
 */
enum class SocialNetworkTypeBase(
    val networkTypeStr: String,
    val networkName: String,
    val networkUserProfile: SocialProfileIntents?
) {
    FACEBOOK("1", "Facebook", FacebookProfileIntents),
    LINKEDIN("2", "LinkedIn", LinkedInProfileIntents),
    MECARD("3", "MeCard", null),
    GOOGLE_PLUS("4", "Google+", GooglePlusProfileIntents),
    VK("5", "VK", VkProfileLinker),
    TWITTER("6", "Twitter", TwitterProfileLinker),
    INSTAGRAM("7", "Instagram", InstagramProfileIntents),
    YELP("8", "Yelp", GeneralProfileIntents),
    FOURSQUARE("9", "Foursquare", GeneralProfileIntents),
    QUORA("10", "Quora", GeneralProfileIntents),
    GITHUB("11", "GitHub", GeneralProfileIntents),
    FLICKR("12", "Flickr", GeneralProfileIntents),
    PINTEREST("13", "Pinterest", GeneralProfileIntents),
    ODNOKLASSNIKI("14", "Odnoklassniki", GeneralProfileIntents),
    MYSPACE("15", "Myspace", GeneralProfileIntents),
    EBAY("16", "eBay", GeneralProfileIntents),
    YOUTUBE("17", "YouTube", GeneralProfileIntents),
    TUMBLR("18", "Tumblr", GeneralProfileIntents),
    ABOUTME("19", "About.me", GeneralProfileIntents),
    GRAVATAR("20", "Gravatar", GeneralProfileIntents),
    GMAIL("21", "Gmail", GooglePlusProfileIntents),
    SYNC_PREMIUM("22", "Premium", null),
    TIKTOK("23", "TikTok", TikTokProfileIntents);

    companion object {
        /** Exact match on the type code; null for null or an unknown code. */
        @JvmStatic
        fun fromNetworkTypeStr(networkTypeStr: String?): SocialNetworkTypeBase? =
            if (networkTypeStr == null) null else values().firstOrNull { it.networkTypeStr == networkTypeStr }

        @JvmStatic
        fun getNetworkTypeFromNetworkTypeStr(networkTypeStr: String?): SocialNetworkTypeBase? =
            fromNetworkTypeStr(networkTypeStr)

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T : SocialNetworkTypeBase> getByNetworkTypeStr(networkTypeStr: String?): T? =
            fromNetworkTypeStr(networkTypeStr) as T?

        /** The network's name for a type code, or null when the code is unknown. */
        @JvmStatic
        fun getDisplayName(networkTypeStr: String?): String? = fromNetworkTypeStr(networkTypeStr)?.networkName
    }
}
