package com.dormezo.syncmeapp;

// This file shows one part of the resource-id class R, namely the nested string
// holder, which lists the integer ids of string resources. The rest of R lives in other files.
public final class R {

    public static final class string {
        public static int activity_phone_call_recording_header_item__subtitle =
            0x7f14011f;
        public static int activity_phone_call_recording_header_item__title =
            0x7f140120;
        public static int activity_phone_call_recording_list__bluetooth_recording_message =
            0x7f140121;
        public static int activity_phone_call_recording_list__delete_recording_dialog_desc =
            0x7f140122;
        public static int activity_phone_call_recording_list__delete_recordings_dialog_desc =
            0x7f140123;
        public static int activity_phone_call_recording_list__empty_list =
            0x7f140124;
        public static int activity_phone_call_recording_list__error_while_playing_recording_file_not_found =
            0x7f140125;
        public static int activity_phone_call_recording_list__multi_selection_title =
            0x7f140126;
        public static int activity_phone_call_recording_list__select_all_action_item =
            0x7f140127;
        public static int activity_phone_call_recording_list__some_selected_recording_files_missing_for_sharing =
            0x7f140128;
        public static int activity_phone_call_recording_list_item__call_recording_duration_minutes_and_seconds =
            0x7f140129;
        public static int activity_phone_call_recording_list_item__call_recording_duration_seconds =
            0x7f14012a;
        public static int activity_phone_call_recording_list_item__missing_permissions =
            0x7f14012b;
        public static int activity_phone_call_recording_list_item__share_error_file_not_found =
            0x7f14012c;
        public static int activity_phone_chooser__actionbar_title = 0x7f14012d;
        public static int activity_phone_chooser__actionbar_title_x_friends =
            0x7f14012e;
        public static int activity_premium_sync__fetching__done_desc =
            0x7f14012f;
        public static int activity_premium_sync__fetching__error = 0x7f140130;
        public static int activity_premium_sync__fetching__loading_desc =
            0x7f140131;
        public static int activity_premium_sync__fetching__loading_title =
            0x7f140132;
        public static int activity_premium_sync__fetching__sync_now =
            0x7f140133;
        public static int activity_premium_sync__login__error_while_searching =
            0x7f140134;
        public static int activity_premium_sync__login__got_results_legal_notes =
            0x7f140135;
        public static int activity_premium_sync__login__got_results_offer_desc =
            0x7f140136;
        public static int activity_premium_sync__login__got_results_offer_title =
            0x7f140137;
        public static int activity_premium_sync__login__got_results_title =
            0x7f140138;
        public static int activity_premium_sync__login__not_enough_results =
            0x7f140139;
        public static int activity_premium_sync__login__searching_contacts_photos =
            0x7f14013a;
        public static int activity_premium_sync__login__title = 0x7f14013b;
        public static int activity_purchases__actionbar_title = 0x7f14013c;
        public static int activity_purchases__gift_days_free_trial =
            0x7f14013d;
        public static int activity_purchases__go_premium = 0x7f14013e;
        public static int activity_purchases__merge_all = 0x7f14013f;
        public static int activity_purchases__monthly_subscription =
            0x7f140140;
        public static int activity_purchases__refresh = 0x7f140141;
        public static int activity_purchases__subscription_expired =
            0x7f140142;
        public static int activity_purchases__subscription_refunded =
            0x7f140143;
        public static int activity_purchases__weekly_subscription =
            0x7f140144;
        public static int activity_purchases__yearly_subscription =
            0x7f140145;
        public static int activity_purchases_error = 0x7f140146;
        public static int activity_purchases_no_purchases_sub_title =
            0x7f140147;
        public static int activity_purchases_no_purchases_title =
            0x7f140148;
        public static int activity_quick_messages_editor__actionbar_title =
            0x7f140149;
        public static int activity_quick_messages_editor__empty_list =
            0x7f14014a;
        public static int activity_quick_messages_editor__multi_selection_title =
            0x7f14014b;
        public static int activity_registration__not_full_number_registration_dialog_desc =
            0x7f14014c;
        public static int activity_registration__phone_field_hint =
            0x7f14014d;
        public static int activity_registration__skipping_registration_dialog_title =
            0x7f14014e;
        public static int activity_registration__switching_titles__block_spam =
            0x7f14014f;
        public static int activity_registration__switching_titles__callerId =
            0x7f140150;
        public static int activity_registration__switching_titles__contacts_backup =
            0x7f140151;
        public static int activity_registration__switching_titles__phone_call_recording =
            0x7f140152;
        public static int activity_registration__switching_titles__search =
            0x7f140153;
        public static int activity_registration__switching_titles__sync =
            0x7f140154;
        public static int activity_registration__title = 0x7f140155;
        public static int activity_registration_connection_failed =
            0x7f140156;
        public static int activity_registration_connection_failed_desc =
            0x7f140157;
        public static int activity_registration_needed_again_desc =
            0x7f140158;
        public static int activity_registration_needed_again_title =
            0x7f140159;
        public static int activity_registration_verification_failed_desc =
            0x7f14015a;
        public static int activity_registration_verification_failed_title =
            0x7f14015b;
        public static int activity_search__country_prefix_title =
            0x7f14015c;
        public static int activity_search__header_list_item__description_without_contacts_count =
            0x7f14015d;
        public static int activity_search__search_card_hint_text =
            0x7f14015e;
        public static int activity_settings__actionbar_title = 0x7f14015f;
        public static int activity_settings__category_call_recording =
            0x7f140160;
        public static int activity_settings__category_contacts_backup =
            0x7f140161;
        public static int activity_settings__category_in_call_experience =
            0x7f140162;
        public static int activity_settings__category_messages =
            0x7f140163;
        public static int activity_settings__category_quick_message =
            0x7f140164;
        public static int activity_settings__category_reset_app_data =
            0x7f140165;
        public static int activity_settings__category_sync_settings =
            0x7f140166;
        public static int activity_settings__manual_syncing_confirmation_dialog_desc =
            0x7f140167;
        public static int activity_settings__manual_syncing_confirmation_dialog_title =
            0x7f140168;
        public static int activity_settings__overwrite_info_desc =
            0x7f140169;
        public static int activity_settings__overwrite_info_title =
            0x7f14016a;
        public static int activity_settings__overwrite_photos_desc =
            0x7f14016b;
        public static int activity_settings__overwrite_photos_title =
            0x7f14016c;
        public static int activity_social_network_login_or_logout__error_no_network_to_handle =
            0x7f14016d;
        public static int activity_spammers_list_item__whitelisted_item =
            0x7f14016e;
        public static int activity_spammers_search__search_bar_text =
            0x7f14016f;
        public static int activity_splash__too_old_version_dialog_message =
            0x7f140170;
        public static int activity_splash__too_old_version_dialog_title =
            0x7f140171;
        public static int activity_sync__new_matches_dialog_desc =
            0x7f140172;
        public static int activity_sync__new_matches_dialog_title =
            0x7f140173;
        public static int activity_system_alert_permission__description =
            0x7f140174;
        public static int activity_system_alert_permission__description__android_r =
            0x7f140175;
        public static int activity_top_spammers__title = 0x7f140176;
        public static int activity_updated_contacts__premium_sync_item__badge =
            0x7f140177;
        public static int activity_updated_contacts__premium_sync_item__desc =
            0x7f140178;
        public static int activity_updated_contacts__premium_sync_item__title =
            0x7f140179;
        public static int activity_updated_contacts__title = 0x7f14017a;
        public static int ad_mob_app_id = 0x7f14017b;
        public static int address = 0x7f14017c;
        public static int after_call___action_suggest_name = 0x7f14017d;
        public static int after_call__locked_title = 0x7f14017e;
        public static int after_call__unlock_caller_name = 0x7f14017f;
        public static int after_call_activity_contact_details_action =
            0x7f140180;
        public static int after_call_activity_sms_chooser_dialog_fragment__text_message_option_edit_quick_message =
            0x7f140181;
        public static int after_call_activity_sms_chooser_dialog_fragment__text_message_option_open_app =
            0x7f140182;
        public static int after_call_enable_ads_body = 0x7f140183;
        public static int after_call_enable_ads_button = 0x7f140184;
        public static int after_call_enable_ads_title = 0x7f140185;
        public static int app_name = 0x7f1401bd;
        public static int app_promotion_subtitle = 0x7f1401be;
        public static int app_promotion_title = 0x7f1401bf;
        public static int app_widget__calls_history__callerid_disabled__desc =
            0x7f1401c0;
        public static int app_widget__calls_history__callerid_disabled__title =
            0x7f1401c1;
        public static int app_widget__calls_history__content__no_items_to_show =
            0x7f1401c2;
        public static int app_widget__calls_history__content__view_more =
            0x7f1401c3;
        public static int app_widget__calls_history__label = 0x7f1401c4;
        public static int app_widget__calls_history__not_registered__desc =
            0x7f1401c5;
        public static int app_widget__calls_history__not_registered__title =
            0x7f1401c6;
        public static int background_contact_upload_backup__failed_login_desc =
            0x7f1401d6;
        public static int background_contact_upload_backup__failed_login_title =
            0x7f1401d7;
        public static int badge__new = 0x7f1401d8;
        public static int birtdate = 0x7f1401ec;
        public static int birthday_field_title = 0x7f1401ed;
        public static int call_blocking_desc = 0x7f1401f4;
        public static int call_recording__failed_to_save_recorded_file =
            0x7f1401fc;
        public static int call_recording__failed_to_start_recording =
            0x7f1401fd;
        public static int caller_id_clips_notification_permission__not_now =
            0x7f1401fe;
        public static int cancel_reminder = 0x7f1401ff;
        public static int channel_id__birthdays = 0x7f140201;
        public static int channel_id__caller_id = 0x7f140202;
        public static int channel_id__contacts_sync = 0x7f140203;
        public static int channel_id__general = 0x7f140204;
        public static int channel_id__missed_calls_reminder = 0x7f140205;
        public static int channel_id__phone_call_recording = 0x7f140206;
        public static int channel_id__remind_me = 0x7f140207;
        public static int channel_name__birthdays = 0x7f140208;
        public static int channel_name__caller_id = 0x7f140209;
        public static int channel_name__contacts_sync = 0x7f14020a;
        public static int channel_name__general = 0x7f14020b;
        public static int channel_name__missed_calls_reminder = 0x7f14020c;
        public static int channel_name__phone_call_recording = 0x7f14020d;
        public static int channel_name__remind_me = 0x7f14020e;
        public static int chooser_activity_list_footer_search_on_facebook_user_not_found =
            0x7f140212;
        public static int clear_history = 0x7f140213;
        public static int close_drawer = 0x7f140215;
        public static int com_google_firebase_crashlytics_mapping_file_id =
            0x7f140217;
        public static int com_dormezo_activity_after_call_block = 0x7f140218;
        public static int com_dormezo_activity_after_call_unblock =
            0x7f140219;
        public static int com_dormezo_activity_contact_details__successful_login_to_network =
            0x7f14021a;
        public static int com_dormezo_activity_contact_details__toast_contact_not_found =
            0x7f14021b;
        public static int com_dormezo_activity_main__action_bar_item__settings =
            0x7f14021c;
        public static int com_dormezo_activity_search_contact_details_or_after_call_cant_open_search_on_web =
            0x7f14021d;
        public static int com_dormezo_activity_settings__category_in_call_experience =
            0x7f14021e;
        public static int com_dormezo_address_type_home = 0x7f14021f;
        public static int com_dormezo_address_type_other = 0x7f140220;
        public static int com_dormezo_address_type_work = 0x7f140221;
        public static int com_dormezo_after_call_action_save = 0x7f140222;
        public static int com_dormezo_after_call_activity_block_number_dialog_body =
            0x7f140223;
        public static int com_dormezo_after_call_activity_block_number_dialog_title =
            0x7f140224;
        public static int com_dormezo_after_call_activity_contact_details_action =
            0x7f140225;
        public static int com_dormezo_after_call_activity_invite_friends_action =
            0x7f140226;
        public static int com_dormezo_after_call_activity_search_the_web_action =
            0x7f140227;
        public static int com_dormezo_after_call_activity_tell_who_this_is_dialog_company_name_hint =
            0x7f140228;
        public static int com_dormezo_after_call_activity_tell_who_this_is_dialog_empty_name =
            0x7f140229;
        public static int com_dormezo_after_call_activity_tell_who_this_is_dialog_option_company =
            0x7f14022a;
        public static int com_dormezo_after_call_activity_tell_who_this_is_dialog_option_person =
            0x7f14022b;
        public static int com_dormezo_after_call_activity_tell_who_this_is_dialog_person_name_hint =
            0x7f14022c;
        public static int com_dormezo_after_call_activity_tell_who_this_is_dialog_title =
            0x7f14022d;
        public static int com_dormezo_after_call_activity_tell_who_this_is_dialog_title__already_has_name =
            0x7f14022e;
        public static int com_dormezo_after_call_activity_tell_who_this_is_dialog_title__no_name =
            0x7f14022f;
        public static int com_dormezo_after_call_activity_unblock_number_dialog_body =
            0x7f140230;
        public static int com_dormezo_after_call_activity_unblock_number_dialog_title =
            0x7f140231;
        public static int com_dormezo_after_call_you_blocked_this_number =
            0x7f140232;
        public static int com_dormezo_allow_notification_access_toast =
            0x7f140233;
        public static int com_dormezo_app_not_available = 0x7f140234;
        public static int com_dormezo_block = 0x7f140235;
        public static int com_dormezo_caller_id_settings_calls_category =
            0x7f140236;
        public static int com_dormezo_caller_id_settings_texts_category =
            0x7f140237;
        public static int com_dormezo_contact_details_choose_action_dialog_view_profile =
            0x7f140238;
        public static int com_dormezo_contact_details_choose_action_dialog_wrong_profile =
            0x7f140239;
        public static int com_dormezo_copied_to_clipboard = 0x7f14023a;
        public static int com_dormezo_details = 0x7f14023b;
        public static int com_dormezo_dialog_option_cancel = 0x7f14023c;
        public static int com_dormezo_dialog_option_ok = 0x7f14023d;
        public static int com_dormezo_edit = 0x7f14023e;
        public static int com_dormezo_email_type_home = 0x7f14023f;
        public static int com_dormezo_email_type_other = 0x7f140240;
        public static int com_dormezo_email_type_work = 0x7f140241;
        public static int com_dormezo_enable_sms_caller_id_pref_desc =
            0x7f140242;
        public static int com_dormezo_enable_sms_caller_id_pref_missing_permissions_desc =
            0x7f140243;
        public static int com_dormezo_enable_sms_caller_id_pref_title =
            0x7f140244;
        public static int com_dormezo_fragment_history__enabled_third_party_app_notification_identification_toast =
            0x7f140245;
        public static int com_dormezo_fragment_history__not_enabled_third_party_app_notification_identification_toast =
            0x7f140246;
        public static int com_dormezo_fragment_mark_contact_as_spam =
            0x7f140247;
        public static int com_dormezo_fragment_me_card_address_field_city_hint =
            0x7f140248;
        public static int com_dormezo_fragment_me_card_address_field_country_hint =
            0x7f140249;
        public static int com_dormezo_fragment_me_card_address_field_state_hint =
            0x7f14024a;
        public static int com_dormezo_fragment_me_card_address_field_street_hint =
            0x7f14024b;
        public static int com_dormezo_fragment_me_card_email_field_email_hint =
            0x7f14024c;
        public static int com_dormezo_fragment_me_card_phone_field_phone_hint =
            0x7f14024d;
        public static int com_dormezo_fragment_me_card_website_field_website_hint =
            0x7f14024e;
        public static int com_dormezo_fragment_server_contact_details__content__locked__extra_fields_available =
            0x7f14024f;
        public static int com_dormezo_fragment_server_contact_details__content__locked__subtitle =
            0x7f140250;
        public static int com_dormezo_fragment_server_contact_details__content__locked__title =
            0x7f140251;
        public static int com_dormezo_fragment_server_contact_details__content__premium_info =
            0x7f140252;
        public static int com_dormezo_fragment_server_contact_details__content__sim_card_contact__subtitle =
            0x7f140253;
        public static int com_dormezo_generic_server_error = 0x7f140254;
        public static int com_dormezo_lowercase_xd__minutes_ago__one =
            0x7f140255;
        public static int com_dormezo_lowercase_xd__minutes_ago__other =
            0x7f140256;
        public static int com_dormezo_lowercase_yesterday = 0x7f140257;
        public static int com_dormezo_missed_call_activity__remind_me_later_action_with_last_reminder =
            0x7f140258;
        public static int com_dormezo_missed_call_activity__text_message_option_call_in_few_minutes =
            0x7f140259;
        public static int com_dormezo_missed_call_activity__text_message_option_call_later =
            0x7f14025a;
        public static int com_dormezo_missed_call_activity__text_message_option_cant_talk =
            0x7f14025b;
        public static int com_dormezo_missed_calls_dialog_for_device_contacts_settings_desc =
            0x7f14025c;
        public static int com_dormezo_missed_calls_dialog_for_device_contacts_settings_title =
            0x7f14025d;
        public static int com_dormezo_name = 0x7f14025e;
        public static int com_dormezo_no_dialer_app = 0x7f14025f;
        public static int com_dormezo_no_internet_connection_toast =
            0x7f140260;
        public static int com_dormezo_notification_block_private_number_content =
            0x7f140261;
        public static int com_dormezo_notification_block_top_spammer_content =
            0x7f140262;
        public static int com_dormezo_notification_remind_me__action_call =
            0x7f140263;
        public static int com_dormezo_notification_remind_me__action_later =
            0x7f140264;
        public static int com_dormezo_notification_remind_me__title =
            0x7f140265;
        public static int com_dormezo_permission_group__calendar = 0x7f140266;
        public static int com_dormezo_permission_group__call_log = 0x7f140267;
        public static int com_dormezo_permission_group__camera = 0x7f140268;
        public static int com_dormezo_permission_group__contacts = 0x7f140269;
        public static int com_dormezo_permission_group__location = 0x7f14026a;
        public static int com_dormezo_permission_group__microphone =
            0x7f14026b;
        public static int com_dormezo_permission_group__phone = 0x7f14026c;
        public static int com_dormezo_permission_group__sensors = 0x7f14026d;
        public static int com_dormezo_permission_group__sms = 0x7f14026e;
        public static int com_dormezo_permission_group__storage = 0x7f14026f;
        public static int com_dormezo_permissions_dialog_desc = 0x7f140270;
        public static int com_dormezo_permissions_dialog_title = 0x7f140271;
        public static int com_dormezo_phone_type_custom = 0x7f140272;
        public static int com_dormezo_phone_type_home = 0x7f140273;
        public static int com_dormezo_phone_type_home_fax = 0x7f140274;
        public static int com_dormezo_phone_type_main = 0x7f140275;
        public static int com_dormezo_phone_type_mobile = 0x7f140276;
        public static int com_dormezo_phone_type_other = 0x7f140277;
        public static int com_dormezo_phone_type_other_fax = 0x7f140278;
        public static int com_dormezo_phone_type_pager = 0x7f140279;
        public static int com_dormezo_phone_type_work = 0x7f14027a;
        public static int com_dormezo_phone_type_work_fax = 0x7f14027b;
        public static int com_dormezo_pref_close_in_call_experience_on_call_ended_desc =
            0x7f14027c;
        public static int com_dormezo_pref_close_in_call_experience_on_call_ended_title =
            0x7f14027d;
        public static int com_dormezo_pref_during_call_show_time_dialog_title =
            0x7f14027e;
        public static int com_dormezo_pref_during_call_show_time_fifteen_sec_value =
            0x7f14027f;
        public static int com_dormezo_pref_during_call_show_time_five_sec_value =
            0x7f140280;
        public static int com_dormezo_pref_during_call_show_time_ten_sec_value =
            0x7f140281;
        public static int com_dormezo_pref_during_call_show_time_thirty_sec_value =
            0x7f140282;
        public static int com_dormezo_pref_during_call_show_time_title =
            0x7f140283;
        public static int com_dormezo_pref_during_call_show_time_twenty_five_sec_value =
            0x7f140284;
        public static int com_dormezo_pref_during_call_show_time_twenty_sec_value =
            0x7f140285;
        public static int com_dormezo_pref_during_call_time_shown =
            0x7f140286;
        public static int com_dormezo_pref_during_call_time_shown_default =
            0x7f140287;
        public static int com_dormezo_pref_during_call_time_shown_fifteen_sec =
            0x7f140288;
        public static int com_dormezo_pref_during_call_time_shown_five_sec =
            0x7f140289;
        public static int com_dormezo_pref_during_call_time_shown_ten_sec =
            0x7f14028a;
        public static int com_dormezo_pref_during_call_time_shown_thirty_sec =
            0x7f14028b;
        public static int com_dormezo_pref_during_call_time_shown_twenty_five_sec =
            0x7f14028c;
        public static int com_dormezo_pref_during_call_time_shown_twenty_sec =
            0x7f14028d;
        public static int com_dormezo_pref_enable_during_call_experience =
            0x7f14028e;
        public static int com_dormezo_pref_enable_during_call_experience_for_device_contacts =
            0x7f14028f;
        public static int com_dormezo_pref_enable_during_call_experience_for_device_contacts__desc =
            0x7f140290;
        public static int com_dormezo_pref_enable_during_call_experience_for_device_contacts__title =
            0x7f140291;
        public static int com_dormezo_pref_enable_in_call_experience_desc =
            0x7f140292;
        public static int com_dormezo_pref_enable_in_call_experience_title =
            0x7f140293;
        public static int com_dormezo_pref_enable_sms_caller_id =
            0x7f140294;
        public static int com_dormezo_pref_enable_sms_experience_for_device_contacts =
            0x7f140295;
        public static int com_dormezo_pref_enable_system_notification_identification =
            0x7f140296;
        public static int com_dormezo_pref_enable_system_notification_identification_apps =
            0x7f140297;
        public static int com_dormezo_pref_show_during_for_device_desc =
            0x7f140298;
        public static int com_dormezo_pref_show_during_for_device_title =
            0x7f140299;
        public static int com_dormezo_pref_show_during_sms_for_device_desc =
            0x7f14029a;
        public static int com_dormezo_pref_silent_ringtone_when_spam =
            0x7f14029b;
        public static int com_dormezo_pref_silent_ringtone_when_spam_default =
            0x7f14029c;
        public static int com_dormezo_pref_silent_ringtone_when_spam_mute =
            0x7f14029d;
    }
}
