package com.dormezo.services

/**
 * The declaration order differs from the integer codes: STATE_EMERGENCY_ONLY has ordinal 0 but
 * code 2. Convert with fromValue, never with ordinal. Any code outside 0..3 becomes UNKNOWN.
 */
enum class ServiceState2 {
    /**
     * In this state, the service is emergency-only.
     */
    STATE_EMERGENCY_ONLY,
    /**
     * This state indicates the device is in service.
     */
    STATE_IN_SERVICE,
    /**
     * This state indicates the device is *not* in service, and the
     * "phone" may start using the modem to scan for a signal.
     */
    STATE_OUT_OF_SERVICE,
    /**
     * This state indicates the modem is off or reset and stays in this state
     * until a subsequent state transition sometime after the power is on.
     */
    STATE_POWER_OFF,
    /**
     * Any unrecognized state value.
     */
    UNKNOWN;

    companion object {
        fun fromValue(state: Int) = when(state){
            0 -> STATE_IN_SERVICE
            1 -> STATE_OUT_OF_SERVICE
            2 -> STATE_EMERGENCY_ONLY
            3 -> STATE_POWER_OFF
            else -> UNKNOWN
        }
    }
}
