/*
 * Names each background worker kind with a fixed string tag. Tags mix upper-case and lower-case
 * spellings, so code that finds a worker by its tag must match the text exactly as written here.
 */
package com.dormezo.general.enums

enum class WorkerType(val tag: String) {
    /**
     * Unlike the other constants, this name is not upper-case and differs from its tag "dummy", so
     * looking it up by enum name and looking it up by tag use different strings.
     */
    DummyWorker("dummy"),
    CONFIG_UPDATE("CONFIG_UPDATE"),
    CONTACTS_SYNC("CONTACTS_SYNC"),
    ME_CARD_SAVING("ME_CARD_SAVING"),
    THEME_RESOURCE_DOWNLOADER("theme_resource_downloader"),
    CALLER_ID_THEMES_FILES_CLEANING("caller_id_themes_files_cleaning"),
    REPORT_CONFIG("report_config"),
    MISSED_CALL_ASSISTANT_SMS_LINK("missed_call_assistant_sms_link"),
    RESTORE_PHONE_CALL_RECORDING("restore_phone_call_recording"),
    SEND_MATCHES("send_matches"),
    GOOGLE_OTHER_CONTACTS_REMOVAL("google_other_contacts_removal"),
    PROMOTIONS("promotions"),
    CONTACTS_MERGER("contacts_merger"),
    CONTACTS_BACKUP("contacts_backup"),
    MISSED_CALL_REMINDER("MISSED_CALL_REMINDER"),
    MISSED_CALL_ASSISTANT("missed_call_assistant")
    ;

    companion object {
        const val TAG_EXTRA_DATA_PREFIX = "extra:"
    }
}
