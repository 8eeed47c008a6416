/*
 * History list that shows everything: it answers true to all four flags that
 * BaseRecentListFragment asks about, namely messages, calls, copy-to-clipboard and recent
 * searches.
 */
package com.dormezo.activities.main_activity.fragment_history;

import android.widget.ImageView;
import android.widget.TextView;

import me.sync.callerid.R;

public class RecentAllFragment extends BaseRecentListFragment {

    @Override
    protected boolean isHandlingMessages() {
        return true;
    }

    @Override
    protected boolean isHandlingCalls() {
        return true;
    }

    @Override
    protected boolean isHandlingCopyToClipboard() {
        return true;
    }

    @Override
    protected boolean isHandlingRecentSearches() {
        return true;
    }

    /**
     * Shows the generic "no items" text with the call-history image when the combined list is
     * empty.
     */
    @Override
    protected void initEmptyListViews(TextView emptyListTextView, ImageView emptyListImageView) {
        emptyListTextView.setText(R.string.empty_list__no_items);
        emptyListImageView.setImageResource(R.drawable.no_call_history_image);
    }
}
