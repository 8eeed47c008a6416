/*
 * History list of copy-to-clipboard entries only. It turns off messages and calls, enables the
 * clipboard flag, and leaves recent searches to BaseRecentListFragment's default.
 */
package com.dormezo.activities.main_activity.fragment_history;

import android.widget.ImageView;
import android.widget.TextView;

import me.sync.callerid.R;

public class RecentCopyToClipboardFragment extends BaseRecentListFragment {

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
        return true;
    }

    @Override
    protected void initEmptyListViews(TextView emptyListTextView, ImageView emptyListImageView) {
        emptyListTextView.setText(R.string.fragment_history__copy_to_clipboard__empty_list);
        emptyListImageView.setImageResource(R.drawable.contacts_no_data_clipboard);
    }
}
