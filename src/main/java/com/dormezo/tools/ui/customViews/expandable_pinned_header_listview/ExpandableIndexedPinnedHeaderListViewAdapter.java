/*
 * Fills in the pinned header for an adapter whose indexer names its sections. The header view is
 * treated as a TextView and given the title of the position's section, the configured colors, and
 * an opacity derived from the 0–255 alpha that the list passes.
 */
package com.dormezo.tools.ui.customViews.expandable_pinned_header_listview;

import android.view.View;
import android.widget.TextView;

import com.dormezo.tools.ui.customViews.expandable_pinned_header_listview.ExpandableSectionedSectionIndexer.Section;

public abstract class ExpandableIndexedPinnedHeaderListViewAdapter<SectionItemContentType, SectionItemChildrenType>
		extends BaseExpandablePinnedHeaderListViewAdapter<SectionItemContentType, SectionItemChildrenType> {

	/**
	 * Both colors stay 0 until their setters are called and are applied on every configure.
	 */
	private int _pinnedHeaderBackgroundColor;
	private int _pinnedHeaderTextColor;

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		final TextView headerTextView = (TextView) header;

		final Section<SectionItemContentType, SectionItemChildrenType>[] sections = getSections();
		// The title is set only when sections exist; with none, the header keeps its previous
		// text.
		if (sections != null && sections.length != 0) {
			final int section = getSectionForPosition(position);
			final CharSequence title = getSectionTitle(section);
			headerTextView.setText(title);
		}

		headerTextView.setBackgroundColor(_pinnedHeaderBackgroundColor);
		headerTextView.setTextColor(_pinnedHeaderTextColor);

		// Converts the 0–255 list alpha to the view's 0–1 range, so 255 gives 1.0 and 128 gives
		// about 0.5.
		final float alphaRatio = alpha / 255.0f;
		headerTextView.setAlpha(alphaRatio);
	}

	@Override
	public CharSequence getSectionTitle(int section) {
		// Reads the indexer without a null check, so setSectionIndexer must have been called
		// first.
		return getSectionIndexer().getSectionName(section);
	}

	public void setPinnedHeaderBackgroundColor(int pinnedHeaderBackgroundColor) {
		_pinnedHeaderBackgroundColor = pinnedHeaderBackgroundColor;
	}

	public void setPinnedHeaderTextColor(int pinnedHeaderTextColor) {
		_pinnedHeaderTextColor = pinnedHeaderTextColor;
	}
}
