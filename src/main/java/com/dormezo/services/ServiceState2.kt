package com.dormezo.services

import android.telephony.ServiceState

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
            ServiceState.STATE_IN_SERVICE -> STATE_IN_SERVICE
            ServiceState.STATE_OUT_OF_SERVICE -> STATE_OUT_OF_SERVICE
            ServiceState.STATE_EMERGENCY_ONLY -> STATE_EMERGENCY_ONLY
            ServiceState.STATE_POWER_OFF -> STATE_POWER_OFF
            else -> UNKNOWN
        }
    }
}
