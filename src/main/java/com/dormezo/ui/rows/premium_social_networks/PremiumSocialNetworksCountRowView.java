/*
 * A FrameLayout row view that adds no layout of its own; the one- and two-argument constructors
 * chain into the three-argument one with a null attribute set and a zero default style.
 */
package com.dormezo.ui.rows.premium_social_networks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dormezo.ui.rows.helpers.RowViewHelper;

public class PremiumSocialNetworksCountRowView extends FrameLayout {

	/**
	 * Created once per view at construction and never replaced, since the field is final.
	 */
	final RowViewHelper countModel = new RowViewHelper();


	public PremiumSocialNetworksCountRowView(final Context context) {
		this(context, null);
	}
	
	public PremiumSocialNetworksCountRowView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

	}

	public PremiumSocialNetworksCountRowView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}


}
