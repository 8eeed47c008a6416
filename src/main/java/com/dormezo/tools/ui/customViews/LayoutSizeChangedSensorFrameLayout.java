package com.dormezo.tools.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.EnumSet;

/**
 * A {@link FrameLayout} that produces {@link OnLayoutSizeChangedListener} events whenever a
 * layout occurs and size has been change (both caused by internal behavior, for example media keyboard
 * and external, for example get into and out of split-window multi-tasking mode)
 */
public class LayoutSizeChangedSensorFrameLayout extends FrameLayout {
	
	public enum SizeChange {
		HEIGHT_INCREASED,
		HEIGHT_DECREASED,
		WIDTH_INCREASED,
		WIDTH_DECREASED
	}
	
	/**
	 * Implement this in order to get a reference to OnLayoutSizeChangeEvent events
	 */
	public interface OnLayoutSizeChangedListener {
		void onSizeChanged(EnumSet<SizeChange> sizeChanges);
	}
	
	public LayoutSizeChangedSensorFrameLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LayoutSizeChangedSensorFrameLayout(final Context context) {
		super(context);
	}
	
	public LayoutSizeChangedSensorFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private OnLayoutSizeChangedListener mLayoutSizeChangeListener;
	
	public OnLayoutSizeChangedListener getOnLayoutSizeChangeListener() {
		return mLayoutSizeChangeListener;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// On the first size pass oldw and oldh are 0, so both increases are reported. Example:
		// going from 1080x1920 to 1080x1200 when the keyboard opens reports only HEIGHT_DECREASED.
		super.onSizeChanged(w, h, oldw, oldh);
		
		if(mLayoutSizeChangeListener != null) {
			// A new set is built on each call, so the listener may keep it.
			final EnumSet<SizeChange> sizeChanges = EnumSet.noneOf(SizeChange.class);
			
			if(oldh > h) {
				sizeChanges.add(SizeChange.HEIGHT_DECREASED);
			} else if(oldh < h) {
				sizeChanges.add(SizeChange.HEIGHT_INCREASED);
			}
			
			if(oldw > w) {
				sizeChanges.add(SizeChange.WIDTH_DECREASED);
			} else if(oldw < w) {
				sizeChanges.add(SizeChange.WIDTH_INCREASED);
			}
			
			// Equal old and new sizes give an empty set, and then no callback is made.
			if(!sizeChanges.isEmpty()) {
				mLayoutSizeChangeListener.onSizeChanged(sizeChanges);
			}
		}
	}
	
	public void setOnLayoutSizeChangedListener(OnLayoutSizeChangedListener layoutSizeChangeListener) {
		this.mLayoutSizeChangeListener = layoutSizeChangeListener;
	}
}
