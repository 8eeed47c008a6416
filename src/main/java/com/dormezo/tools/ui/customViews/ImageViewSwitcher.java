package com.dormezo.tools.ui.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * ViewSwitcher that uses 2 ImageViews for cross-fading between images.
 * <br/>
 * <br/>
 * ViewSwitcher that handles async changes of target image to fade between
 * previous image and a new one smoothly.
 * <br/>
 * <br/>
 * XML attributes
 * <br/>
 * <br/>
 * This class has no additional XML attributes
 */
public class ImageViewSwitcher extends ViewSwitcher {
    /**
     * Two children used in turn. currentIndex marks the one shown after the latest showNext and
     * must stay in step with ViewSwitcher's displayed child.
     */
    private final ImageView[] imageViews = new ImageView[2];
    private int currentIndex = 0;

    public ImageViewSwitcher(final Context context) {
        super(context);
        initFromCtor(context);
    }

    public ImageViewSwitcher(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initFromCtor(context);
    }

    private void initFromCtor(final Context context) {

        // don't reinitialize the child views if they exist so
        // state is preserved by super
        if (getChildCount() != 0)
            return;

        // ViewSwitcher accepts at most two children, which matches this array.
        for (int i = 0; i < imageViews.length; ++i) {
            imageViews[i] = new ImageView(context);
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews[i].setAdjustViewBounds(false);
            imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            addView(imageViews[i]);
        }

        // Gives the layout preview an image to show.
        if (isInEditMode())
            imageViews[0].setImageResource(android.R.drawable.sym_def_app_icon);

        // load and set in animation from dedicated animation
        final Animation in = AnimationUtils.loadAnimation(context,
                android.R.anim.fade_in);

        // Only an in animation is set, so the outgoing view is hidden at once while the new one
        // fades in.
        in.setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));

        setInAnimation(in);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                // Runs once the incoming view has finished fading in. It clears the other view so
                // that view no longer holds its bitmap.
                imageViews[currentIndex == 0 ? 1 : 0].setImageBitmap(null); // release the previous image
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationStart(final Animation animation) {
            }
        });
    }

    @Override
    @Deprecated
    public final void showNext() {
        // Blocked because switching without toggling currentIndex would leave it pointing at the
        // hidden view.
        throw new UnsupportedOperationException(
                "use alternative showNext functions instead");
    }

    @Override
    @Deprecated
    public final void showPrevious() {
        throw new UnsupportedOperationException(
                "use alternative showNext functions instead");
    }

    @Override
    public ImageView getCurrentView() {
        // The cast holds because only ImageViews are added as children.
        return (ImageView) super.getCurrentView();
    }

    @Override
    public ImageView getNextView() {
        return (ImageView) super.getNextView();
    }

    public void setScaleType(final ImageView.ScaleType type) {
        for (final ImageView view : imageViews) {
            view.setScaleType(type);
        }
    }

    /**
     * switches to next view and sets provided resource to this view
     *
     * @param resId Resource ID to set
     */
    public void showNext(final int resId) {
        // Toggles first so the image is loaded into the hidden view before it is shown. Example:
        // index 0 becomes 1, and child 1 fades in.
        currentIndex = (currentIndex == 0) ? 1 : 0;

        // A resId of 0 means no image, so the view is cleared instead of loading a resource.
        if (resId == 0)
            imageViews[currentIndex].setImageBitmap(null);
        else
            imageViews[currentIndex].setImageResource(resId);

        // Removes any background that setImageBackground left on this view during its previous
        // turn.
        imageViews[currentIndex].setBackgroundResource(0);
        super.showNext();
    }

    /**
     * switches to next view and sets provided bitmap to this view.
     *
     * @param bitmap Bitmap to set
     */
    public void showNext(final Bitmap bitmap) {
        currentIndex = (currentIndex == 0) ? 1 : 0;
        imageViews[currentIndex].setImageBitmap(bitmap);
        imageViews[currentIndex].setBackgroundResource(0);
        super.showNext();
    }

    /**
     * Sets resource ID for current drawable
     *
     * @param resId Resource ID to set
     */
    public void setImageResource(final int resId) {

        final ImageView currentImageView = getCurrentView();

        if (resId == 0)
            currentImageView.setImageBitmap(null);
        else
            currentImageView.setImageResource(resId);
    }

    /**
     * Sets resource ID for current drawable's background
     *
     * @param resId Resource ID to set
     */
    public void setImageBackground(final int resId) {
        getCurrentView().setBackgroundResource(resId);
    }

    /**
     * Sets bitmap for current bitmap view
     *
     * @param bitmap bitmap to set
     */
    public void setImageBitmap(final Bitmap bitmap) {
        getCurrentView().setImageBitmap(bitmap);
    }
}
