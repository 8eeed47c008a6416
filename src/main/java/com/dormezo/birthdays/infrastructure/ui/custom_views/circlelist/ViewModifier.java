package com.dormezo.birthdays.infrastructure.ui.custom_views.circlelist;

import android.view.View;
import android.widget.AbsListView;

/**
 * Called for each visible child whenever the list's scroll offset changes. The method is
 * package-private, so subclasses must live in this package.
 */
public abstract class ViewModifier {

	/**
	 * Apply some modifications on a given view for its current position
	 */
	abstract void applyToView(final View view, final AbsListView parentView);
}
