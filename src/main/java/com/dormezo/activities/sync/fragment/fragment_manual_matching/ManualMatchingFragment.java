/*
 * Shows the contacts that still need manual matching as a list sorted by display name, with letter
 * headers and a fast scroller, and opens a ContactMatcherFragment through SyncActivity when a row
 * is tapped. The caller hands over the list with setContactsData before onActivityCreated, which
 * sorts it and gives it to the adapter. Tapping Next posts a ManualMatchingTask carrying that same
 * list. A new-matches dialog appears in onStart on first creation, or after a restore if it was
 * showing. Back and Up both go to the listener from setOnBackKeyPressedListener, and onBackPressed
 * always returns false.
 */
package com.dormezo.activities.sync.fragment.fragment_manual_matching;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormezo.activities.sync.SyncActivity;
import com.dormezo.activities.sync.event_handlers.UiSyncNewMatchesFoundEventHandler;
import com.dormezo.activities.sync.fragment.ContactMatcherFragment;
import com.dormezo.activities.sync.fragment.OnBackPressListener;
import com.dormezo.activities.sync.list_adapters.ContactExtraData;
import com.dormezo.sync.tasks.ManualMatchingTask;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.syncmecore.events.EventDispatcher;
import com.dormezo.syncmecore.utils.StringUtils;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller;
import com.dormezo.ui.BaseSyncFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.sync.callerid.R;

/**
 * Shows the list of contacts to match manually.
 * Tapping a contact opens a ContactMatcherFragment for it.
 */
public class ManualMatchingFragment extends BaseSyncFragment implements OnBackPressListener {
    /**
     * Saved-state key, written only when the new-matches dialog was showing at save time.
     */
    private static final String NEED_TO_SHOW_NEW_MATCHES_DIALOG = "NEED_TO_SHOW_NEW_MATCHES_DIALOG";
    // dummy entry stored in the saved state as a workaround for Android issue 19917
    private static final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
    private static final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
    /**
     * May be null, in which case a back press does nothing here except return false.
     */
    private UiSyncNewMatchesFoundEventHandler.OnBackKeyPressedListener mOnBackPressListener;
    private RecyclerView mRecyclerView;
    private ManualMatchingFragmentAdapter mAdapter;
    /**
     * Starts empty so sorting and adapter creation work even without data. The adapter keeps the
     * list reference it got in onActivityCreated, so a later setContactsData call is not seen by
     * the adapter.
     */
    private List<ContactExtraData> mContactsWithExtraData = new ArrayList<>();
    private AlertDialog mNewMatchesDialog;
    /**
     * Stays true until the user dismisses the dialog.
     */
    private boolean mNeedToShowDialog;
    private RecyclerViewFastScroller mFastScroller;

    public void setOnBackKeyPressedListener(UiSyncNewMatchesFoundEventHandler.OnBackKeyPressedListener onBackPressListener) {
        mOnBackPressListener = onBackPressListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null state means a fresh creation, so the dialog is due. On restore the key is present
        // only if the dialog was showing, and a missing key reads as false.
        mNeedToShowDialog = savedInstanceState == null || savedInstanceState.getBoolean(ManualMatchingFragment.NEED_TO_SHOW_NEW_MATCHES_DIALOG, false);

        // The instance is retained across configuration changes, so the contact list, the dialog
        // reference and the flag above survive in memory without being saved.
        setRetainInstance(true);

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_matching, container, false);

        TextView header = (TextView) view.findViewById(R.id.manualMatchFragmentTitleText);
        // The title format string takes the app name as its argument.
        header.setText(getString(R.string.fragment_manual_matching__upper_text_title, getString(R.string.app_name)));

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mFastScroller = (RecyclerViewFastScroller) view.findViewById(R.id.fastscroller);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Next item is added in code, since no menu resource is inflated.
        MenuItem nextItem = menu.add(0, R.id.fragment_manual_matching__nextMenuItem, 0, R.string.next);
        nextItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ViewUtils.runOnMenuItemClick(nextItem, new Runnable() {

            @Override
            public void run() {
                ViewUtils.hideKeyboard(getActivity());

                // The task gets this fragment and the current list reference, which has been
                // sorted and displayed since onActivityCreated.
                ManualMatchingTask task = new ManualMatchingTask(ManualMatchingFragment.this, mContactsWithExtraData);
                EventDispatcher.EventBus.post(task);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is sorted in place before the adapter is built, so positions, header ids and
        // bubble letters all follow display-name order. On a retained instance this runs again
        // after each activity re-creation, and re-sorting a sorted list changes nothing.
        Collections.sort(mContactsWithExtraData, new Comparator<ContactExtraData>() {
            @Override
            public int compare(ContactExtraData lhs, ContactExtraData rhs) {
                return StringUtils.compareIgnoreCase(lhs.getContactEntity().getContact().getDisplayName(), rhs.getContactEntity().getContact().getDisplayName(), true);
            }
        });

        mAdapter = new ManualMatchingFragmentAdapter(getActivity(), mRecyclerView, mContactsWithExtraData, new ManualMatchingFragmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContactExtraData contactExtraData) {
                ContactMatcherFragment f = new ContactMatcherFragment();
                f.setContact(contactExtraData, false);

                // This cast assumes the host activity is a SyncActivity.
                SyncActivity a = (SyncActivity) getActivity();
                a.showFragment(f);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView
                .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
                    /**
                     * shows the fast scroller only when not all items fit on the screen
                     */
                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        super.onLayoutChildren(recycler, state);

                        // NO_POSITION means no row is laid out, for example with an empty list, so
                        // the scroller is hidden. With 30 items and rows 0 to 11 on screen, the
                        // visible count is 12 and 30 > 12 shows the scroller. With 8 items all
                        // visible, 8 > 8 is false and it stays hidden.
                        int firstVisibleItemPosition = findFirstVisibleItemPosition();
                        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                            mFastScroller.setVisibility(View.GONE);
                        } else {
                            int visibleItemCount = findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
                            mFastScroller.setVisibility(mAdapter.getItemCount() > visibleItemCount ? View.VISIBLE : View.GONE);
                        }
                    }
                });

        // The scroller is attached only after the adapter and layout manager are set on the
        // RecyclerView.
        mFastScroller.setRecyclerView(mRecyclerView);
        mFastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check stops a second dialog from opening when onStart runs again while the
        // first is still open.
        if (mNeedToShowDialog && mNewMatchesDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getString(R.string.activity_sync__new_matches_dialog_title, getString(R.string.app_name)));
            builder.setMessage(R.string.activity_sync__new_matches_dialog_desc);
            // A null click listener means OK just closes the dialog, and closing it still fires
            // the dismiss listener below.
            builder.setPositiveButton(R.string.dialog_option_ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing both fields keeps the dialog from reappearing on later onStart
                    // calls.
                    mNeedToShowDialog = false;
                    mNewMatchesDialog = null;
                }
            });
            builder.setCancelable(true);

            mNewMatchesDialog = builder.show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mNewMatchesDialog != null) {
            // The listener is removed before the dismiss so that this programmatic close keeps
            // mNeedToShowDialog true, and the dialog opens again after the next attach and start.
            mNewMatchesDialog.setOnDismissListener(null);
            mNewMatchesDialog.dismiss();
            mNewMatchesDialog = null;
        }
    }

    private int getTitleResId() {
        // No stored last-sync date counts as a first sync, which picks the first-sync title.
        boolean firstTimeSync = AppConfig.LastSyncPreferences.getLastSyncDate() == null;
        return firstTimeSync ? R.string.fragment_manual_matching__actionbar_title_first_sync :
                R.string.fragment_manual_matching__actionbar_title_not_first_sync;
    }

    /**
     * Must be called before onActivityCreated for the list to be sorted and shown.
     */
    public void setContactsData(List<ContactExtraData> contactsWithNotMatchedSocialNetworks) {
        mContactsWithExtraData = contactsWithNotMatchedSocialNetworks;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host is an AppCompatActivity that has a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getTitleResId());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
    }

    @Override
    public void onDestroy() {
        // mAdapter is still null if the fragment is destroyed before onActivityCreated; otherwise
        // its pending image loads are cancelled.
        if (mAdapter != null) {
            mAdapter.cancelAllTasks();
        }

        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        if (mOnBackPressListener != null) {
            mOnBackPressListener.onBackKeyPressed(this);
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up is routed to the same back listener, and the item is reported as handled.
                onBackPressed();

                returnValue = true;
                break;
            }
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        // The flag is saved only while the dialog is showing, so a dismissed dialog stays
        // dismissed after a restore.
        if (mNewMatchesDialog != null && mNewMatchesDialog.isShowing()) {
            outState.putBoolean(NEED_TO_SHOW_NEW_MATCHES_DIALOG, true);
        }
        super.onSaveInstanceState(outState);
    }
}
