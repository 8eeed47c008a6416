/*
 * Base type for friend-matching strategies; a subclass overrides matchType, which is UNKNOWN
 * unless overridden.
 */
package app.friends

abstract class MatchStrategy {
    open val matchType: MatchType
        get() = MatchType.UNKNOWN

    enum class MatchType {
        UNKNOWN,
        NAME,
        SMART_CLOUD,
        PHONE,
        NAME_TO_EMAIL,
    }
}
