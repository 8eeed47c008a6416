package tracking

/**
 * Screens named in analytics.
 */
enum class ScreenName {
    CALLER_ID_IS_ACTIVATED_DIALOG,
}
