package com.dormezo.ui.rows.groups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A read-only vertical group of row views; hidden while it has no rows.
 */
public abstract class EntitiesViewGroup<T extends View> extends LinearLayout {
	public EntitiesViewGroup(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Replaces all rows with the given ones, in list order.
	 */
	protected void setEntities(@Nullable List<? extends T> entities) {
		removeAllViews();
		if (entities != null) {
			for (T entity : entities) {
				addView(entity);
			}
		}
		setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	protected void setDataViewsEntities(@Nullable List<? extends T> entities) {
		setEntities(entities);
	}
}
