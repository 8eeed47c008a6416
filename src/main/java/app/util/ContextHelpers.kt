/*
 * Top-level wrappers that let callers pass a Context, Activity, Fragment or ImageView as an
 * argument instead of calling a receiver helper, plus main-thread and app-context accessors. Each
 * wrapper forwards to the matching property or function and adds no logic of its own.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.os.Bundle
import android.os.Looper
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import com.dormezo.syncmecore.concurrency.SyncExecutors

// Argument forms of the receiver helpers in AndroidExtensionsKt.kt, used where callers pass the context.

@ColorInt
fun resolveColor(context: Context, @ColorRes colorRes: Int): Int = context.resolveColor(colorRes)

@ColorInt
fun resolveThemeColor(context: Context, @AttrRes colorAttrRes: Int): Int = context.resolveThemeColor(colorAttrRes)

/**
 * The JvmName keeps this from clashing with the extension below, since both would otherwise
 * compile to a static isNightMode(Context).
 */
@JvmName("isNightModeOf")
fun isNightMode(context: Context): Boolean = context.isNightMode

fun Context.isNightMode(): Boolean = isNightMode

fun isFragmentNightMode(fragment: Fragment): Boolean = fragment.isNightMode

fun Fragment.getOrCreateArguments(): Bundle = orCreateArguments

/**
 * True only when the calling thread's looper is the main looper; a thread without a looper gets
 * false.
 */
val isMainThread: Boolean
    get() = Looper.myLooper() == Looper.getMainLooper()

/** Always posts, even from the main thread, so the block runs after the current one. */
fun postToMainThread(runnable: Runnable) {
    SyncExecutors.mainHandler.post(runnable)
}

/**
 * Looked up on every read rather than cached.
 */
val ctx: Context
    get() = com.dormezo.syncmeapp.App.getAppContext()

/**
 * The block is not run here; it runs each time the wrapper's result is read by the overload that
 * takes a ResultProvider.
 */
@Throws(InterruptedException::class)
fun <T : Any> getResultOnMainThread(block: () -> T): T = getResultOnMainThread(object : ResultProvider<T> {
    override val result: T
        get() = block()
})

/**
 * Renamed on the JVM for the same clash as isNightModeOf.
 */
@JvmName("isActivityInvalidOf")
fun isActivityInvalid(activity: Activity?): Boolean = activity.isActivityInvalid

fun Activity?.isActivityInvalid(): Boolean = isActivityInvalid

@JvmName("isFragmentGoneOf")
fun isFragmentGone(fragment: Fragment): Boolean = fragment.isFragmentGone

fun Fragment.isFragmentGone(): Boolean = isFragmentGone

fun setCenterCropBitmap(imageView: ImageView, bitmap: Bitmap?) = imageView.setCenterCropBitmap(bitmap)

fun Any.nowMillis(): Long = nowMillis

fun Fragment.isHostActivityGone(): Boolean = isHostActivityGone
