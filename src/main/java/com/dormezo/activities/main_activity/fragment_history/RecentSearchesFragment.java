package com.dormezo.activities.main_activity.fragment_history;

import android.widget.ImageView;
import android.widget.TextView;

import me.sync.callerid.R;

/**
 * History list of recent searches only. It sets messages, calls and copy-to-clipboard to false and
 * recent searches to true. When empty it shows the generic "no items" text with a grey no-item
 * icon.
 */
public class RecentSearchesFragment extends BaseRecentListFragment {
    @Override
    protected boolean isHandlingMessages() {
        return false;
    }

    @Override
    protected boolean isHandlingCalls() {
        return false;
    }

    @Override
    protected boolean isHandlingCopyToClipboard() {
        return false;
    }

    @Override
    protected boolean isHandlingRecentSearches() {
        return true;
    }

    @Override
    protected void initEmptyListViews(TextView emptyListTextView, ImageView emptyListImageView) {
        emptyListTextView.setText(R.string.empty_list__no_items);
        emptyListImageView.setImageResource(R.drawable.ic_no_item_grey);
    }
}
