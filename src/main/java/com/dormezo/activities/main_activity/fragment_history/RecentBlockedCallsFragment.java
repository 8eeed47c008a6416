/*
 * History list limited to blocked calls. It handles calls but not messages, leaves the clipboard
 * and search flags to BaseRecentListFragment, and supplies blocked-call empty-state text and
 * image.
 */
package com.dormezo.activities.main_activity.fragment_history;

import android.widget.ImageView;
import android.widget.TextView;

import me.sync.callerid.R;

public class RecentBlockedCallsFragment extends BaseRecentListFragment {
    @Override
    protected boolean isHandlingMessages() {
        return false;
    }

    @Override
    protected boolean isHandlingCalls() {
        return true;
    }

    @Override
    protected void initEmptyListViews(TextView emptyListTextView, ImageView emptyListImageView) {
        emptyListTextView.setText(R.string.fragment_history__blocked_calls__empty_list);
        emptyListImageView.setImageResource(R.drawable.lookup_no_block_calls_image);
    }
}
