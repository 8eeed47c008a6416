/*
 * Maps flat item positions to sections and back. The constructor gives each Section a consecutive
 * inclusive range [startIndex, endIndex] in array order, so the items of all sections form one
 * sequence. Lookups then translate between a flat position, a section index and an item within
 * that section. Example: sections of 3, 0 and 2 items get ranges 0–2, 3–2 and 3–4, for 5 items in
 * all.
 */
package com.dormezo.tools.ui.customViews.expandable_pinned_header_listview;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class ExpandableSectionedSectionIndexer<SectionItemContentType, SectionItemChildrenType> implements
		BaseExpandablePinnedHeaderListViewAdapter.IndexedSectionIndexer {

	public static class Section<SectionItemContentType, SectionItemChildrenType> {
		/**
		 * Both indices are computed once by the indexer constructor; setItems does not recompute
		 * them.
		 */
		private int startIndex;
		private int endIndex;
		private String name;
		private SectionItem<SectionItemContentType, SectionItemChildrenType>[] sectionItems;

		public Section() {

		}

		public Section(SectionItem<SectionItemContentType, SectionItemChildrenType>[] sectionItems) {
			this.sectionItems = sectionItems;
		}

		public Section(SectionItem<SectionItemContentType, SectionItemChildrenType>[] sectionItems, String name) {
			this.sectionItems = sectionItems;
			this.name = name;
		}

		public int getItemsCount() {
			if (sectionItems == null) {
				return 0;
			}

			return sectionItems.length;
		}

		public String getName() {
			return name;
		}

		public SectionItem<SectionItemContentType, SectionItemChildrenType>[] getSectionItems() {
			return sectionItems;
		}

		public void setItems(SectionItem<SectionItemContentType, SectionItemChildrenType>[] sectionItems) {
			this.sectionItems = sectionItems;
		}

		public void setName(String name) {
			this.name = name;
		}

		@NonNull
		@Override
		public String toString() {
			return name + "(" + getItemsCount() + "):{" + Arrays.toString(sectionItems) + "}";
		}
	}

	public static class SectionItem<SectionItemContentType, SectionItemChildrenType> {
		public SectionItemContentType content;
		/**
		 * May be null, which the adapters treat as having no children.
		 */
		public SectionItemChildrenType[] children;

		@NonNull
		@Override
		public String toString() {
			return content + ":" + Arrays.toString(children);
		}
	}

	/**
	 * Returned as is by getSections; the constructor writes the range indices into these same
	 * Section objects.
	 */
	private final Section<SectionItemContentType, SectionItemChildrenType>[] mSectionArray;

	public ExpandableSectionedSectionIndexer(Section<SectionItemContentType, SectionItemChildrenType>[] sections) {
		this.mSectionArray = sections;

		// compute start-end indices
		{
			int sumItems = 0;

			// The sections array and each of its elements must be non-null.
			for (Section<SectionItemContentType, SectionItemChildrenType> section : sections) {
				section.startIndex = sumItems;
				sumItems += section.getItemsCount();

				// An empty section gets endIndex = startIndex - 1, so no position falls inside it.
				section.endIndex = sumItems - 1;
			}
		}
	}

	public SectionItem<SectionItemContentType, SectionItemChildrenType> getItem(int position) {
		final int sectionIndex = getSectionForPosition(position);
		// position must lie between 0 and getItemsCount() - 1; it is then offset into its section.
		Section<SectionItemContentType, SectionItemChildrenType> relevantSection = mSectionArray[sectionIndex];
		return relevantSection.sectionItems[position - relevantSection.startIndex];
	}

	public int getItemsCount() {
		if (mSectionArray.length == 0) {
			return 0;
		}

		// Because the ranges follow each other, the last endIndex plus one is the total item
		// count.
		return mSectionArray[mSectionArray.length - 1].endIndex + 1;
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSectionArray.length) {
			return -1;
		}

		return mSectionArray[section].startIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0) {
			return -1;
		}

		// Scans linearly, and the first section whose range covers the position wins; empty
		// sections never match.
		for (int i = 0; i < mSectionArray.length; i++) {
			Section<SectionItemContentType, SectionItemChildrenType> section = mSectionArray[i];

			if (position >= section.startIndex && position <= section.endIndex) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public String getSectionName(int sectionIndex) {
		// sectionIndex must be a valid index into the sections array.
		return mSectionArray[sectionIndex].getName();
	}

	@Override
	public Section<SectionItemContentType, SectionItemChildrenType>[] getSections() {
		return mSectionArray;
	}

	public SectionItem<SectionItemContentType, SectionItemChildrenType> getItem(int sectionIndex, int index) {
		Section<SectionItemContentType, SectionItemChildrenType> relevantSection = mSectionArray[sectionIndex];
		// index is relative to the section, not a flat position.
		return relevantSection.sectionItems[index];
	}

}
