/*
 * Pairs an emoticon category with the resource ids of its display name and icon; the category is
 * fixed at construction, while both ids can be replaced through the setters.
 */
package com.dormezo.birthdays.objects;

import com.dormezo.birthdays.general.enums.EmoticonCategory;

public class EmoticonCategoryObject {
	
	private int mCategoryNameResId;
	private int mCategoryIconResId;
	private final EmoticonCategory mEmoticonCategory;
	
	public EmoticonCategoryObject(final int categoryNameResId, final EmoticonCategory emoticonCategory,
		final int categoryIconResId) {
		mEmoticonCategory = emoticonCategory;
		setCategoryNameResId(categoryNameResId);
		setCategoryIconResId(categoryIconResId);
	}
	
	public int getCategoryIconId() {
		return mCategoryIconResId;
	}
	
	public int getCategoryId() {
		// The numeric id comes from the enum's getValue; a null category passed to the constructor
		// makes this throw NullPointerException.
		return mEmoticonCategory.getValue();
	}
	
	public int getCategoryNameResId() {
		return mCategoryNameResId;
	}
	
	public EmoticonCategory getEmoticonCategory() {
		return mEmoticonCategory;
	}
	
	public void setCategoryIconResId(final int categoryIconId) {
		mCategoryIconResId = categoryIconId;
	}
	
	public void setCategoryNameResId(final int categoryNameResId) {
		mCategoryNameResId = categoryNameResId;
	}
}
