/*
 * Makes a ListView snap: when scrolling comes to rest, the child under the vertical middle is
 * reported and smooth-scrolled until its middle meets the list's middle. The view is its own sole
 * scroll listener, and an idle state calls scrollToCenter, which posts the reused CenterRunnable
 * for the next animation frame. mIsForceCentering stops the idle after a snap from starting
 * another snap, and a touch clears it and cancels any pending runnable. A ViewModifier, when set,
 * restyles each visible child on every scroll change.
 */
package com.dormezo.birthdays.infrastructure.ui.custom_views.circlelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

public class CircleListView extends ListView implements AbsListView.OnScrollListener {
	
	public class CenterRunnable implements Runnable {
		
		private View mView;
		
		public CenterRunnable() {} 
		
		@Override
		public void run() {
			smoothScrollToView(mView);
			setForceCentering(CircleListView.this, true);
		}
	
		public void setView(View view) {
			mView = view;
		}
	}

	private static final int DEFAULT_SCROLL_DURATION = 200;

	private ViewModifier mViewModifier;
	private SimpleScrollListener mSimpleScrollListener;

	private boolean mScrolling;
	/**
	 * Set once a centering starts and kept until the next touch, so idles after a snap do not
	 * recenter again.
	 */
	private boolean mIsForceCentering;
	private final CenterRunnable mCenterRunnable = new CenterRunnable();

	private OnItemCenteredListener mOnItemCenteredListener;
	private int mScrollDuration = DEFAULT_SCROLL_DURATION;

	public CircleListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Snapping depends on this view receiving scroll-state changes, so it installs itself
		// through super, and the override below throws rather than let it be replaced.
		super.setOnScrollListener(this);

		setOverscrollFooter(null);
		setOverscrollHeader(null);
	}
	
	static void setForceCentering(final CircleListView view, final boolean forceCentering) {
		view.mIsForceCentering = forceCentering;
	}
	
	@Nullable
	public View findViewAt(final int touchX, final int touchY) {
		final int itemCounts = getChildCount();

		for (int index = 0; index < itemCounts; index++) {
			final View view = getChildAt(index);

			final int left = view.getLeft();
			final int top = view.getTop();
			final int right = view.getWidth() + left;
			final int bottom = view.getHeight() + top;

			// Bounds are inclusive and children are checked in index order, so a point on the
			// shared edge of two stacked children returns the upper one; no match, or no children,
			// gives null.
			if (touchX >= left && touchX <= right && touchY >= top && touchY <= bottom) {
				return view;
			}
		}

		return null;
	}

	public View findViewAtCenter() {
		// The probe is at x 0, so only a child reaching the left edge matches; a height of 800
		// probes (0, 400).
		return findViewAt(0, getHeight() / 2);
	}

	public boolean isScrolling() {
		return mScrolling;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);	
	}

	@Override
	public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if(mViewModifier != null) {
			final int count = getChildCount();
	
			for (int i = 0; i < count; i++) {
				final View view = getChildAt(i);
				mViewModifier.applyToView(view, this);
			}
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			mScrolling = false;
			if (!mIsForceCentering) {
				mIsForceCentering = true;
				scrollToCenter();
			}
			if(mSimpleScrollListener != null) {
				mSimpleScrollListener.onScrollStateChanged(false);
			}

		}
		else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			mScrolling = true;

			if(mSimpleScrollListener != null) {
				mSimpleScrollListener.onScrollStateChanged(true);
			}
		}
		else {
			// A fling also counts as scrolling, but only a touch-driven start notifies the simple
			// listener, which hears false on every idle.
			mScrolling = true;
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
		removeCallbacks(mCenterRunnable);
		mIsForceCentering = false;
		return super.onTouchEvent(motionEvent);
	}

	public void scrollToCenter() {
		final View view = findViewAtCenter();
		if (view != null) {
			if (mOnItemCenteredListener != null) {
				mOnItemCenteredListener.onItemCentered(view, getPositionForView(view));
			}
			mCenterRunnable.setView(view);
			ViewCompat.postOnAnimation(this, mCenterRunnable);
		}
	}

	public void setOnItemCenteredListener(final OnItemCenteredListener onItemCenteredListener) {
		mOnItemCenteredListener = onItemCenteredListener;
	}

	@Override
	public void setOnScrollListener(final OnScrollListener onScrollListener) {
		throw new UnsupportedOperationException();
	}

	public void setScrollDuration(int scrollDuration) {
		mScrollDuration = scrollDuration;
	}

	public void setSimpleScrollListener(final SimpleScrollListener simpleScrollListener) {
		mSimpleScrollListener = simpleScrollListener;
	}

	public void setViewModifier(final ViewModifier viewModifier) {
		mViewModifier = viewModifier;
	}
	
	public void smoothScrollToView(final View view) {
		// The distance is the child's middle minus the list's middle: y 500, height 200 and list
		// height 800 give 500 + 100 - 400 = 200 px down; a negative result scrolls up, and the
		// cast truncates toward zero.
		smoothScrollBy((int) (view.getY() + view.getHeight() * 0.5F - getHeight() * 0.5F), mScrollDuration);
	}
	
	public interface OnItemCenteredListener {
		void onItemCentered(View view, int itemId);
	}

	public interface SimpleScrollListener {
		public void onScrollStateChanged(boolean scrolling);
	}
}
