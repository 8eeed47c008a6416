/*
 * A LinearLayoutCompat whose size and position are read and written through its own layout params:
 * width and height directly, x and y as the left and top margins. Each setter changes one field
 * and calls setLayoutParams so the parent lays the view out again. Every method needs layout
 * params to be present already, and the x and y methods cast them to MarginLayoutParams, so the
 * parent must supply margin-capable params.
 */
package com.dormezo.activities.custom_views;

import android.content.Context;
import androidx.appcompat.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ResizableLinearLayout extends LinearLayoutCompat {
	private boolean mNeedToHandleTouchEvents;
	
	public ResizableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResizableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizableLinearLayout(Context context) {
		super(context);
	}
	
	public void setContentHeight(int height) {
		ViewGroup.LayoutParams dsadasd = getLayoutParams();
		dsadasd.height = height;
		setLayoutParams(dsadasd);
	}

	public void setContentWidth(int width) {
		ViewGroup.LayoutParams dsadasd = getLayoutParams();
		dsadasd.width = width;
		setLayoutParams(dsadasd);
	}
	
	public int getContentHeight() {
		// Returns the requested value, which may be the negative MATCH_PARENT or WRAP_CONTENT
		// constant rather than a measured pixel size.
		return getLayoutParams().height;
	}

	public int getContentWidth() {
		return getLayoutParams().width;
	}
	
	public int getContentX() {
		return ((MarginLayoutParams)getLayoutParams()).leftMargin;
	}

	public void setContentX(int x) {
		MarginLayoutParams dsadasd = (MarginLayoutParams)getLayoutParams();
		dsadasd.leftMargin = x;
		setLayoutParams(dsadasd);
	}

	public int getContentY() {
		return ((MarginLayoutParams)getLayoutParams()).topMargin;
	}

	public void setContentY(int y) {
		MarginLayoutParams dsadasd = (MarginLayoutParams)getLayoutParams();
		dsadasd.topMargin = y;
		setLayoutParams(dsadasd);
	}
}
