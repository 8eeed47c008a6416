/*
 * Wraps Android system services for device-level checks and actions: internet reachability, the
 * ANDROID_ID, the SIM's own number and sending a multipart SMS. Permission checks go through
 * hasPermission. Calls that need a permission catch SecurityException and fall back instead of
 * failing. getSmsManager picks a subscription before the message is handed to SmsManager.
 */
package com.dormezo.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

/**
 * Device level helpers: connectivity, ids, phone number and SMS sending.
 */
object PhoneUtil {

    /** True when the active network can reach the internet. */
    @JvmStatic
    fun isInternetOn(context: Context): Boolean {
        // A missing service, active network or capabilities object returns false rather than
        // throwing.
        val cm = ContextCompat.getSystemService(context.applicationContext, ConnectivityManager::class.java) ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        // Only the INTERNET capability is checked, which means the network is expected to reach
        // the internet, not that this has been validated.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @JvmStatic
    fun getOs(): String = "android"

    /** The device's own number when the SIM exposes it and permission is granted, else null. */
    @SuppressLint("HardwareIds", "MissingPermission")
    @JvmStatic
    fun tryGettingPhoneNumber(context: Context): String? {
        // Either permission is enough to try. A SecurityException from the read itself still gives
        // null.
        val granted = hasPermission(context, Manifest.permission.READ_PHONE_STATE) ||
                hasPermission(context, Manifest.permission.READ_PHONE_NUMBERS)
        if (!granted) return null
        return try {
            val tm = ContextCompat.getSystemService(context, TelephonyManager::class.java)
            // A blank line1Number counts as no number.
            tm?.line1Number?.takeIf { it.isNotBlank() }
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * Sends the parts through the default SMS SIM, or through the first active SIM when there is
     * no default.
     */
    @JvmStatic
    @JvmOverloads
    fun sendSmsUsingDefaultOrFirstSimCard(
        context: Context,
        phoneNumber: String,
        parts: ArrayList<String>,
        sentIntents: ArrayList<PendingIntent>? = null
    ) {
        // The service centre is null, so the default one is used, and no delivery reports are
        // requested. sentIntents, if given, report the send result for each part.
        getSmsManager(context).sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, null)
    }

    @SuppressLint("MissingPermission")
    private fun getSmsManager(context: Context): SmsManager {
        // Starts from the system's default SMS subscription, which is INVALID_SUBSCRIPTION_ID when
        // none is set.
        var subId = SubscriptionManager.getDefaultSmsSubscriptionId()
        // The first-active-SIM fallback needs READ_PHONE_STATE. Without it, with an empty list or
        // on a SecurityException, subId stays invalid and the default manager is used.
        if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID && hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                val sm = ContextCompat.getSystemService(context, SubscriptionManager::class.java)
                sm?.activeSubscriptionInfoList?.firstOrNull()?.let { subId = it.subscriptionId }
            } catch (e: SecurityException) {
            }
        }
        val default = SmsManagerCompat.getDefault(context)
        return when {
            subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID -> default
            // From Android 12, a per-subscription manager comes from createForSubscriptionId;
            // older versions use the deprecated static factory.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> default.createForSubscriptionId(subId)
            else -> @Suppress("DEPRECATION") SmsManager.getSmsManagerForSubscriptionId(subId)
        }
    }

    /**
     * True only when the permission is currently granted to this app.
     */
    private fun hasPermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
