/*
 * History list of messages only. It turns calls off, leaves the clipboard and search flags to
 * BaseRecentListFragment, and supplies a messages-specific empty state.
 */
package com.dormezo.activities.main_activity.fragment_history;

import android.widget.ImageView;
import android.widget.TextView;

import me.sync.callerid.R;

public class RecentMessagesFragment extends BaseRecentListFragment {

    @Override
    protected boolean isHandlingMessages() {
        return true;
    }

    @Override
    protected boolean isHandlingCalls() {
        return false;
    }

    @Override
    protected void initEmptyListViews(TextView emptyListTextView, ImageView emptyListImageView) {
        emptyListTextView.setText(R.string.fragment_history__messages__empty_list);
        emptyListImageView.setImageResource(R.drawable.contacts_no_data_messages);
    }
}
