/*
 * Gson model for the configuration values of one API-level entry: feature flags, ad placement
 * settings, call and refresh intervals, and caller-ID counter parameters. Every field is a boxed
 * type, so a key absent from the JSON stays null rather than becoming false or 0, and readers must
 * check for null before unboxing. There are no accessors, and the package-private fields can be
 * read only from code in the same package.
 */
package com.dormezo.syncmeapp.config.file_descriptors;

import com.google.gson.annotations.SerializedName;

public class ConfigFileConfigurationsContentModel {
    @SerializedName("is_taggable_friends")
    Boolean isFetchTaggableFriends;

    @SerializedName("is_lock_sn_not_friend_in_ab")
    Boolean isLockSNNotFriendInAB;

    @SerializedName("is_emails_invite_enabled")
    Boolean isEmailInviteEnabled;

    @SerializedName("is_show_ad_missed_calls_activity")
    Boolean isShowAdsMissedCallActivity;

    @SerializedName("is_show_upload_contacts_dialog")
    Boolean isShowUploadContactsDialog;

    /**
     * An integer index that picks which text the upload-contacts dialog shows, not the text
     * itself.
     */
    @SerializedName("show_upload_contacts_dialog_text")
    Integer showUploadContactDialogTextIndex;

    @SerializedName("is_linkedin_enabled")
    Boolean islinkedInEnabled;

    //linked in call frequency in minutes
    @SerializedName("linkedin_call_frequency_in_minutes")
    Long linkedInCallFrequency;

    //gift duration in days
    @SerializedName("gift_duration_interval_days")
    Integer giftDurationIntervalDays;

    //is gp enabled and update frequency in minutes
    @SerializedName("is_gp_enabled")
    Boolean isGPEnabled;

    /**
     * The refresh frequency, in minutes, that goes with the is_gp_enabled flag above.
     */
    @SerializedName("gp_call_frequency_in_minutes")
    Long gpCallFrequency;

    @SerializedName("main_activity_shown_ad_interval")
    Integer mainActivityAdInterval;

    /**
     * The ad platform is sent as an integer code rather than a name, and the same holds for the
     * search-result platform below.
     */
    @SerializedName("main_activity_shown_ad_platform")
    Integer mainActivityAdPlatform;

    @SerializedName("main_activity_delay_showing_ads")
    Long mainActivityDelayShownAd;

    @SerializedName("main_activity_shown_ad_enabled")
    Boolean isMainActivityShownAdEnabled;

    @SerializedName("search_activity_result_found_ad_enabled")
    Boolean isSearchActivityResultFoundAdEnabled;

    @SerializedName("search_activity_result_found_platform")
    Integer searchActivityResultFoundAdPlatform;

    @SerializedName("search_activity_result_found_ad_interval")
    Integer searchActivityResultFoundAdInterval;

    /**
     * How often the configuration file itself is fetched again, in minutes.
     */
    @SerializedName("update_config_file_interval_minutes")
    Long updateConfigFileIntervalMinutes;

    /**
     * Three values that together set up the caller-ID counter: a starting count, a starting time
     * and a per-second rate.
     */
    @SerializedName("starting_count_for_caller_id_counter")
    Long startingCountCallerIdCounter;

    @SerializedName("starting_time_for_caller_id_counter")
    Long startingTimestampCallerIdCounter;

    @SerializedName("rate_per_sec_for_caller_id_counter")
    Integer ratePerSecCallerIdCounter;

    //Long interval for fetching Experiments
    @SerializedName("interval_for_fetching_experiments")
    Long intervalForFetchingExperiments;
}
