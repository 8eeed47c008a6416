package com.dormezo.utils

import android.content.Context
import android.os.Build
import android.telephony.SmsManager

object SmsManagerCompat {

    /** The system SmsManager; SmsManager.getDefault() is deprecated from API 31. */
    @JvmStatic
    fun getDefault(context: Context): SmsManager =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java)
        } else {
            @Suppress("DEPRECATION")
            SmsManager.getDefault()
        }
}
