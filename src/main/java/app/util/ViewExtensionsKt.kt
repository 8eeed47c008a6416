/*
 * Extension helpers for Android views, menu items and edit fields, plus a main-thread dispatcher,
 * exposed to Java under the ViewExtensionsKt class name. The OrHide variants share one rule: empty
 * input sets the caller's visibility (GONE by default) and clears the content, while anything else
 * makes the view VISIBLE and shows it. setOnSubmitListener lets optional caller listeners see each
 * event first and runs the submit callback only when they do not consume it.
 */
@file:JvmName("ViewExtensionsKt")

package app.util

import android.animation.LayoutTransition
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.content.Context
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.annotation.AnyThread
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.OptIn
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.badge.ExperimentalBadgeUtils
import com.dormezo.syncmecore.concurrency.SyncExecutors

/**
 * IME actions and hardware keys that setOnSubmitListener treats as a submit unless the caller
 * passes other collections.
 */
private val defaultActionsToHandle = arrayListOf(EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE)
private val defaultKeysToHandle = arrayListOf(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER)

/**
 * Returns the same item so calls can be chained.
 */
fun MenuItem.setClickCallback(runnable: Runnable?): MenuItem = apply { KeyboardUtils.setItemClickCallback(this, runnable) }

/**
 * The animated setProgress overload exists only from API 24 (N); older versions jump straight to
 * the new value.
 */
fun ProgressBar.setProgressCompat(newProgress: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setProgress(newProgress, true)
    } else {
        progress = newProgress
    }
}

/**
 * A null rating also resets the bar to 0, so an old value is not kept while hidden.
 */
fun RatingBar.setRatingOrHide(newRating: Float?, visibilityWhenEmpty: Int = View.GONE) = if (newRating == null) {
    visibility = visibilityWhenEmpty
    rating = 0f
} else {
    visibility = View.VISIBLE
    rating = newRating
}

/**
 * Puts the cursor after the last character of the new text; null text leaves an empty field with
 * the cursor at 0.
 */
fun EditText.setTextAndMoveCursor(textToSet: CharSequence?) {
    setText(textToSet)
    setSelection(text.length)
}

/**
 * Resource id 0 counts as no text.
 */
fun TextView.setTextResOrHide(@StringRes textResId: Int, visibilityWhenEmpty: Int = View.GONE) = if (textResId == 0) {
    visibility = visibilityWhenEmpty
    text = null
} else {
    visibility = View.VISIBLE
    setText(textResId)
}

fun TextView.setTextOrHide(textToSet: CharSequence?, visibilityWhenEmpty: Int = View.GONE) = if (textToSet.isNullOrEmpty()) {
    visibility = visibilityWhenEmpty
    text = null
} else {
    visibility = View.VISIBLE
    text = textToSet
}

/**
 * A null or fully transparent color removes the tint instead of applying an invisible one;
 * otherwise SRC_ATOP paints the color over the image's opaque pixels.
 */
fun ImageView.setImageTint(@ColorInt color: Int?) = if (color == null || color == Color.TRANSPARENT) {
    ImageViewCompat.setImageTintList(this, null)
} else {
    ImageViewCompat.setImageTintMode(this, PorterDuff.Mode.SRC_ATOP)
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
}

fun MenuItem.setIconWithAttrTint(context: Context, @DrawableRes drawableResId: Int, @AttrRes colorAttr: Int): MenuItem = setIcon(KeyboardUtils.iconTinter.getDrawableWithColor(context, drawableResId, resolveThemeColor(context, colorAttr)))

fun MenuItem.setIconWithColorTint(context: Context, @DrawableRes drawableResId: Int, @ColorRes colorResId: Int): MenuItem = setIcon(KeyboardUtils.iconTinter.getDrawableWithColorRes(context, drawableResId, colorResId))

@OptIn(ExperimentalBadgeUtils::class)
fun BadgeDrawable.attachBadgeToView(anchor: View, customBadgeParent: FrameLayout?) {
    BadgeUtils.attachBadgeDrawable(this, anchor, customBadgeParent)
    // Recomputes the badge position each time the anchor is laid out, so the badge follows size
    // and position changes.
    anchor.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        updateBadgeCoordinates(anchor, customBadgeParent)
    }
}

/**
 * Enables animation of [LayoutTransition.CHANGING] layout changes for the [ViewGroup].
 */
fun ViewGroup.enableLayoutAnimations() {
    layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
}

fun View.setOnDetachedListener(function: () -> Unit) {
    // Only detaching matters; the listener stays registered, so function runs on every detach, not
    // just the first.
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            function()
        }
    })
}

@AnyThread
fun runOnMainThread(runnable: Runnable) {
    // When DeviceUtils.isMainThread is true the runnable runs before this returns; otherwise it is
    // posted to SyncExecutors.mainHandler and runs later.
    if (DeviceUtils.isMainThread) {
        runnable.run()
    } else {
        SyncExecutors.mainHandler.post(runnable)
    }
}

fun View.setBackgroundTintResource(@ColorRes resId: Int) = ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(resolveColor(context, resId)))

fun TextView.setDrawablesRelativeRes(@DrawableRes leftOrStart: Int = 0, @DrawableRes top: Int = 0, @DrawableRes rightOrEnd: Int = 0, @DrawableRes bottom: Int = 0) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(leftOrStart, top, rightOrEnd, bottom)
}

fun TextView.setDrawablesRelative(leftOrStart: Drawable? = null, top: Drawable? = null, rightOrEnd: Drawable? = null, bottom: Drawable? = null) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(leftOrStart, top, rightOrEnd, bottom)
}

fun ImageView.setCenterCropBitmap(bitmap: Bitmap?) {
    scaleType = ImageView.ScaleType.CENTER_CROP
    setImageBitmap(bitmap)
}

fun ImageView.setDrawableOrHide(newDrawable: Drawable?, visibilityWhenEmpty: Int = View.GONE) = if (newDrawable == null) {
    visibility = visibilityWhenEmpty
    setImageDrawable(null)
} else {
    visibility = View.VISIBLE
    setImageDrawable(newDrawable)
}

fun ImageView.setCenterInsideImage(@DrawableRes imageResId: Int) {
    scaleType = ImageView.ScaleType.CENTER_INSIDE
    setImageResource(imageResId)
}

/**
 * mutate gives the icon its own state so the tint does not reach other users of the same drawable,
 * and reassigning applies it; the result is null when there is no icon.
 */
fun Toolbar.tintNavigationIcon(@ColorInt color: Int) = navigationIcon?.mutate()?.let {
    it.setTint(color)
    navigationIcon = it
}

fun View.setDebouncedClickListener(listener: (view: View) -> Unit) {
    // Each view keeps its own lastClickTime, and starting at 0 lets the first click through. With
    // clicks at 1000 and 1400 ms the second is ignored; one at 1600 ms passes because only
    // accepted clicks reset the timer.
    var lastClickTime = 0L
    setOnClickListener { view ->
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - lastClickTime > 500L) {
            listener(view)
            lastClickTime = currentClickTime
        }
    }
}

/**
 * One callback serves both click and long click; passing null clears both listeners.
 */
fun View.setClickAndLongClickListener(listener: KeyboardUtils.OnClickCallback?) {
    setOnClickListener(listener)
    setOnLongClickListener(listener)
}

@JvmOverloads
fun EditText.setOnSubmitListener(function: () -> Unit, onKeyListener: View.OnKeyListener? = null, onEditorActionListener: TextView.OnEditorActionListener? = null, actionsToHandle: Collection<Int> = defaultActionsToHandle, keysToHandle: Collection<Int> = defaultKeysToHandle) {
    // A caller listener returning true consumes the action and the submit callback is skipped.
    setOnEditorActionListener { view, actionId, keyEvent ->
        if (onEditorActionListener?.onEditorAction(view, actionId, keyEvent) == true) {
            return@setOnEditorActionListener true
        }

        if (actionsToHandle.contains(actionId)) {
            function()
            true
        } else {
            false
        }
    }

    setOnKeyListener { view, keyCode, keyEvent ->
        if (onKeyListener?.onKey(view, keyCode, keyEvent) == true) {
            return@setOnKeyListener true
        }

        // Only ACTION_DOWN counts, so one Enter press submits once instead of again on its
        // ACTION_UP.
        if (keyEvent.action == KeyEvent.ACTION_DOWN && keysToHandle.contains(keyCode)) {
            function()
            true
        } else {
            false
        }
    }
}
