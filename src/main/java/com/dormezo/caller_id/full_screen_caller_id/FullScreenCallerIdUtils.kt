/*
 * Stateless helpers for the full-screen caller ID screen: they turn drawables into bitmaps and
 * circular avatars, read a stream's volume as a fraction, measure the display, report whether the
 * screen is awake and the device locked, mute the ringer, and put an activity into immersive full
 * screen. The helpers that need a system service fetch it from the application context on each
 * call. The one exception is setRingtoneStreamMute, which caches its AudioManager in the object's
 * only field. No method depends on another being called first.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.annotation.SuppressLint
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.ThumbnailUtils
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.view.WindowManager
import androidx.annotation.FloatRange
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.util.DeviceUtils

internal object FullScreenCallerIdUtils {

    /**
     * Draws any drawable into a new ARGB_8888 bitmap. A BitmapDrawable's own bitmap is returned
     * directly instead of being redrawn.
     */
    fun convertDrawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        val bounds = drawable.bounds
        // Non-empty bounds take priority over intrinsic size. For example, empty bounds with an
        // intrinsic size of 48 by -1 give 48 by 1 after the clamps below.
        var width = if (!bounds.isEmpty) bounds.width() else drawable.intrinsicWidth
        var height = if (!bounds.isEmpty) bounds.height() else drawable.intrinsicHeight

        // Some drawables have no intrinsic width - e.g. solid colours.
        if (width <= 0) {
            width = 1
        }

        if (height <= 0) {
            height = 1
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // This permanently resets the drawable's bounds to the bitmap size, so the caller sees the
        // change afterwards.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    @FloatRange(from = 0.0, to = 1.0)
    fun getAudioVolumePercentage(context: Context, streamType: Int): Float {
        val audioManager = ContextCompat.getSystemService(context.applicationContext, AudioManager::class.java)!!
        val currentVolume = audioManager.getStreamVolume(streamType)

        val maxVolume = audioManager.getStreamMaxVolume(streamType)
        val minVolume = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            audioManager.getStreamMinVolume(streamType)
        } else {
            0
        }

        val totalPossibleVolume = maxVolume - minVolume

        return (currentVolume - minVolume) / totalPossibleVolume.toFloat()
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getScreenResolution(context: Context, naturalResolution: Boolean = false): Point {
        val windowManager = ContextCompat.getSystemService(context.applicationContext, WindowManager::class.java)!!
        val point = Point()
        windowManager.defaultDisplay.getRealSize(point)

        if (naturalResolution) {
            val orientation = DeviceUtils.getDeviceOrientation(context)
            if ((orientation == Configuration.ORIENTATION_PORTRAIT && point.x > point.y)
                    || (orientation == Configuration.ORIENTATION_LANDSCAPE && point.y > point.x)) {
                point.set(point.y, point.x)
            }
        }

        return point
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getScreenAvailableSpace(context: Context): Point {
        val windowManager = ContextCompat.getSystemService(context.applicationContext, WindowManager::class.java)!!
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        return point
    }

    /**
     * Center-crops the bitmap to a square with side min(width, height), so 200x300 becomes
     * 200x200, then marks it circular with filtering and antialiasing.
     */
    fun getCircularDrawable(context: Context, bitmap: Bitmap): RoundedBitmapDrawable {
        val size = Math.min(bitmap.width, bitmap.height)
        val circularBitmapWithWhiteBorder = ThumbnailUtils.extractThumbnail(bitmap, size, size)
        val roundedDrawable = RoundedBitmapDrawableFactory.create(context.resources, circularBitmapWithWhiteBorder)
        roundedDrawable.isFilterBitmap = true
        roundedDrawable.setAntiAlias(true)
        roundedDrawable.isCircular = true
        return roundedDrawable
    }

    @SuppressLint("ObsoleteSdkInt")
    fun isScreenAwake(context: Context): Boolean {
        val powerManager = ContextCompat.getSystemService(context.applicationContext, PowerManager::class.java)!!
        // True while the device is interactive, i.e. the screen is on and usable.
        return powerManager.isInteractive
    }

    fun isDeviceLocked(context: Context): Boolean {
        val keyguardManager = ContextCompat.getSystemService(context.applicationContext, KeyguardManager::class.java)!!
        // True while the keyguard is locked.
        return keyguardManager.isKeyguardLocked
    }

    /**
     * Filled lazily by setRingtoneStreamMute and used by nothing else.
     */
    private var audioManager: AudioManager? = null

    @UiThread
    fun setRingtoneStreamMute(context: Context, mute: Boolean) {
        if (audioManager == null) {
            audioManager = ContextCompat.getSystemService(context.applicationContext, AudioManager::class.java)!!
        }
        try {
            audioManager!!.setStreamMute(AudioManager.STREAM_RING, mute)
        } catch (e: SecurityException) {
        }
    }

    fun hideSystemUI(activity: Activity) {
        // Full screen with a transparent status bar and sticky immersive system bars.
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        // Starting from the window's current flags keeps any flags already set when the
        // full-screen ones are added.
        var uiOptions = window.attributes.flags

        uiOptions = uiOptions or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        window.setFlags(uiOptions, uiOptions)
        val params = window.attributes
        params.flags = params.flags or uiOptions
        window.attributes = params
        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(uiOptions)

        val decorView = window.decorView

        var uiFlags = 0

        // These hide the status and navigation bars and dim what remains. The LAYOUT_* flags below
        // lay content out behind the bars, so it does not jump when the sticky bars reappear.
        uiFlags = uiFlags or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        uiFlags = uiFlags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        // ORed into the existing visibility, so bits set elsewhere are kept.
        decorView.systemUiVisibility = decorView.systemUiVisibility or uiFlags
    }
}
