package app.model

/**
 * Whether the user reported that call recording works with a recording config. Stored by name.
 */
enum class ReportState {
    NOT_REPORTED,
    REPORTED_AS_WORKING,
    REPORTED_AS_NOT_WORKING;

    companion object {
        /**
         * An unknown or missing name reads as NOT_REPORTED.
         */
        @JvmStatic
        fun parse(name: String?): ReportState = entries.firstOrNull { it.name == name } ?: NOT_REPORTED
    }
}
