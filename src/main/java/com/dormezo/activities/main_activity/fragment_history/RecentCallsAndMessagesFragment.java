/*
 * History list covering both calls and messages. It leaves the clipboard and search flags to
 * BaseRecentListFragment. Its empty state reuses the same text and image as the incoming-calls
 * list.
 */
package com.dormezo.activities.main_activity.fragment_history;

import android.widget.ImageView;
import android.widget.TextView;

import me.sync.callerid.R;

public class RecentCallsAndMessagesFragment extends BaseRecentListFragment {
    @Override
    protected boolean isHandlingMessages() {
        return true;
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
