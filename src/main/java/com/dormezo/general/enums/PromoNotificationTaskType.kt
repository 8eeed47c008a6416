package com.dormezo.general.enums

/**
 * Promo notification kinds; the tag names each one's scheduled work.
 */
enum class PromoNotificationTaskType(val tag: String) {
    CONTACTS_BACKUP_PROMO_NOTIFICATION("contacts_backup_promo_notification"),
    INVITATION_PREMIUM_TRIAL_ENDED_PROMO_NOTIFICATION("invitation_premium_trial_ended_promo_notification"),
    NOT_REGISTERED_PROMO_NOTIFICATION("not_registered_promo_notification"),
    FULL_REPORT_PROMO_NOTIFICATION("full_report_promo_notification")
}
