/*
 * Answers or ends the current phone call, choosing a mechanism by API level. On Android O and
 * later answerCall uses TelecomManager.acceptRingingCall, and on P and later endCall uses
 * TelecomManager.endCall, each only after a runtime permission check. Older devices answer by
 * injecting a headset hook key event, through a shell input command or, if the process cannot
 * start, ordered media button broadcasts. Older devices end calls through reflection on the hidden
 * telephony service. The private helpers serve only the pre-O answer path: isHeadsetConnected
 * decides whether the HTC branch runs, and sendHeadsetPlugBroadcast is sent before and after the
 * key event.
 */
package app.contacts.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.telecom.TelecomManager
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import logging.Logger
import java.io.IOException
import java.util.Locale
import kotlin.concurrent.thread

object CallHangupHelper {
    /**
     * Sends an ordered headset plug broadcast that only registered receivers get, with state 1 for
     * connected and 0 for disconnected; any exception from sending is swallowed so the answer path
     * continues.
     */
    private fun sendHeadsetPlugBroadcast(context: Context, connected: Boolean) {

        val intent =
            Intent(Intent.ACTION_HEADSET_PLUG)
                .addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY)
                .putExtra("state", if (connected) 1 else 0)
                .putExtra("name", "mysms")
        try {
            context.sendOrderedBroadcast(intent, null)
        } catch (e: java.lang.Exception) {
        }
    }

    private fun isHeadsetConnected(context: Context): Boolean {
        // The !! throws if the audio service cannot be obtained.
        val am = ContextCompat.getSystemService(context.applicationContext, AudioManager::class.java)!!
        // From M on, current output devices are checked for wired headphones or Bluetooth
        // A2DP/SCO; before M only the wired-headset and A2DP flags are read, so SCO is not
        // considered there.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                .any { it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }
        } else {
            am.isWiredHeadsetOn() || am.isBluetoothA2dpOn
        }
    }

    /**
     * Returns true only when the O+ path called acceptRingingCall; the pre-O path returns false
     * even after injecting the key event, so the result cannot tell a caller whether a legacy
     * answer worked.
     */
    fun answerCall(context: Context) : Boolean{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val telecomManager = ContextCompat.getSystemService(context.applicationContext,
                TelecomManager::class.java)!!
            // Either permission is enough; without both, nothing is attempted and false is
            // returned.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context,
                    Manifest.permission.MODIFY_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telecomManager.acceptRingingCall()
                return true
            } else {
               return false
            }
        } else {
            // The HTC branch runs only when no headset output is found, e.g. manufacturer "HTC"
            // lowercases to "htc", and with no headphones isHeadsetConnected is false, so
            // htcWorkAround becomes true.
            var htcWorkAround = false
            // Locale.US keeps the lowercasing independent of the device locale.
            val manufacturer = Build.MANUFACTURER.lowercase(Locale.US)
            if ("htc" == manufacturer && !isHeadsetConnected(context)) {
                htcWorkAround = true
            }

            if (htcWorkAround) {
                sendHeadsetPlugBroadcast(context, false)
            }
            // Simulate a headset hook button press; fall back to media button broadcasts
            try {
                // exec throws IOException only if the process cannot be started, which is the only
                // case sent to the broadcast fallback; a started command that then fails is not
                // detected.
                val process = Runtime.getRuntime()
                    .exec("input keyevent " + KeyEvent.KEYCODE_HEADSETHOOK)
                // Waited for on its own thread, as answerCall runs on the UI thread. destroy also
                // closes the process's streams.
                thread {
                    try {
                        process.waitFor()
                    } catch (e: InterruptedException) {
                    } finally {
                        process.destroy()
                    }
                }
            } catch (e: IOException) {
              // Sends key down then key up for the headset hook, each as an ordered broadcast
              // limited to receivers holding CALL_PRIVILEGED, matching the order of a real button
              // press.
              var localIntent = Intent(
                    Intent.ACTION_MEDIA_BUTTON
                ).putExtra(
                    Intent.EXTRA_KEY_EVENT,
                    KeyEvent(
                        KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_HEADSETHOOK
                    )
                )

                context.sendOrderedBroadcast(
                    localIntent,
                    "android.permission.CALL_PRIVILEGED"
                )
                localIntent = Intent(
                    Intent.ACTION_MEDIA_BUTTON
                ).putExtra(
                    Intent.EXTRA_KEY_EVENT,
                    KeyEvent(
                        KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK
                    )
                )
                context.sendOrderedBroadcast(
                    localIntent,
                    "android.permission.CALL_PRIVILEGED"
                )
            }
            // Sent again after the key event, with the same disconnected state as before it.
            if (htcWorkAround) {
                sendHeadsetPlugBroadcast(context, false)
            }

            return false
        }
    }

    @SuppressLint("PrivateApi")
    fun endCall(context: Context): Boolean {
        // Only ANSWER_PHONE_CALLS is checked here; if it is not granted, false is returned without
        // trying the reflection path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val telecomManager = ContextCompat.getSystemService(context.applicationContext,
                TelecomManager::class.java)!!

            if(ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                telecomManager.endCall()
                return true
            } else {
                return false
            }
        } else {
            // Ends the call through the hidden ITelephony interface obtained via reflection
            return try {
                // Any failure in this chain (class or method not found, access refused, invocation
                // error or the IBinder cast) is caught below and yields false.
                val classTelephony = Class.forName("com.android.internal.telephony.ITelephony")
                val telephonyClasses = classTelephony.classes
                // The first nested class of ITelephony is used as the stub whose static
                // asInterface wraps the phone service binder.
                val classTelephonyStub = telephonyClasses[0]
                val classServiceManager = Class.forName("android.os.ServiceManager")
                val classServiceManagerNative = Class.forName("android.os.ServiceManagerNative")
                val getService = classServiceManager.getMethod("getService", String::class.java)
                val tempInterfaceMethod = classServiceManagerNative.getMethod("asInterface", IBinder::class.java)
                // A local Binder is passed to ServiceManagerNative.asInterface to get the object
                // on which getService("phone") is then invoked.
                val tmpBinder = Binder()
                tmpBinder.attachInterface(null, "fake")
                val serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder)
                val retbinder = getService.invoke(serviceManagerObject, "phone") as IBinder
                val serviceMethod = classTelephonyStub.getMethod("asInterface", IBinder::class.java)
                val telephonyObject = serviceMethod.invoke(null, retbinder)
                val telephonyEndCall = classTelephony.getMethod("endCall")
                telephonyEndCall.invoke(telephonyObject)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.logThrowable(e)
                false
            }
        }

    }
}
