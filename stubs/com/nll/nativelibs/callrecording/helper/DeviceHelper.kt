// Stand-in for NLL's call-recording native library (com.nll.nativelibs, not served): device checks.
package com.nll.nativelibs.callrecording.helper

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

object DeviceHelper {
    /** The native capture library is not present, so native AudioRecord is never used. */
    @JvmStatic
    fun useNativeAudioRecord(): Boolean = false

    /** True when the voice network is Wi-Fi calling (IWLAN); false when unknown or not permitted. */
    @JvmStatic
    fun isWiFiCall(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return false
        return try {
            tm.voiceNetworkType == TelephonyManager.NETWORK_TYPE_IWLAN
        } catch (e: SecurityException) {
            false
        }
    }
}
