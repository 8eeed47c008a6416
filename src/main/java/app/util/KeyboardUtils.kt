/*
 * Helpers for views, the soft keyboard, EditText input, tinted and outlined drawables, image
 * placeholders, animations and menu item clicks, all as static methods on one object whose only
 * state is the iconTinter instance. Several names are aliases that forward to a single
 * implementation, such as the tint and background variants. Callbacks that wait for layout or for
 * an animation's end remove their listener before running, so each runs once.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape
import android.text.InputFilter
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

/** View, keyboard, drawable and menu helpers. */
object KeyboardUtils {

    /** Tinted copies of drawable resources, for menu icons. */
    @JvmField
    val iconTinter = IconTinter()

    /**
     * Both methods end in getTintedDrawable; the resource variant resolves the colour against the
     * given context first.
     */
    class IconTinter {
        fun getDrawableWithColor(context: Context, @DrawableRes drawableResId: Int, @ColorInt color: Int): Drawable =
            getTintedDrawable(context, drawableResId, color)

        fun getDrawableWithColorRes(context: Context, @DrawableRes drawableResId: Int, @ColorRes colorResId: Int): Drawable =
            getTintedDrawable(context, drawableResId, ContextCompat.getColor(context, colorResId))
    }

    /** A click also handles the long press; a long press is consumed. */
    abstract class OnClickCallback : View.OnClickListener, View.OnLongClickListener {
        /**
         * Subclasses supply only onClick; registering one instance as both listeners makes a long
         * press behave like a click.
         */
        override fun onLongClick(v: View): Boolean {
            onClick(v)
            return true
        }
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun convertDpToPixels(context: Context, dp: Float): Float = dpToPx(context, dp)

    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes drawableResId: Int, @ColorInt color: Int): Drawable {
        // mutate() gives this drawable its own state, so tinting does not change other drawables
        // loaded from the same resource; the !! throws if no drawable comes back.
        val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId)!!.mutate())
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    @JvmStatic
    fun getDrawableCompat(context: Context, @DrawableRes drawableResId: Int, @ColorInt color: Int): Drawable =
        getTintedDrawable(context, drawableResId, color)

    @JvmStatic
    fun tintDrawable(context: Context, @DrawableRes drawableResId: Int, @ColorInt color: Int): Drawable =
        getTintedDrawable(context, drawableResId, color)

    /**
     * A filled shape with a 1dp outline. Colours are resources; 0 means transparent. The shape
     * gets the given intrinsic size and padding in px (0 = none).
     */
    @JvmStatic
    fun createShapeDrawable(context: Context, shape: Shape, @ColorRes strokeColorRes: Int, intrinsicWidth: Int, intrinsicHeight: Int, padding: Int, @ColorRes fillColorRes: Int): Drawable {
        // Two ShapeDrawables share the shape: the fill layer is drawn first and the 1dp stroke on
        // top, inside one LayerDrawable.
        val fill = ShapeDrawable(shape)
        fill.paint.style = Paint.Style.FILL
        fill.paint.color = colorOf(context, fillColorRes)
        val stroke = ShapeDrawable(shape)
        stroke.paint.style = Paint.Style.STROKE
        stroke.paint.strokeWidth = dpToPx(context, 1f)
        stroke.paint.isAntiAlias = true
        stroke.paint.color = colorOf(context, strokeColorRes)
        fill.paint.isAntiAlias = true
        // Size and padding go on both layers so they stay aligned; values of 0 or below leave the
        // drawable's own defaults.
        for (d in arrayOf(fill, stroke)) {
            if (intrinsicWidth > 0) d.intrinsicWidth = intrinsicWidth
            if (intrinsicHeight > 0) d.intrinsicHeight = intrinsicHeight
            if (padding > 0) d.setPadding(padding, padding, padding, padding)
        }
        return LayerDrawable(arrayOf<Drawable>(fill, stroke))
    }

    /**
     * 0 is never a valid resource id, which is why it can stand for transparent.
     */
    private fun colorOf(context: Context, @ColorRes colorRes: Int): Int =
        if (colorRes == 0) Color.TRANSPARENT else ContextCompat.getColor(context, colorRes)

    @JvmStatic
    fun setBackground(view: View, drawable: Drawable?) {
        ViewCompat.setBackground(view, drawable)
    }

    @JvmStatic
    fun setBackgroundDrawable(view: View, drawable: Drawable?) = setBackground(view, drawable)

    @JvmStatic
    fun setViewBackground(view: View, drawable: Drawable?) = setBackground(view, drawable)

    @JvmStatic
    fun setViewVisibility(view: View, visibility: Int) {
        view.visibility = visibility
    }

    @JvmStatic
    fun hideView(view: View) {
        view.visibility = View.GONE
    }

    /** Overlays black at the given alpha (0-255); 0 leaves the icon as is. */
    @JvmStatic
    fun setIconAlpha(imageView: ImageView, alpha: Int) {
        // SRC_ATOP paints only where the icon is opaque, so alpha 128 darkens the icon by about
        // half and leaves its transparent areas untouched.
        imageView.setColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    @JvmStatic
    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /** Gives the view an oval outline, so elevation draws a round shadow. */
    @JvmStatic
    fun prepareForElevation(view: View) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                // The outline follows the view's current width and height each time it is asked
                // for, so it tracks resizes.
                outline.setOval(0, 0, v.width, v.height)
            }
        }
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        // With nothing focused the decor view's token is used, and without a window the call
        // returns without hiding anything.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        ContextCompat.getSystemService(activity, InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        // Focus comes first because the input method shows for the focused view.
        view.requestFocus()
        ContextCompat.getSystemService(view.context, InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun showKeyboard(activity: Activity, view: View) {
        view.requestFocus()
        ContextCompat.getSystemService(activity, InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Inserts at the cursor, or appends when there is none. */
    @JvmStatic
    fun insertText(editText: EditText, text: CharSequence) {
        val start = editText.selectionStart
        // selectionStart is negative when the field has no cursor. With "12|34" and text "5" the
        // result is "12534"; a selected range is kept, since insert replaces nothing.
        if (start < 0) editText.append(text) else editText.text.insert(start, text)
    }

    /** For a dialer field: a cursor is kept but the soft keyboard never opens. */
    @JvmStatic
    fun setupEditText(editText: EditText) {
        // Focus no longer opens the keyboard, while the visible cursor still shows where
        // insertText will write.
        editText.showSoftInputOnFocus = false
        editText.isCursorVisible = true
    }

    @JvmStatic
    fun setTextAndFocus(editText: EditText, text: CharSequence) {
        editText.setText(text)
        editText.requestFocus()
        // Moves the cursor to the end: after setting "abc" it sits at position 3.
        editText.setSelection(editText.text.length)
    }

    /** Limits the text to the given number of lines by refusing newlines past it. */
    @JvmStatic
    fun applyMaxLines(editText: EditText, maxLines: Int) {
        // Returning null accepts the input as typed; returning a string puts that string in its
        // place.
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            val newlines = (start until end).count { source[it] == '\n' }
            if (newlines == 0) return@InputFilter null
            // Newlines already in the field minus those in the range being replaced. With maxLines
            // 3 and a field "a\nb", pasting "c\nd" gives 1+1+1=3 and passes, while "c\nd\ne" gives
            // 4 and is inserted as "cde".
            val kept = dest.count { it == '\n' } - (dstart until dend).count { dest[it] == '\n' }
            if (kept + newlines + 1 > maxLines) source.subSequence(start, end).toString().replace("\n", "") else null
        }
        // Appends to the existing filters instead of replacing them, so length or other limits
        // still apply.
        editText.filters = editText.filters + filter
    }

    @JvmStatic
    fun setBlurredImage(imageView: ImageView, bitmap: Bitmap?) {
        // Only sets the scale type and bitmap; a null bitmap clears the image.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageBitmap(bitmap)
    }

    @JvmStatic
    fun setPlaceholderImage(imageView: ImageView, @DrawableRes drawableResId: Int, @ColorInt backgroundColor: Int) {
        // Clears any filter left on the view, such as the overlay from setIconAlpha, before
        // showing the placeholder.
        imageView.clearColorFilter()
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setBackgroundColor(backgroundColor)
        imageView.setImageResource(drawableResId)
    }

    /** Returns a runnable that starts an endless rotation of the view, one turn per duration. */
    @JvmStatic
    fun getRotationAnimationRunnable(view: View, durationMs: Long): Runnable = Runnable {
        // Every run creates and starts a fresh animator from 0 to 360 degrees, so running it twice
        // gives two animators on the same view.
        ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f).apply {
            duration = durationMs
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }.start()
    }

    @JvmStatic
    fun runOnAnimationEnd(animator: Animator, runnable: Runnable) {
        // The listener removes itself first, so the runnable runs once even if the animator is
        // started again; onAnimationEnd also follows a cancel, so a cancelled animation runs it
        // too.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeListener(this)
                runnable.run()
            }
        })
    }

    /** Runs now if the view has a size, else after its next layout. */
    @JvmStatic
    fun runWhenLaidOut(view: View, runnable: Runnable) {
        // A view with either dimension 0 waits; the next global layout then runs the runnable
        // without checking the size again.
        if (view.width > 0 && view.height > 0) {
            runnable.run()
            return
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener before running keeps it to a single call despite later
                // layouts.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                runnable.run()
            }
        })
    }

    /** A click on the item runs the runnable and is consumed. */
    @JvmStatic
    fun setItemClickCallback(menuItem: MenuItem, runnable: Runnable?) {
        // The click counts as handled even when the runnable is null.
        menuItem.setOnMenuItemClickListener {
            runnable?.run()
            true
        }
    }

    @JvmStatic
    fun setMenuItemAction(menuItem: MenuItem, runnable: Runnable) = setItemClickCallback(menuItem, runnable)

    @JvmStatic
    fun setOnMenuItemClickListener(menuItem: MenuItem, runnable: Runnable) = setItemClickCallback(menuItem, runnable)
}

/**
 * Kotlin receiver forms of the keyboard helpers above.
 */
fun View.showKeyboard() = KeyboardUtils.showKeyboard(this)

fun Activity.hideSoftKeyboard() = KeyboardUtils.hideKeyboard(this)
