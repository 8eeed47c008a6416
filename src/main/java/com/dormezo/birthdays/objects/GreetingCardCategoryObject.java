/*
 * Pairs a greeting card category with the resource ids of its display name and icon; the category
 * is fixed at construction, while both ids can be replaced through the setters.
 */
package com.dormezo.birthdays.objects;

import com.dormezo.birthdays.general.enums.GreetingCardCategory;

public class GreetingCardCategoryObject {
	
	private int mCategoryNameResId;
	private int mCategoryIconResId;
	private final GreetingCardCategory mGreetingCardCategory;
	
	public GreetingCardCategoryObject(final int categoryNameResId, final GreetingCardCategory greetingCardCategory,
		final int categoryIconResId) {
		mGreetingCardCategory = greetingCardCategory;
		setCategoryNameResId(categoryNameResId);
		setCategoryIconResId(categoryIconResId);
	}
	
	public int getCategoryIconId() {
		return mCategoryIconResId;
	}
	
	public int getCategoryId() {
		// The numeric id comes from the enum's getValue; a null category passed to the constructor
		// makes this throw NullPointerException.
		return mGreetingCardCategory.getValue();
	}
	
	public int getCategoryNameResId() {
		return mCategoryNameResId;
	}
	
	public GreetingCardCategory getGreetingCardCategory() {
		return mGreetingCardCategory;
	}
	
	public void setCategoryIconResId(final int categoryIconId) {
		mCategoryIconResId = categoryIconId;
	}
	
	public void setCategoryNameResId(final int categoryNameResId) {
		mCategoryNameResId = categoryNameResId;
	}
}
