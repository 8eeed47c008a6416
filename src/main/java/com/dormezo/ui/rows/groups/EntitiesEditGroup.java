/*
 * A vertical LinearLayout that holds a list of data view entities and validates them as a group.
 * Subclasses supply the default item limit, a string resource for adding an item, and a factory
 * for empty entities. Its layout transition turns off the disappearing animations, so removals
 * happen without animation.
 */
package com.dormezo.ui.rows.groups;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dormezo.utils.data.validator.IValidatable;

import java.util.ArrayList;

import app.collections.CollectionUtils;

/**
 * A group of editable data views with validation support
 */
public abstract class EntitiesEditGroup<T extends DataViewEntity<?>> extends LinearLayout implements IValidatable {
	private ArrayList<T> dataViewEntities = new ArrayList<>();
	/**
	 * This initializer calls a subclass method while the superclass is still being constructed,
	 * before any subclass fields are set. The override should therefore return a value that does
	 * not depend on subclass fields.
	 */
	private int maxItemsAllowed = getDefaultMaxItemsAllowed();

	/**
	 * A touch has been released
	 */
	private boolean touchReleased = false;

	public EntitiesEditGroup(Context context) {
		super(context);
		initLayout(context);
	}

	public EntitiesEditGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public EntitiesEditGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLayout(context);
	}

	protected abstract int getDefaultMaxItemsAllowed();

	protected abstract int getDefaultAddStringResId();

	protected abstract T getNewEmptyDataViewEntity();

	/**
	 * Sets a vertical orientation and a layout transition without the disappearing animations
	 */
	private void initLayout(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		LayoutTransition lt = new LayoutTransition();
		lt.disableTransitionType(LayoutTransition.DISAPPEARING);
		lt.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
		setLayoutTransition(lt);
	}

	/**
	 * Returns the live list, so changes made by callers are seen by validate.
	 */
	public ArrayList<T> getDataViewsEntities(){
		return dataViewEntities;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only records the release and then defers to the default interception result.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			touchReleased = true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setMaxItemsAllowed(int maxItemsAllowed) {
		this.maxItemsAllowed = maxItemsAllowed;
	}

	@Override
	public boolean validate() {
		if(CollectionUtils.isEmptyCollection(dataViewEntities))
			return true;

		boolean result = true;

		for(T entity : dataViewEntities){
			if(entity instanceof IValidatable){
				// Using &= instead of && calls validate on every validatable entity, even after
				// one has failed. Entities that are not IValidatable never affect the result.
				result &= ((IValidatable)entity).validate();
			}
		}

		return result;
	}

	/**
	 * A callback that receives a data view entity
	 */
	public interface EntityCallback {
		void onEntityAction(DataViewEntity entity);
	}
}
