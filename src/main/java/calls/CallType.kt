package calls

/** Direction of a recorded call; [type] is the value stored in the call record table. */
enum class CallType(val type: String) {
    INCOMING("incoming"),
    OUTGOING("outgoing");

    companion object {
        /** The constant stored as [value]; INCOMING when unknown. */
        @JvmStatic
        fun fromValue(value: String?): CallType = entries.firstOrNull { it.type == value } ?: INCOMING
    }
}
