/*
 * Supplies the shared adapter logic for an expandable list whose groups are SectionItem objects,
 * grouped into named sections by an IndexedSectionIndexer. Subclasses provide the groups, views
 * and titles. Children come from each group's children array, and section queries go to the
 * indexer, which yields -1 or an empty array when none is set. As the list's scroll listener, the
 * adapter passes each first visible row to ExpandablePinnedHeaderListView.updateHeaderViewOfList,
 * which then calls back into getPinnedHeaderState and configurePinnedHeader.
 */
package com.dormezo.tools.ui.customViews.expandable_pinned_header_listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dormezo.tools.ui.customViews.expandable_pinned_header_listview.ExpandablePinnedHeaderListView.ExpandablePinnedHeaderAdapter;
import com.dormezo.tools.ui.customViews.expandable_pinned_header_listview.ExpandableSectionedSectionIndexer.Section;

abstract class BaseExpandablePinnedHeaderListViewAdapter<SectionItemContentType, SectionItemChildrenType> extends BaseExpandableListAdapter
		implements SectionIndexer, OnScrollListener, ExpandablePinnedHeaderAdapter {

	/**
	 * Adds a display name for each section index, which subclasses use to build header titles.
	 */
	public interface IndexedSectionIndexer extends SectionIndexer {
		String getSectionName(int section);
	}

	/**
	 * Holds the last state reported by onScrollStateChanged and is read only through
	 * getScrollState.
	 */
	private int mScrollState;

	private IndexedSectionIndexer mSectionIndexer;
	/**
	 * Starts true. When false, getPinnedHeaderState reports gone, bindSectionHeader hides row
	 * headers and the list's dispatchDraw skips the floating header.
	 */
	private boolean mHeaderViewVisible = true;

	public BaseExpandablePinnedHeaderListViewAdapter() {

	}

	/**
	 * Shows the section title in headerTextView only when position is the first of its section.
	 * Example: with sections starting at 0 and 3, position 3 shows the second title and position 4
	 * hides it.
	 */
	protected void bindSectionHeader(TextView headerTextView, View child, int position) {
		final int section = getSectionForPosition(position);

		if (getPositionForSection(section) == position) {
			headerTextView.setText(getSectionTitle(section));
			headerTextView.setVisibility(View.VISIBLE);
			child.setVisibility(View.GONE);
		} else {
			headerTextView.setVisibility(View.GONE);
			child.setVisibility(View.VISIBLE);
		}

		//Show the divider below each list section if the next item isn't a section header.
		final int nextSectionPosition = getPositionForSection(section + 1) - 1;
		// Past the last section getPositionForSection gives -1, so nextSectionPosition is -2 and
		// never matches; the final row of the last section keeps child visible.
		if (nextSectionPosition == position) {
			child.setVisibility(View.GONE);
		} else {
			child.setVisibility(View.VISIBLE);
		}

		//If the header view is hidden, hide this section's header
		if (!mHeaderViewVisible) {
			headerTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public Section<SectionItemContentType, SectionItemChildrenType>[] getSections() {
		// With no indexer an empty array is returned rather than null, so callers need to check
		// only the length.
		if (getSectionIndexer() == null)
			return ((Section<SectionItemContentType, SectionItemChildrenType>[]) new Section[0]);

		return (Section<SectionItemContentType, SectionItemChildrenType>[]) getSectionIndexer().getSections();
	}


	@Override
	public SectionItemChildrenType getChild(int groupPosition, int childPosition) {
		// Each group is a SectionItem whose children array supplies its children; a null array
		// means the group has none.
		final SectionItemChildrenType[] childrenArray = getGroup(groupPosition).children;
		if (childrenArray == null) {
			return null;
		}

		// There is no bounds check, so childPosition must be below getChildrenCount for the same
		// group.
		return childrenArray[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

	@Override
	public int getChildrenCount(int groupPosition) {
		final SectionItemChildrenType[] childrenArray = getGroup(groupPosition).children;
		if (childrenArray == null) {
			return 0;
		}
		return childrenArray.length;
	}

	@Override
	public abstract ExpandableSectionedSectionIndexer.SectionItem<SectionItemContentType, SectionItemChildrenType> getGroup(int groupPosition);

	@Override
	public long getGroupId(int groupPosition) {
		// The group position doubles as its id.
		return groupPosition;
	}

	@Override
	public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	/**
	 * Returns one of the ExpandablePinnedHeaderAdapter state codes, which configureHeaderView uses
	 * to place or hide the header.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		final IndexedSectionIndexer sectionIndexer = getSectionIndexer();

		if (sectionIndexer == null) {
			// 0 is the value of PINNED_HEADER_GONE, so a missing indexer hides the header.
			return 0;
		}

		if (getGroupCount() == 0 || !mHeaderViewVisible) {
			return PINNED_HEADER_GONE;
		}

		if (position < 0) {
			return PINNED_HEADER_GONE;
		}

		// The header should get pushed up if the top item shown
		// is the last item in a section for a particular letter.
		final int section = getSectionForPosition(position);
		final int nextSectionPosition = getPositionForSection(section + 1);
		// The header is pushed up only at the position just before the next section starts.
		// Example: if the next section starts at 5, position 4 pushes up. Past the last section
		// the lookup gives -1 and the header stays visible.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}

		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public int getPositionForSection(int section) {
		if (getSectionIndexer() == null)
			return -1;
		return getSectionIndexer().getPositionForSection(section);
	}

	public int getScrollState() {
		return mScrollState;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (getSectionIndexer() == null)
			return -1;
		return getSectionIndexer().getSectionForPosition(position);
	}

	public abstract CharSequence getSectionTitle(int section);

	public IndexedSectionIndexer getSectionIndexer() {
		return mSectionIndexer;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isHeaderViewVisible() {
		return mHeaderViewVisible;
	}

	/**
	 * The view must be an ExpandablePinnedHeaderListView; each scroll recomputes the header from
	 * the first visible flat row.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		((ExpandablePinnedHeaderListView) view).updateHeaderViewOfList(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	public void setHeaderViewVisible(boolean headerViewVisible) {
		mHeaderViewVisible = headerViewVisible;
	}

	/**
	 * Until this is called, section lookups return -1 or an empty array and the pinned header is
	 * gone.
	 */
	public void setSectionIndexer(IndexedSectionIndexer sectionIndexer) {
		mSectionIndexer = sectionIndexer;
	}
}
