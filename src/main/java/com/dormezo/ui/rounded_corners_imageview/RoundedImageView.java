package com.dormezo.ui.rounded_corners_imageview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormezo.syncmeapp.R;

import drawable.RoundedDrawable;

@SuppressWarnings({"unused", "FieldCanBeLocal", "WeakerAccess"})
public class RoundedImageView extends AppCompatImageView {

	private int cornerRadius = 0;
	private float borderWidth = 0;
	private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);

	private boolean roundBackground = false;
	private boolean oval = false;

	private ScaleType scaleType;

	private Drawable backgroundDrawable;
	private Drawable imageDrawable;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The TypedArray must be recycled, which happens only after both drawables have been
		// updated below.
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.com_dormezo_ui_rounded_corners_imageview_RoundedImageView, defStyle, 0);
		// -1 stands for an absent attribute; the clamp below turns it and any other negative value
		// into 0.
		cornerRadius = attributes.getDimensionPixelSize(R.styleable.com_dormezo_ui_rounded_corners_imageview_RoundedImageView_com_dormezo_corner_radius, -1);
		borderWidth = attributes.getDimension(R.styleable.com_dormezo_ui_rounded_corners_imageview_RoundedImageView_com_dormezo_border_width, -1);

		// don't allow negative values for radius and border
		if(cornerRadius < 0) {
			cornerRadius = 0;
		}
		if(borderWidth < 0) {
			borderWidth = 0;
		}

		// An unset attribute gives null here. Falling back to black keeps borderColors non-null,
		// which setBorderColors relies on when it calls equals on it.
		borderColors = attributes.getColorStateList(R.styleable.com_dormezo_ui_rounded_corners_imageview_RoundedImageView_com_dormezo_border_color);
		if(borderColors == null) {
			borderColors = ColorStateList.valueOf(Color.BLACK);
		}

		roundBackground = attributes.getBoolean(R.styleable.com_dormezo_ui_rounded_corners_imageview_RoundedImageView_com_dormezo_round_background, false);
		oval = attributes.getBoolean(R.styleable.com_dormezo_ui_rounded_corners_imageview_RoundedImageView_com_dormezo_is_oval, false);

		// Drawables assigned while the superclass constructor ran were styled with default field
		// values, so the image is wrapped if needed and both are restyled here with the attributes
		// just read.
		if (imageDrawable == null && getDrawable() != null) {
			setImageDrawable(getDrawable());
		}
		updateImageDrawable();
		updateBackgroundDrawable();

		attributes.recycle();
	}

	private void updateDrawable(Drawable drawable, boolean isBackground) {
		if (drawable == null) {
			return;
		}

		// The image always gets radius and border; the background gets them only when
		// roundBackground is set, otherwise 0.
		if (drawable instanceof RoundedDrawable) {
			((RoundedDrawable) drawable).setScaleType(scaleType)
					.setCornerRadius(roundBackground || !isBackground ? cornerRadius : 0)
					.setBorderWidth(roundBackground || !isBackground ? borderWidth : 0)
					.setBorderColors(borderColors)
					.setOval(oval);
		} else if (drawable instanceof LayerDrawable) {
			// loop through layers to and set drawable parameters
			LayerDrawable ld = (LayerDrawable) drawable;
			// Layers are handled recursively, so nested LayerDrawables are styled too.
			for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
				updateDrawable(ld.getDrawable(i), isBackground);
			}
		}
	}

	private void updateBackgroundDrawable() {
		updateDrawable(backgroundDrawable, true);
	}

	private void updateImageDrawable() {
		updateDrawable(imageDrawable, false);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws on state changes so a state-dependent border color from the ColorStateList is
		// shown.
		invalidate();
	}

	/**
	 * Return the current border color.
	 *
	 * @return the resolved color of the border.
	 */
	@ColorInt
	public int getBorderColor() {
		// Returns the default color, whatever the current drawable state is.
		return borderColors.getDefaultColor();
	}

	/**
	 * Return the colors used to draw the border.
	 *
	 * @return the ColorStateList used to color the border.
	 */
	public ColorStateList getBorderColors() {
		return borderColors;
	}

	/**
	 * Return the instance of float representing the width of the border
	 * in pixels.
	 *
	 * @return the width of the border in pixels.
	 */
	public float getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Return the dimension of the radius in pixels.
	 *
	 * @return the radius of the corners in pixels.
	 */
	public int getCornerRadius() {
		return cornerRadius;
	}

	@Override
	public void setBackground(Drawable background) {
		// Routed through setBackgroundDrawable so both entry points wrap the background.
		setBackgroundDrawable(background);
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		backgroundDrawable = RoundedDrawable.fromDrawable(background);
		updateBackgroundDrawable();
		// The same wrapped instance is stored and drawn, so later updateBackgroundDrawable calls
		// change what is displayed.
		super.setBackgroundDrawable(backgroundDrawable);
	}

	/**
	 * Set a single color for the border of this ImageView.
	 *
	 * @param color the color for the border of this imageview.
	 */
	public void setBorderColor(@ColorInt int color) {
		setBorderColors(ColorStateList.valueOf(color));
	}

	/**
	 * Set the colors used for the border of this ImageView.
	 *
	 * @param colors the ColorStateList used for the border.
	 */
	public void setBorderColors(ColorStateList colors) {
		// borderColors is never null here; a null argument is not equal to it, gets past this
		// check and is replaced by black.
		if (borderColors.equals(colors)) {
			// we consider that no operation performed on equal object.
			return;
		}

		borderColors = (colors == null ? ColorStateList.valueOf(Color.BLACK) : colors);
		updateImageDrawable();
		updateBackgroundDrawable();
		// A color change is visible only when a border is drawn.
		if (borderWidth > 0) {
			invalidate();
		}
	}

	/**
	 * Set the width for the border of this ImageView.
	 *
	 * @param width the width of the border in physical pixels.
	 */
	public void setBorderWidth(int width) {
		if (borderWidth == width) {
			return;
		}

		borderWidth = width;
		updateImageDrawable();
		updateBackgroundDrawable();
		invalidate();
	}

	/**
	 * Set the corner radius of all corners in physical pixels.
	 *
	 * @param radius the radius for all corners of this ImageView in physical pixels.
	 */
	public void setCornerRadius(int radius) {
		if (cornerRadius == radius) {
			return;
		}

		// Only drawables already wrapped are restyled; an image set while the radius was 0 and not
		// oval stays unwrapped until it is set again.
		cornerRadius = radius;
		updateImageDrawable();
		updateBackgroundDrawable();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// without rounded corners or oval mode, pass through normal ImageView machinery
		if(bm == null || (!oval && cornerRadius == 0)) {
			imageDrawable = null;
			super.setImageBitmap(bm);
			return;
		}

		// A non-square bitmap in oval mode is center-cropped to a square of its shorter side, e.g.
		// 200x100 becomes 100x100.
		if(oval && bm.getWidth() != bm.getHeight()){
			int w = Math.min(bm.getWidth(), bm.getHeight());
			imageDrawable = new RoundedDrawable(ThumbnailUtils.extractThumbnail(bm, w, w));
		}else{
			imageDrawable = new RoundedDrawable(bm);
		}

		updateImageDrawable();
		// Calls super directly to skip this class's setImageDrawable, which would wrap the
		// drawable a second time.
		super.setImageDrawable(imageDrawable);
	}

	/**
	 * Set the drawable for the content of this ImageView.
	 *
	 * @param imageDrawable The drawable assign to this view.
	 */
	@Override
	public void setImageDrawable(final Drawable imageDrawable) {
		// without rounded corners or oval mode, pass through normal ImageView machinery
		if(imageDrawable == null || (!oval && cornerRadius == 0)) {
			this.imageDrawable = null;
			super.setImageDrawable(imageDrawable);
			return;
		}

		this.imageDrawable = RoundedDrawable.fromDrawable(imageDrawable);
		updateImageDrawable();
		super.setImageDrawable(this.imageDrawable);
	}

	public void setImageDrawableNoOval(final Drawable imageDrawable){
		// Bypasses rounding; the imageDrawable field keeps its previous value.
		super.setImageDrawable(imageDrawable);
	}

	/**
	 * Set the resource identifier of the current content of the ImageView.
	 * <pre class="prettyprint">
	 * int resId = R.raw.small_picture;
	 * rivImage.setImageResource(resId);
	 * </pre>
	 *
	 * @param resId resource identifier of the current resources of the ImageView.
	 * @see #setImageDrawable
	 */
	@Override
	public void setImageResource(@DrawableRes int resId) {
		if (resId == 0){
			// A resource id of 0 clears the image.
			setImageDrawable(null);
		}else {
			// With oval and radius cleared during the call, any setImageDrawable it triggers takes
			// the plain path. Both values are restored afterwards.
			boolean oldOval = oval;
			oval = false;

			int oldCorner = cornerRadius;
			cornerRadius = 0;

			super.setImageResource(resId);

			oval = oldOval;
			cornerRadius = oldCorner;
		}
	}

	/**
	 * Set the oval mode of the ImageView
	 *
	 * @param oval if we want oval mode, i.e circular
	 */
	public void setOval(boolean oval) {
		this.oval = oval;
		updateImageDrawable();
		updateBackgroundDrawable();
		invalidate();
	}

	/**
	 * Set whether the background drawable gets the rounded corners and the border as well.
	 *
	 * @param roundBackground 'true' if the background should be rounded and bordered.
	 */
	public void setRoundBackground(boolean roundBackground) {
		if (this.roundBackground == roundBackground) {
			return;
		}

		this.roundBackground = roundBackground;
		updateBackgroundDrawable();
		invalidate();
	}

	@Override
	public void setScaleType(@NonNull ScaleType scaleType) {
		super.setScaleType(scaleType);
		// The view itself keeps the requested type. Only the copy handed to the drawables is
		// changed; MATRIX and other types pass through as they are.
		this.scaleType = scaleType;

		// the rounded drawables get FIT_XY for these scale types
		switch (scaleType) {
			case CENTER:
			case CENTER_CROP:
			case CENTER_INSIDE:
			case FIT_CENTER:
			case FIT_START:
			case FIT_END:
			case FIT_XY:
				this.scaleType = ScaleType.FIT_XY;
				break;
			default:
				break;
		}
		updateImageDrawable();
		updateBackgroundDrawable();
		invalidate();
	}
}
