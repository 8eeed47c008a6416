package com.dormezo.utils.analytics

object AnalyticsFirebaseEvents {

    /**
     * User granted notification permission.
     */
    const val REGISTRATION__USER_GRANTED_NOTIFICATION_PERMISSION = "registration_notifications_permission"
    /**
     * User set the app as the default caller ID app.
     */
    const val REGISTRATION__USER_SET_AS_CALLER_ID = "registration_callerid_default_permission"

    /**
     * Source retention drops this marker at compile time, so reflection can't read it.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SuccessfulEvent
}
