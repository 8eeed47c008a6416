/*
 * Adds text filtering over the group list. getOriginalList supplies every group and doFilter
 * decides which ones match. The filter stores the matches in mFilterListCopy, which getGroupCount
 * and getGroup read in place of the original list while it is non-null. A null or empty constraint
 * yields null results, which clears the copy and shows the full list again. Following the android
 * Filter contract, performFiltering runs on a worker thread and publishResults on the UI thread.
 */
package com.dormezo.tools.ui.customViews.expandable_pinned_header_listview;

import android.widget.Filter;
import android.widget.Filterable;

import com.dormezo.tools.ui.customViews.expandable_pinned_header_listview.ExpandableSectionedSectionIndexer.SectionItem;

import app.util.StringUtils2;

import java.util.ArrayList;

/**
 * Adapter with search capabilities
 */
public abstract class ExpandableSearchablePinnedHeaderListViewAdapter<SectionItemContentType, SectionItemChildrenType>
		extends ExpandableIndexedPinnedHeaderListViewAdapter<SectionItemContentType, SectionItemChildrenType> implements Filterable {

	private final Filter mFilter = new Filter() {
		// Holds the constraint from the previous publish, so that clearing twice in a row skips
		// the second notify.
		CharSequence lastConstraint = null;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			if (constraint == null || constraint.length() == 0)
				return null;

			final ArrayList<SectionItem<SectionItemContentType, SectionItemChildrenType>> filterListCopy = new ArrayList<>();

			final FilterResults filterResults = new FilterResults();
			// Matches keep the original order and refer to the same item objects.
			for (SectionItem<SectionItemContentType, SectionItemChildrenType> item : getOriginalList()) {
				if (doFilter(item, constraint))
					filterListCopy.add(item);
			}

			filterResults.values = filterListCopy;
			filterResults.count = filterListCopy.size();
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mFilterListCopy = results == null ? null : (ArrayList<SectionItem<SectionItemContentType, SectionItemChildrenType>>) results.values;
			// The list is always replaced. Observers are notified unless both this and the previous
			// run had no constraint, as a re-run with the same text may match changed original data.
			final boolean willNotify = results != null || !StringUtils2.areTextEqual(constraint, lastConstraint);
			lastConstraint = constraint;
			if (willNotify) {
				notifyDataSetChanged();
			}
		}
	};

	public abstract boolean doFilter(SectionItem<SectionItemContentType, SectionItemChildrenType> item, CharSequence constraint);

	public abstract ArrayList<SectionItem<SectionItemContentType, SectionItemChildrenType>> getOriginalList();

	/**
	 * Null means unfiltered; a non-null list, even an empty one, replaces the original list.
	 */
	private ArrayList<SectionItem<SectionItemContentType, SectionItemChildrenType>> mFilterListCopy;

	private ArrayList<SectionItem<SectionItemContentType, SectionItemChildrenType>> getFilterListCopy() {
		return mFilterListCopy;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	@Override
	public int getGroupCount() {
		final ArrayList<SectionItem<SectionItemContentType, SectionItemChildrenType>> filterListCopy = getFilterListCopy();
		if (filterListCopy != null)
			return filterListCopy.size();
		return getOriginalList().size();
	}

	@Override
	public SectionItem<SectionItemContentType, SectionItemChildrenType> getGroup(int groupPosition) {
		// Positions that are negative or past the end return null instead of throwing.
		if (groupPosition<0) return null;
		
		final ArrayList<SectionItem<SectionItemContentType, SectionItemChildrenType>> filterListCopy = getFilterListCopy();
		if (filterListCopy != null) {
			if (groupPosition < filterListCopy.size())
				return filterListCopy.get(groupPosition);
			return null;
		} else {
			final ArrayList<SectionItem<SectionItemContentType, SectionItemChildrenType>> originalList = getOriginalList();
			if (groupPosition < originalList.size())
				return originalList.get(groupPosition);
			return null;
		}
	}
}
