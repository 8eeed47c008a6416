/*
 * An abstract list adapter that hands SectionIndexer calls to an optional indexer, falling back to
 * no sections and -1 when none is set. Subclasses call bindSectionHeader from their row binding to
 * show a title on each section's first row. getPinnedHeaderState and configurePinnedHeader answer
 * PinnedHeaderListView about the floating header. onScroll calls configureHeaderView, so the
 * header follows scrolling when this adapter is registered as the list's scroll listener. Both
 * pinned colors are 0, fully transparent, until they are set.
 */
package com.dormezo.tools.ui.customViews.pinned_header_listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Sectioned list adapter for PinnedHeaderListView. Sections and titles come from a settable
 * SectionIndexer (titles are its sections' toString); with none, nothing is sectioned.
 */
public abstract class IndexedPinnedHeaderListViewAdapter extends BaseAdapter
		implements SectionIndexer, AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	private SectionIndexer sectionIndexer;
	private int pinnedHeaderBackgroundColor;
	private int pinnedHeaderTextColor;

	public void setSectionIndexer(SectionIndexer sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}

	public SectionIndexer getSectionIndexer() {
		return sectionIndexer;
	}

	public void setPinnedHeaderBackgroundColor(int color) {
		pinnedHeaderBackgroundColor = color;
	}

	public void setPinnedHeaderTextColor(int color) {
		pinnedHeaderTextColor = color;
	}

	@Override
	public Object[] getSections() {
		return sectionIndexer == null ? new Object[0] : sectionIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return sectionIndexer == null ? -1 : sectionIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionIndexer == null ? -1 : sectionIndexer.getSectionForPosition(position);
	}

	public CharSequence getSectionTitle(int section) {
		Object[] sections = getSections();
		// A section out of range, including -1 from a missing indexer, or a null section object
		// gives an empty title.
		return section >= 0 && section < sections.length && sections[section] != null ? sections[section].toString() : "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shows the header text only on the first row of its section. The divider (may be null) is
	 * hidden on a section's last row.
	 */
	protected void bindSectionHeader(TextView headerTextView, View divider, int position) {
		int section = getSectionForPosition(position);
		// With sections starting at rows 0, 3 and 7, row 3 is the first row of section 1 and shows
		// its title. Row 4 hides the title with GONE, so it takes no space.
		if (section >= 0 && getPositionForSection(section) == position) {
			headerTextView.setText(getSectionTitle(section));
			headerTextView.setVisibility(View.VISIBLE);
		} else {
			headerTextView.setVisibility(View.GONE);
		}
		if (divider != null) {
			// Row 6 is the last row of section 1 because section 2 starts at row 7, so its divider
			// is hidden. The final section has no next start and keeps every divider.
			boolean lastOfSection = section >= 0 && section + 1 < getSections().length && getPositionForSection(section + 1) - 1 == position;
			divider.setVisibility(lastOfSection ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (sectionIndexer == null || getCount() == 0 || position < 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		// The row just before the next section's start is where the next header arrives, so the
		// pinned header is pushed up there; on other rows it stays fixed.
		if (section + 1 < getSections().length && position == getPositionForSection(section + 1) - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView headerTextView = findTextView(header);
		if (headerTextView == null) {
			return;
		}
		headerTextView.setText(getSectionTitle(getSectionForPosition(position)));
		header.setBackgroundColor(pinnedHeaderBackgroundColor);
		headerTextView.setTextColor(pinnedHeaderTextColor);
		// An alpha of 0..255 becomes a view alpha of 0..1; for example, 85 gives about 0.33.
		header.setAlpha(alpha / 255f);
	}

	/**
	 * Searches depth-first and returns the view itself or the first TextView found in child order.
	 * A null result ends configurePinnedHeader early.
	 */
	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
