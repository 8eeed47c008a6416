/*
 * Static view helpers, most of which pass straight to KeyboardUtils or ViewAnimatorKt with the
 * same arguments, so a change to those helpers changes these too. The few that do their own work
 * size a grid, render a view into a bitmap, push a checked or enabled state down the view tree,
 * pair a text with a visibility, and let a preference title wrap. Nothing is stored between calls,
 * and the private constructor leaves the class as a holder of static methods only.
 */
package com.dormezo.syncmecore.utils;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;

import app.display.ViewAnimatorKt;
import app.util.KeyboardUtils;

/** View helpers for the older screens; most delegate to KeyboardUtils. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Handles both the click and the long click of a row. */
    public interface ViewListener extends View.OnClickListener, View.OnLongClickListener {
    }

    /**
     * A subclass is passed to setOnClickCallback as both the click listener and the long-click
     * listener, so the inherited base type has to be both.
     */
    public abstract static class OnClickCallback extends KeyboardUtils.OnClickCallback {
    }

    /**
     * One object receives both events; when its long-click handler returns true, the framework
     * does not also deliver the click that would follow.
     */
    public static void setOnClickCallback(View view, OnClickCallback callback) {
        view.setOnClickListener(callback);
        view.setOnLongClickListener(callback);
    }

    /**
     * Makes the same call as convertToPixels; the two differ only in name.
     */
    public static float dpToPx(Context context, float dp) {
        return KeyboardUtils.dpToPx(context, dp);
    }

    public static float convertToPixels(Context context, float dp) {
        return KeyboardUtils.dpToPx(context, dp);
    }

    /** How many items of the given width fit in totalWidth; at least 1. */
    public static int calculateColumns(Context context, @DimenRes int itemWidthRes, int totalWidth) {
        int itemWidth = context.getResources().getDimensionPixelSize(itemWidthRes);
        // Integer division rounds down: a 120 px item in 500 px gives 4 columns, and in 100 px
        // gives 0, which is raised to 1. A zero or negative dimension would divide by zero, so it
        // also yields 1.
        return itemWidth <= 0 ? 1 : Math.max(1, totalWidth / itemWidth);
    }

    public static void prepareImageView(ImageView imageView) {
        KeyboardUtils.prepareForElevation(imageView);
    }

    public static void prepareForElevation(View view) {
        KeyboardUtils.prepareForElevation(view);
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableResId, @ColorInt int color) {
        return KeyboardUtils.getTintedDrawable(context, drawableResId, color);
    }

    public static Drawable createShapeDrawable(Context context, Shape shape, @ColorRes int strokeColorRes, int intrinsicWidth, int intrinsicHeight, int padding, @ColorRes int fillColorRes) {
        return KeyboardUtils.createShapeDrawable(context, shape, strokeColorRes, intrinsicWidth, intrinsicHeight, padding, fillColorRes);
    }

    public static void setBackground(View view, Drawable drawable) {
        KeyboardUtils.setBackground(view, drawable);
    }

    /** Lays the view out at the given size and draws it into a new bitmap. */
    public static Bitmap getBitmapFromView(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view's layout params ask for, and the
        // layout at the origin fixes its bounds before drawing; without both the view may draw at
        // zero size. The view keeps this size afterwards, and Bitmap.createBitmap rejects a width
        // or height of zero or less.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void doWhenLaidOut(View view, Runnable runnable) {
        KeyboardUtils.runWhenLaidOut(view, runnable);
    }

    public static void doOnAnimationEnd(Animator animator, Runnable runnable) {
        KeyboardUtils.runOnAnimationEnd(animator, runnable);
    }

    /** Passes the checked state on to the checkable children. */
    public static void updateCheckedState(ViewGroup viewGroup, boolean checked) {
        // Only direct children are reached; checkable views nested deeper keep their state.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
    }

    public static void setMenuItemAction(MenuItem menuItem, Runnable runnable) {
        KeyboardUtils.setItemClickCallback(menuItem, runnable);
    }

    public static void runOnMenuItemClick(MenuItem menuItem, Runnable runnable) {
        KeyboardUtils.setItemClickCallback(menuItem, runnable);
    }

    public static void setActionClickListener(MenuItem menuItem, Runnable runnable) {
        KeyboardUtils.setItemClickCallback(menuItem, runnable);
    }

    public static void hideKeyboard(Activity activity) {
        KeyboardUtils.hideKeyboard(activity);
    }

    public static void setTextAndVisibility(TextView textView, CharSequence text, int visibilityWhenEmpty) {
        textView.setText(text);
        // TextUtils.isEmpty is true for null and for zero length, so null text also takes
        // visibilityWhenEmpty, for example View.GONE; any other text makes the view visible.
        textView.setVisibility(TextUtils.isEmpty(text) ? visibilityWhenEmpty : View.VISIBLE);
    }

    public static boolean switchTo(ViewAnimator viewAnimator, View child) {
        return ViewAnimatorKt.displayChildView(viewAnimator, child, true);
    }

    public static boolean showChildById(ViewAnimator viewAnimator, @IdRes int childId) {
        // showChildById and setViewToSwitchTo make the identical call, both passing true as the
        // last argument.
        return ViewAnimatorKt.displayChildByIdAnimated(viewAnimator, childId, true);
    }

    public static boolean setViewToSwitchTo(ViewAnimator viewAnimator, @IdRes int childId) {
        return ViewAnimatorKt.displayChildByIdAnimated(viewAnimator, childId, true);
    }

    public static void setCompoundDrawables(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    /** Lets the preference title wrap instead of being cut to one line. */
    public static void adjustPreferenceView(View view) {
        // findViewById searches the view and its descendants; a view without android.R.id.title is
        // left alone.
        TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
            // setMaxLines comes after setSingleLine(false), which itself changes the line limit,
            // so the limit that remains is three lines.
            title.setMaxLines(3);
        }
    }

    public static void setChildrenEnabled(View view, boolean enabled) {
        // Recurses depth-first through every descendant. The view passed in is never changed
        // itself, and a view that is not a ViewGroup makes the call do nothing.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                child.setEnabled(enabled);
                setChildrenEnabled(child, enabled);
            }
        }
    }
}
