/*
 * History list of incoming calls. It handles calls and not messages, and leaves the clipboard and
 * search flags to BaseRecentListFragment. Its empty-state text and image are shared with the
 * calls-and-messages list.
 */
package com.dormezo.activities.main_activity.fragment_history;

import android.widget.ImageView;
import android.widget.TextView;

import me.sync.callerid.R;

public class RecentIncomingCallsFragment extends BaseRecentListFragment {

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
        emptyListTextView.setText(R.string.fragment_history__incoming_calls__empty_list);
        emptyListImageView.setImageResource(R.drawable.contacts_no_data_incoming_calls);
    }
}
