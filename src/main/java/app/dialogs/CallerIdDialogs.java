/*
 * Builds the app's caller ID dialogs. There is an unblock-number confirmation made as a plain
 * AlertDialog, plus three dialog fragments: an info message, a what's-new list and a no-internet
 * retry prompt. The unblock dialog tracks analytics and shows a toast, then forwards its buttons
 * to a DialogListener. Each fragment builds its AlertDialog in onCreateDialog and is shown through
 * BaseDialogFragment.show under a fixed tag. WhatsNewDialogFragment.showOnce uses that tag to
 * avoid adding a second copy, and InfoDialogFragment keeps its text in arguments so it can be
 * rebuilt.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.util.StatusBarUtils;

import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.ui.BaseDialogFragment;
import com.dormezo.syncmecore.ui.DialogListener;
import com.dormezo.utils.analytics.AnalyticsService;

public class CallerIdDialogs {

    /**
     * Returns the dialog without showing it, so the caller must call show(). A null listener is
     * accepted: OK still tracks the event and shows the toast, and Cancel only closes the dialog.
     */
    @NonNull
    public static AlertDialog createUnblockNumberDialog(final Activity activity, final DialogListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.com_dormezo_after_call_activity_unblock_number_dialog_title);
        builder.setMessage(R.string.com_dormezo_after_call_activity_unblock_number_dialog_body);
        builder.setPositiveButton(R.string.com_dormezo_dialog_option_ok, (dialog, which) -> onUnblockPositive(activity, listener, dialog, which));
        builder.setNegativeButton(R.string.com_dormezo_dialog_option_cancel, (dialog, which) -> onUnblockNegative(listener, dialog, which));
        return builder.create();
    }

    private static void onUnblockPositive(Activity activity, DialogListener listener, DialogInterface dialog, int which) {
        // The analytics event and the toast come before the listener call and happen even when no
        // listener is given.
        AnalyticsService.INSTANCE.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.BLOCKED_CALL_NOTIFICATION__UNBLOCK_ACTION_PRESSED);
        Toast.makeText(activity,
                R.string.com_dormezo_activity_after_call_unblock,
                Toast.LENGTH_SHORT).show();

        if (listener != null) {
            listener.onPositivePressed(dialog);
        }
    }

    private static void onUnblockNegative(DialogListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onNegativePressed(dialog);
        }
    }

    /**
     * Title and message are set by newInstance in plain fields and also kept in the fragment
     * arguments so they survive recreation.
     */
    public static class InfoDialogFragment extends BaseDialogFragment {
        /**
         * Fixed tag passed to show(), under which the fragment manager holds this fragment.
         */
        public static final String TAG = "l5.f.a";
        private static final String ARG_TITLE = "title";
        private static final String ARG_MESSAGE = "message";

        private String title;
        private String message;

        /**
         * Creates and shows the fragment in one step, so the caller must not call show() again on
         * the returned instance.
         */
        public static InfoDialogFragment newInstance(FragmentActivity fragmentActivity,
                                                     String title,
                                                     String message) {
            InfoDialogFragment fragment = new InfoDialogFragment();
            fragment.title = title;
            fragment.message = message;
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            fragment.setArguments(args);
            fragment.show(fragmentActivity, TAG);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                // The arguments take priority because the plain fields are empty after the system
                // recreates the fragment; the fields serve as defaults when a key is absent.
                title = args.getString(ARG_TITLE, title);
                message = args.getString(ARG_MESSAGE, message);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            // A null click listener means OK just closes the dialog.
            builder.setPositiveButton(R.string.dialog_option_ok, null);
            return builder.create();
        }
    }

    public static class WhatsNewDialogFragment extends BaseDialogFragment {

        public static final String TAG = "l5.f.c";

        /**
         * Shows a new fragment only when none is registered under TAG, so repeated calls while one
         * is present add no second dialog.
         */
        public static void showOnce(FragmentActivity fragmentActivity) {
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(TAG);
            if (fragment == null) {
                new WhatsNewDialogFragment().show(fragmentActivity, TAG);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.whats_new_dialog_title);

            // The list is built in code and becomes the dialog's custom view, with no divider and
            // no visible scrollbar.
            ListView whatsNewListView = new ListView(activity);
            whatsNewListView.setFastScrollEnabled(true);
            whatsNewListView.setSmoothScrollbarEnabled(true);
            whatsNewListView.setVerticalScrollBarEnabled(false);
            whatsNewListView.setDivider(null);
            // Each entry of the string array is one row, parsed as HTML in getView.
            String[] whatsNewListItems = activity.getResources().getStringArray(R.array.whats_new_dialog__content);
            whatsNewListView.setAdapter(new BaseAdapter() {
                @Override
                public String getItem(int position) {
                    return whatsNewListItems[position];
                }

                @Override
                public long getItemId(int position) {
                    // Rows have no stable ids, so every position reports 0.
                    return 0;
                }

                @Override
                public int getCount() {
                    return whatsNewListItems.length;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row arrives as convertView. Styling is applied only to newly
                    // created TextViews, while the text is set on every call.
                    TextView textView = (TextView) convertView;
                    if (textView == null) {
                        textView = new TextView(activity);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        int lineSpacingIn = 5;
                        // Converts 5 dp of extra line spacing to pixels with the display metrics;
                        // for example, density 2 gives 10 px.
                        float lineSpacingDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacingIn, getResources().getDisplayMetrics());
                        textView.setLineSpacing(lineSpacingDp, 1);
                        // LinkMovementMethod makes links in the HTML text clickable inside the
                        // row.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setClickable(true);
                    }
                    // Flag 0 is HtmlCompat's legacy mode, FROM_HTML_MODE_LEGACY.
                    textView.setText(HtmlCompat.fromHtml(getItem(position), 0));
                    return textView;
                }
            });
            // The list is laid out left-to-right whatever the device locale.
            whatsNewListView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            // Side padding comes from the theme's dialogPreferredPadding attribute; top and bottom
            // padding stay 0.
            int paddingPx = StatusBarUtils.getDimensionPixelSizeFromAttr(activity, androidx.appcompat.R.attr.dialogPreferredPadding);
            whatsNewListView.setPadding(paddingPx, 0, paddingPx, 0);

            builder.setView(whatsNewListView);
            builder.setPositiveButton(android.R.string.ok, null);
            return builder.create();
        }
    }

    public static class NoInternetDialogFragment extends BaseDialogFragment {
        @NonNull
        public static final String TAG = "l5.f.b";

        /**
         * Try again forwards the dialog to BaseDialogFragment's onPositivePressed; no network
         * check is made here.
         */
        private void onRetryClicked(DialogInterface dialog, int which) {
            onPositivePressed(dialog);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.no_internet_dialog__title);
            builder.setMessage(R.string.no_internet_dialog__desc);
            builder.setPositiveButton(R.string.try_again, this::onRetryClicked);
            // Cancel is a neutral button with no handler, so it only closes the dialog.
            builder.setNeutralButton(R.string.dialog_option_cancel, null);
            return builder.create();
        }
    }
}
