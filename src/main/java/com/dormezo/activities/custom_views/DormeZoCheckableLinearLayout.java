/*
 * A LinearLayout that can be checked and draws an optional foreground drawable over its children.
 * The checked flag feeds onCreateDrawableState, so refreshDrawableState in setChecked pushes
 * state_checked to both background and foreground through drawableStateChanged. The foreground is
 * sized in onSizeChanged, drawn after the children in dispatchDraw and given a touch hotspot on
 * ACTION_DOWN. The checked flag survives recreation through a SavedState parcel.
 */
package com.dormezo.activities.custom_views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.utils.ViewUtils;

public class DormeZoCheckableLinearLayout extends LinearLayout implements Checkable{
	private static final String TAG = DormeZoCheckableLinearLayout.class.getCanonicalName();
	
	private boolean mChecked;
	/**
	 * The single state merged in when checked; onCreateDrawableState reserves one extra slot for
	 * it.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private Drawable mForeground;

	public DormeZoCheckableLinearLayout(Context context) {
		this(context, null);
	}

	public DormeZoCheckableLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DormeZoCheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DormeZoCheckableLinearLayout, defStyle, 0);
		// Index 0 is the first attribute of the DormeZoCheckableLinearLayout styleable.
		setForegroundEx(attributes.getDrawable(0));
		attributes.recycle();
	}

	/**
	 * The old drawable's callback is cleared before the swap, so it no longer invalidates this
	 * view. A null argument removes the foreground.
	 */
	public void setForegroundEx(Drawable foregroundDrawable) {
		if (mForeground!=null) {
			mForeground.setCallback(null);
		}
		mForeground = foregroundDrawable;
		if (mForeground!=null) {
			mForeground.setCallback(this);
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Accepting the foreground here lets its own invalidations and animations redraw this
		// view.
		return super.verifyDrawable(who) || who == mForeground;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for one slot more than requested so mergeDrawableStates has room for state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// One invalidate covers both drawables and is skipped when neither exists.
		boolean invalidate = false;

		//handle background state
		final Drawable backgroundDrawable = getBackground();
		if (backgroundDrawable!=null) {
			final int[] drawableState = getDrawableState();
			backgroundDrawable.setState(drawableState);

			invalidate = true;
		}

		if (mForeground!=null) {
			mForeground.setState(getDrawableState());
			invalidate = true;
		}

		if (invalidate) {
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (mForeground!=null) {
			// The foreground spans the whole view, from 0,0 to the new width and height.
			mForeground.setBounds(0, 0, w, h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after super places the foreground above every child.
		super.dispatchDraw(canvas);

		if (mForeground!=null) {
			mForeground.draw(canvas);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;

		refreshDrawableState();
		ViewUtils.updateCheckedState(this, checked);
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);

		savedState.checked = isChecked();

		return savedState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Assumes the state was produced by this class's onSaveInstanceState; any other Parcelable
		// type throws ClassCastException.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		setChecked(savedState.checked);
		requestLayout();
	}

	private static class SavedState extends BaseSavedState {
		boolean checked;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);

			// Read as a boxed value to mirror writeValue in writeToParcel, after the super state
			// in the same order.
			checked = (Boolean) in.readValue(null);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);

			out.writeValue(checked);
		}

		@Override
		public String toString() {
			return TAG + ".SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " checked=" + checked + "}";
		}

		/**
		 * The framework uses CREATOR to rebuild SavedState from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR =
				new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@SuppressLint("ClickableViewAccessibility")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// setHotspot exists only from Lollipop, hence the runtime check. Hotspot-aware foregrounds
		// then start at the touch point.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
			final int action = event.getActionMasked();

			if (action==MotionEvent.ACTION_DOWN && mForeground!=null) {
				mForeground.setHotspot(event.getX(), event.getY());
			}
		}
		// The event still goes to LinearLayout, so setting the hotspot never consumes the touch.
		return super.onTouchEvent(event);
	}
}
