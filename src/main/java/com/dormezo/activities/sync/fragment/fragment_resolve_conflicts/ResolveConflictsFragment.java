/*
 * Shows a list of contacts with conflicting matches, sorted by display name, and opens a
 * ContactMatcherFragment for the one the user taps. The list lives in a static field set through
 * setContactsData before the activity is created, and the same list object is shared by the
 * adapter and the done listener. The instance is retained, so the list survives a configuration
 * change. onDestroy clears it when there is no activity, or when the activity is finishing or
 * destroyed without a configuration change. The done item hands the list to
 * IResolveConflictsListener, while Up and back go to the back-key listener or pop the back stack.
 */
package com.dormezo.activities.sync.fragment.fragment_resolve_conflicts;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dormezo.activities.sync.SyncActivity;
import com.dormezo.activities.sync.event_handlers.UiSyncNewMatchesFoundEventHandler;
import com.dormezo.activities.sync.fragment.ContactMatcherFragment;
import com.dormezo.activities.sync.fragment.OnBackPressListener;
import com.dormezo.activities.sync.list_adapters.ContactExtraData;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.utils.ActivityUtils;
import com.dormezo.syncmecore.utils.StringUtils;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.ui.BaseSyncFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.sync.callerid.R;

public class ResolveConflictsFragment extends BaseSyncFragment implements OnBackPressListener {
    /**
     * Static, so every instance of this class shares one list that outlives a single fragment
     * object; sortContacts reorders it in place, and the adapter and the done callback both see
     * that order.
     */
    private static ArrayList<ContactExtraData> sContactsData;

    private ListView mListView;

    private UiSyncNewMatchesFoundEventHandler.OnBackKeyPressedListener mOnBackPressListener;

    // handler to final user confirmation - what to do with conflicts resolved matches
    private IResolveConflictsListener mResolveConflictsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the listeners given through the setters across a
        // configuration change, since nothing restores them from the bundle.
        setRetainInstance(true);
        // Without this, onCreateOptionsMenu is not called and the done item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_solve_match, container, false);

        mListView = (ListView) rootView.findViewById(R.id.fragment_solve_match__listView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sorting must come before the adapter is built, because the adapter creates its section
        // indexer from the list order in its constructor; sorting later would put the pinned
        // headers out of step with the rows.
        sortContacts();

        mListView.setDivider(null);
        mListView.setAdapter(createAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the row through the adapter, so position refers to the rows the adapter is
                // showing.
                ResolveConflictsFragmentAdapter adapter = (ResolveConflictsFragmentAdapter) mListView.getAdapter();
                ContactExtraData contactData = adapter.getItem(position);

                ContactMatcherFragment fragment = new ContactMatcherFragment();
                fragment.setContact(contactData, true);
                ((SyncActivity) getActivity()).showFragment(fragment);
            }
        });
    }

    /**
     * Sorts the shared list in place by display name with StringUtils.compare.
     */
    private void sortContacts() {
        // make sure that the contacts are sorted according to pinned header
        if (CollectionUtils.isEmpty(sContactsData)) {
            // A null or empty list is left alone, so a missing setContactsData call does not fail
            // here; the adapter then reports zero rows.
            return;
        }

        Collections.sort(sContactsData, new Comparator<ContactExtraData>() {
            @Override
            public int compare(ContactExtraData contactData, ContactExtraData contactData2) {
                return StringUtils.compare(contactData.getContactEntity().getContact().getDisplayName(),
                        contactData2.getContactEntity().getContact().getDisplayName(),
                        true);
            }
        });
    }

    private ListAdapter createAdapter() {
        return new ResolveConflictsFragmentAdapter(getActivity(), sContactsData);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the title and Up arrow are set again each time this fragment
        // comes back to the front.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.fragment_solve_match__actionbar_title);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
    }

    /**
     * Must be called before onActivityCreated for the list to be sorted and shown; the list is
     * stored as given and, because the field is static, replaces it for every instance.
     */
    public void setContactsData(ArrayList<ContactExtraData> contactsData) {
        sContactsData = contactsData;
    }

    public void setResolveConflictsListener(IResolveConflictsListener listener) {
        this.mResolveConflictsListener = listener;
    }

    public void setOnBackKeyPressedListener(UiSyncNewMatchesFoundEventHandler.OnBackKeyPressedListener listener) {
        mOnBackPressListener = listener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                // Up goes through the same path as the hardware back key.
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mOnBackPressListener != null) {
            mOnBackPressListener.onBackKeyPressed(this);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        return true;
    }

    @Override
    public void onPause() {
        // Cancels pending photo loads while the fragment is not in the foreground; the instanceof
        // test also covers a missing adapter.
        if (mListView != null && mListView.getAdapter() != null && mListView.getAdapter() instanceof ResolveConflictsFragmentAdapter) {
            ((ResolveConflictsFragmentAdapter) mListView.getAdapter()).cancelAllTasks();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FragmentActivity activity = getActivity();
        // During a rotation, isChangingConfigurations is true, so the list is kept for the
        // retained instance; it is cleared only when the activity is gone or is ending for good.
        if (activity == null || (ActivityUtils.isFinishingOrDestroyed(activity) && !activity.isChangingConfigurations())) {
            sContactsData = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem doneMenuItem = menu.add(0, R.id.fragment_solve_match__nextMenuItem, 0, R.string.activity_sync__action_item_ok);
        doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        ViewUtils.setMenuItemAction(doneMenuItem, new Runnable() {
            @Override
            public void run() {
                // Does nothing if no listener was set; otherwise it passes the shared list in its
                // sorted order.
                if (mResolveConflictsListener != null) {
                    mResolveConflictsListener.onDoneResolvingConflicts(sContactsData);
                }
            }
        });
    }

    /**
     * Callback the host supplies to receive the list when the user confirms with the done item.
     */
    public interface IResolveConflictsListener {
        void onDoneResolvingConflicts(List<ContactExtraData> resolvedMatchesList);
    }
}
