/*
 * Gives typed access to settings held by RemoteConfigManager, reading each key again on every call
 * rather than caching anything here. Scalar settings pass straight through, and long values are
 * narrowed to Int wherever a getter declares Int. List-shaped settings arrive as JSON strings,
 * which a new Gson instance decodes with the private TypeToken subclasses declared near the end of
 * the object. Failure handling differs by accessor: the waterfall list falls back to a local
 * config, dark mode and the ad units swallow errors, and the regex-list getters let Gson's
 * exceptions reach their callers. The native ad template is chosen by matching a string against
 * enum values, with a fixed default.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormezo.ads.RemoteConfigAdmobAd
import com.dormezo.ads_new.AdSdkInitializer.WaterfallConfig
import com.dormezo.ads_new.AdsManager
import com.dormezo.sn_managers.fb.FBHtmlParser
import com.dormezo.sn_managers.ln.LNHtmlParser
import com.dormezo.sn_managers.tiktok.TikTokParser
import com.dormezo.sn_managers.tw.TWHtmlParser
import com.dormezo.syncmeapp.App
import social.instagram.InstagramUserParser
import ads.NativeAdWidget
import app.prefs.RemoteConfigManager
import app.report.CrashReporter

object RemoteConfig {

    /** The object itself, for callers written as `RemoteConfig.instance`. */
    @JvmField
    val instance: RemoteConfig = this

    /**
     * Because this is a Kotlin object, the first access to any member runs this initializer, so
     * App.instance must already be set by then or this line fails.
     */
    private val sharedPreferences: SharedPreferences = App.instance.getSharedPreferences("sp_file", Context.MODE_PRIVATE)
    /**
     * Parsed again on every read, with no caching. If reading or decoding the remote
     * "admob_waterfalls" string throws, the local config string from AdsManager is decoded with
     * the same type instead.
     */
    val admobWaterfalls: List<WaterfallConfig>
        get() {
            val waterfallConfigsType = AdmobWaterfallsType().type
            return try {
                Gson().fromJson(RemoteConfigManager.getStringValue("admob_waterfalls"), waterfallConfigsType)
            } catch (ex: Exception) {
                // This fallback parse is outside the try, so if the local string is also
                // malformed, the exception reaches the caller of admobWaterfalls.
                Gson().fromJson(AdsManager.getWaterfallConfig(), waterfallConfigsType)
            }
        }
    /**
     * Any exception from the lookup gives false, so a missing or unreadable flag leaves dark mode
     * unforced rather than crashing the caller.
     */
    val isForceDarkMode: Boolean
        get() = try {
            RemoteConfigManager.getBooleanValue("is_force_dark_mode")
        } catch (ex: Exception) {
            false
        }

    /**
     * Returned as the raw Long with no narrowing and no range check, unlike the Int getters
     * further down.
     */
    fun getIntervalForFetchingExperiments(): Long {
        return RemoteConfigManager.getLongValue("interval_for_fetching_experiments")
    }

    fun getUpdateConfigFileIntervalMinutes(): Long {
        return RemoteConfigManager.getLongValue("update_config_file_interval_minutes")
    }

    /**
     * Constant true: no remote key is read, so changing remote config has no effect on this value.
     */
    val isAlwaysEnabled: Boolean
        get() = true

    /**
     * toInt() keeps only the low 32 bits of the Long. For example, a remote 4294967297 becomes 1,
     * and 2147483648 becomes -2147483648. Every Int getter in this object narrows its value the
     * same way.
     */
    val giftDurationIntervalDays: Int
        get() = RemoteConfigManager.getLongValue("gift_duration_interval_days").toInt()
    /**
     * Returned exactly as stored, with no check that it lies in any percentage range.
     */
    val freeGiftExtraItemChanceInPercentage: Double
        get() = RemoteConfigManager.getDoubleValue("free_gift_extra_item_chance_in_percentage")

    val manualSyncFrequencyToShowInAppBilling: Long
        get() = RemoteConfigManager.getLongValue("manual_sync_frequency_to_show_in_app_billing")

    fun isInAppBillingActivityNeededAfterRegistration(): Boolean {
        return RemoteConfigManager.getBooleanValue("is_in_app_billing_activity_needed_to_be_shown_after_registration")
    }

    val timeOfNotShowingInterstitialOrBillingAdMs: Long
        get() = RemoteConfigManager.getLongValue("time_of_not_showing_interstitial_ad_or_in_app_billing_ad_in_ms")

    /**
     * Narrowed from Long like the other Int getters, while the starting time and starting count
     * below stay Long.
     */
    val ratePerSecForCallerIdCounter: Int
        get() = RemoteConfigManager.getLongValue("rate_per_sec_for_caller_id_counter").toInt()
    val startingTimeForCallerIdCounter: Long
        get() = RemoteConfigManager.getLongValue("starting_time_for_caller_id_counter")
    val startingCountForCallerIdCounter: Long
        get() = RemoteConfigManager.getLongValue("starting_count_for_caller_id_counter")

    //Tiktok
    fun getTiktokFindProfileRegexes(): List<TikTokParser.FindUserRegex>? {
        // Gson returns null for an empty JSON string, which is why the result is nullable.
        // Malformed JSON makes fromJson throw, and there is no catch here, so the caller receives
        // the exception. The same holds for every regex-list getter in this object except
        // admobAdUnits.
        val serializedObject = RemoteConfigManager.getStringValue("tiktok_find_profile_regexes")
        val findProfileRegexesType = TikTokUserRegexesType().type
        // The explicit type argument only fixes Kotlin's static type. The runtime element type
        // comes from the TypeToken's type, which is what makes Gson build FindUserRegex objects.
        return Gson().fromJson<List<TikTokParser.FindUserRegex>>(serializedObject, findProfileRegexesType)
    }

    fun getTiktokFindFriendsRegexes(): List<TikTokParser.FindFriendsRegex>? {
        val serializedObject = RemoteConfigManager.getStringValue("tiktok_find_friends_regexes")
        val findProfileRegexesType = TikTokFriendsRegexesType().type
        return Gson().fromJson<List<TikTokParser.FindFriendsRegex>>(serializedObject, findProfileRegexesType)
    }

    //Tw
    fun getTwFindProfileRegexes(): List<TWHtmlParser.FindProfileRegex>? {
        val serializedObject = RemoteConfigManager.getStringValue("tw_find_profile_regexes")
        val findProfileRegexesType = TwProfileRegexesType().type
        return Gson().fromJson<List<TWHtmlParser.FindProfileRegex>>(serializedObject, findProfileRegexesType)
    }

    fun getTwFindFriendsRegexes(): List<TWHtmlParser.FindFriendsRegex>? {
        val serializedObject = RemoteConfigManager.getStringValue("tw_find_friends_regexes")
        val findProfileRegexesType = TwFriendsRegexesType().type
        return Gson().fromJson<List<TWHtmlParser.FindFriendsRegex>>(serializedObject, findProfileRegexesType)
    }

    fun getTwScrapeUserRegexes(): List<TWHtmlParser.FindUserRegex>? {
        val serializedObject = RemoteConfigManager.getStringValue("tw_scrape_user_regexes")
        val findProfileRegexesType = TwUserRegexesType().type
        return Gson().fromJson<List<TWHtmlParser.FindUserRegex>>(serializedObject, findProfileRegexesType)
    }

    //Facebook Scrape
    fun getFbFindProfileRegexes(): List<FBHtmlParser.FindProfileRegex>? {
        val serializedObject = RemoteConfigManager.getStringValue("fb_find_profile_regexes")
        val findProfileRegexesType = FbProfileRegexesType().type
        return Gson().fromJson<List<FBHtmlParser.FindProfileRegex>>(serializedObject, findProfileRegexesType)
    }

    fun getFbFindFriendsRegexes(): List<FBHtmlParser.FindFriendsRegex>? {
        val serializedObject = RemoteConfigManager.getStringValue("fb_find_friends_regexes")
        val findProfileRegexesType = FbFriendsRegexesType().type
        return Gson().fromJson<List<FBHtmlParser.FindFriendsRegex>>(serializedObject, findProfileRegexesType)
    }

    /**
     * Returns the raw pattern string. Compiling it, and dealing with a pattern that does not
     * compile, is left to whoever calls this.
     */
    fun getFbFindProfilePhotoRegex(): String {
        return RemoteConfigManager.getStringValue("fb_find_profile_photo_regex")
    }

    //Facebook Config
    fun getUsRegionsBlockedForFacebook(): String {
        return RemoteConfigManager.getStringValue("us_regions_blocked_for_facebook")
    }

    fun isUseFacebookScrape(): Boolean {
        return RemoteConfigManager.getBooleanValue("is_use_facebook_scrape")
    }

    fun isOpenScrapeToUsForPremiumAlways(): Boolean {
        return RemoteConfigManager.getBooleanValue("is_open_scrape_to_us_for_premium_always")
    }

    //Facebook Login config
    fun isFbLoginScrollModeEnabled(): Boolean {
        return RemoteConfigManager.getBooleanValue("is_fb_login_scroll_mode_enable")
    }

    //Linkedin Scrape
    internal fun getLnFindProfileRegexes(): List<LNHtmlParser.FindProfileRegex>? {
        val serializedObject = RemoteConfigManager.getStringValue("ln_find_profile_regexes")
        val findProfileRegexesType = LnProfileRegexesType().type
        return Gson().fromJson<List<LNHtmlParser.FindProfileRegex>>(serializedObject, findProfileRegexesType)
    }

    /**
     * Decodes into the same element type as the profile list, LNHtmlParser.FindProfileRegex, but
     * reads a different key and uses its own TypeToken class.
     */
    internal fun getLnFindUserRegexes(): List<LNHtmlParser.FindProfileRegex>? {
        val serializedObject = RemoteConfigManager.getStringValue("ln_find_user_regexes")
        val findProfileRegexesType = LnUserRegexesType().type
        return Gson().fromJson<List<LNHtmlParser.FindProfileRegex>>(serializedObject, findProfileRegexesType)
    }

    internal fun getLnFindFriendsRegexes(): List<LNHtmlParser.FindFriendsRegex>? {
        val serializedObject = RemoteConfigManager.getStringValue("ln_find_friends_regexes")
        val findProfileRegexesType = LnFriendsRegexesType().type
        return Gson().fromJson<List<LNHtmlParser.FindFriendsRegex>>(serializedObject, findProfileRegexesType)
    }

    fun getLnFindUserRegex1(): String {
        return RemoteConfigManager.getStringValue("ln_find_user_regex_1")
    }

    /**
     * Each index is read from its own remote key, separately from the pattern string. Nothing here
     * checks that the index fits within the group count of the pattern returned by
     * getLnFindUserRegex1.
     */
    fun getLnFindUserRegex1LargePicLastPartIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_1_large_pic_last_part_index").toInt()
    }

    fun getLnFindUserRegex1PicFirstPartIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_1_pic_first_part_index").toInt()
    }

    fun getLnFindUserRegex1UidIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_1_uid_index").toInt()
    }

    fun getLnFindUserRegex1FirstNameIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_1_first_name_index").toInt()
    }

    fun getLnFindUserRegex1LastNameIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_1_last_name_index").toInt()
    }

    fun getLnFindUserRegex1OccupationIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_1_occupation_index").toInt()
    }

    fun getLnFindUserRegex1ThumbnailLastPartIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_1_thumbnail_last_part_index").toInt()
    }

    fun getLnFindUserRegex2(): String {
        return RemoteConfigManager.getStringValue("ln_find_user_regex_2")
    }

    fun getLnFindUserRegex2LargePicLastPartIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_2_large_pic_last_part_index").toInt()
    }

    fun getLnFindUserRegex2PicFirstPartIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_2_pic_first_part_index").toInt()
    }

    fun getLnFindUserRegex2UidIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_2_uid_index").toInt()
    }

    fun getLnFindUserRegex2FirstNameIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_2_first_name_index").toInt()
    }

    fun getLnFindUserRegex2LastNameIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_2_last_name_index").toInt()
    }

    fun getLnFindUserRegex2OccupationIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_2_occupation_index").toInt()
    }

    fun getLnFindUserRegex2ThumbnailLastPartIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_2_thumbnail_last_part_index").toInt()
    }

    fun getLnFindUserRegex3(): String {
        return RemoteConfigManager.getStringValue("ln_find_user_regex_3")
    }

    /**
     * Narrowed to Int like the other indexes, so zero, negative or out-of-range values reach the
     * caller unchanged.
     */
    fun getLnFindUserRegex3JsonIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_3_json_index").toInt()
    }

    fun getLnFindUserRegex4(): String {
        return RemoteConfigManager.getStringValue("ln_find_user_regex_4")
    }

    fun getLnFindUserRegex4ProfileIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_4_profile_index").toInt()
    }

    fun getLnFindUserRegex4NameIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_4_name_index").toInt()
    }

    fun getLnFindUserRegex4SmallPicIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_4_small_pic_index").toInt()
    }

    fun getLnFindUserRegex5(): String {
        return RemoteConfigManager.getStringValue("ln_find_user_regex_5")
    }

    fun getLnFindUserRegex5BigPhotoIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_5_big_photo_index").toInt()
    }

    fun getLnFindUserRegex5SmallPhotoIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_5_small_photo_index").toInt()
    }

    fun getLnFindUserRegex5FullNameIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_5_full_name_index").toInt()
    }

    fun getLnFindUserRegex5OccupationIndex(): Int {
        return RemoteConfigManager.getLongValue("ln_find_user_regex_5_occupation_index").toInt()
    }

    //Drawer App Promotion
    fun isDrawerAppPromotionEnabled(): Boolean {
        return RemoteConfigManager.getBooleanValue("drawer_app_promotion_enabled")
    }

    //Instagram Scrape
    fun getIgMaxNumberOfScrapeSamples(): Int {
        // A zero or negative value passes through unchecked, and values above Int range wrap as
        // described for giftDurationIntervalDays.
        return RemoteConfigManager.getLongValue("ig_max_number_of_scrape_samples").toInt()
    }

    fun getIgFindUserRegex1(): String {
        return RemoteConfigManager.getStringValue("ig_find_user_regex_1")
    }

    fun getIgFindUserRegex1BigPhotoIndex(): Int {
        return RemoteConfigManager.getLongValue("ig_find_user_regex_1_big_photo_index").toInt()
    }

    fun getIgFindUserRegex1SmallPhotoIndex(): Int {
        return RemoteConfigManager.getLongValue("ig_find_user_regex_1_small_photo_index").toInt()
    }

    fun getIgFindUserRegex1UidIndex(): Int {
        return RemoteConfigManager.getLongValue("ig_find_user_regex_1_uid_index").toInt()
    }

    fun getIgFindUserRegex1FullNameIndex(): Int {
        return RemoteConfigManager.getLongValue("ig_find_user_regex_1_full_name_index").toInt()
    }

    fun getIgFindUserRegex1UserNameIndex(): Int {
        return RemoteConfigManager.getLongValue("ig_find_user_regex_1_user_name_index").toInt()
    }

    fun getIgFindUserRegex2(): String {
        return RemoteConfigManager.getStringValue("ig_find_user_regex_2")
    }

    fun getIgFindUserRegex3(): String {
        return RemoteConfigManager.getStringValue("ig_find_user_regex_3")
    }

    /**
     * Follows the same pattern as the other list getters, and its element type is fixed by
     * IgScrapeUserRegexesType.
     */
    fun getIgScrapeUserRegexes(): List<InstagramUserParser.FindUserRegex>? {
        val serializedObject = RemoteConfigManager.getStringValue("ig_scrape_user_regexes")
        val findProfileRegexesType = IgScrapeUserRegexesType().type
        return Gson().fromJson<List<InstagramUserParser.FindUserRegex>>(serializedObject, findProfileRegexesType)
    }

    val isEnableVoiceInClips: Boolean
        get() = RemoteConfigManager.getBooleanValue("is_enable_voice_in_clips")

    /**
     * The Facebook and LinkedIn sample limits read separate keys from the Instagram one, so each
     * can be tuned on its own.
     */
    fun getMaxNumberOfScrapeSamplesFacebook(): Int {
        return RemoteConfigManager.getLongValue("max_number_of_scrape_samples_facebook").toInt()
    }

    fun getMaxNumberOfScrapeSamplesLinkedin(): Int {
        return RemoteConfigManager.getLongValue("max_number_of_scrape_samples_linkedin").toInt()
    }

    val isLockSnNotFriendInAb: Boolean
        get() = RemoteConfigManager.getBooleanValue("is_lock_sn_not_friend_in_ab")

    fun getFindProfileRegex1(): String {
        return RemoteConfigManager.getStringValue("find_profile_regex_1")
    }

    fun getFindProfileRegex1IdIndex(): Int {
        return RemoteConfigManager.getLongValue("find_profile_regex_1_id_index").toInt()
    }

    fun getFindProfileRegex2(): String {
        return RemoteConfigManager.getStringValue("find_profile_regex_2")
    }

    fun getFindProfileRegex2IdIndex(): Int {
        return RemoteConfigManager.getLongValue("find_profile_regex_2_id_index").toInt()
    }

    fun getFindProfileRegex3(): String {
        return RemoteConfigManager.getStringValue("find_profile_regex_3")
    }

    fun getFindProfileRegex3NameIndex(): Int {
        return RemoteConfigManager.getLongValue("find_profile_regex_3_name_index").toInt()
    }

    fun getFindUserRegex1(): String {
        return RemoteConfigManager.getStringValue("find_user_regex_1")
    }

    fun getFindUserRegex1IdIndex(): Int {
        return RemoteConfigManager.getLongValue("find_user_regex_1_id_index").toInt()
    }

    fun getFindUserRegex1NameIndex(): Int {
        return RemoteConfigManager.getLongValue("find_user_regex_1_name_index").toInt()
    }

    fun getFindUserRegex2(): String {
        return RemoteConfigManager.getStringValue("find_user_regex_2")
    }

    fun getFindUserRegex2IdIndex(): Int {
        return RemoteConfigManager.getLongValue("find_user_regex_2_id_index").toInt()
    }

    fun getFbFindUserJsonRegex3(): String {
        return RemoteConfigManager.getStringValue("fb_find_user_json_regex_3")
    }

    /**
     * Each TypeToken subclass keeps its full generic List type at runtime despite erasure. Gson
     * reads that type to build elements of the named class instead of generic maps.
     */
    private class TwProfileRegexesType : TypeToken<List<TWHtmlParser.FindProfileRegex?>?>()
    private class TwFriendsRegexesType : TypeToken<List<TWHtmlParser.FindFriendsRegex?>?>()
    private class TwUserRegexesType : TypeToken<List<TWHtmlParser.FindUserRegex?>?>()
    private class FbProfileRegexesType : TypeToken<List<FBHtmlParser.FindProfileRegex?>?>()
    private class FbFriendsRegexesType : TypeToken<List<FBHtmlParser.FindFriendsRegex?>?>()
    /**
     * These tokens, together with the Ig one, declare non-null element types, while the rest allow
     * null. Gson does not enforce Kotlin nullability, so a JSON null element can still end up in
     * the list.
     */
    private class LnProfileRegexesType : TypeToken<List<LNHtmlParser.FindProfileRegex>>()
    private class LnUserRegexesType : TypeToken<List<LNHtmlParser.FindProfileRegex>>()
    private class LnFriendsRegexesType : TypeToken<List<LNHtmlParser.FindFriendsRegex?>?>()
    private class IgScrapeUserRegexesType : TypeToken<List<InstagramUserParser.FindUserRegex>>()
    private class TikTokFriendsRegexesType : TypeToken<List<TikTokParser.FindFriendsRegex?>?>()
    private class TikTokUserRegexesType : TypeToken<List<TikTokParser.FindUserRegex?>?>()
    private class AdmobAdUnitsType : TypeToken<List<RemoteConfigAdmobAd?>?>()
    private class AdmobWaterfallsType : TypeToken<List<WaterfallConfig?>?>()

    /**
     * Unlike the regex getters, this catches every exception, reports it through CrashReporter and
     * returns null. A null result can therefore mean a failed parse as well as an empty value.
     */
    val admobAdUnits: List<RemoteConfigAdmobAd?>?
        get() {
            try {
                val serializedObject = RemoteConfigManager.getStringValue("admob_ad_units")
                val findProfileRegexesType = AdmobAdUnitsType().type
                return Gson().fromJson<List<RemoteConfigAdmobAd?>>(serializedObject, findProfileRegexesType)
            } catch (exception: Exception) {
                CrashReporter.recordError("failed to get ad units from remote-config", exception)
                return null
            }
        }
    /**
     * Compares the remote string exactly, case included, with each AdTemplate's remoteConfigValue
     * and takes the first match. For example, an empty value, or a value no entry carries, gives
     * PrimacyColorTemplate.
     */
    val afterCallNativeAdLayout: NativeAdWidget.AdTemplate
        get() {
            val layoutConfigValue = RemoteConfigManager.getStringValue("after_call__native_ad_layout")
            return NativeAdWidget.AdTemplate.entries.firstOrNull { it.remoteConfigValue == layoutConfigValue }
                ?: NativeAdWidget.AdTemplate.PrimacyColorTemplate
        }
}
