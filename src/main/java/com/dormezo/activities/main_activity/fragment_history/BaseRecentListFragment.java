/*
 * Shows a list of recent history entries in a RecyclerView, grouped by date. The entries are
 * calls, messages, number searches and clipboard copies, told apart by entity class, and the
 * fragment is abstract and casts its parent to HistoryFragment. The parent pushes rows in through
 * setData and setLoadingProgressItems, and the adapter turns them into contact rows, an optional
 * invite or premium row at the top, and date header rows rebuilt by recreateHeaders. The set of
 * selected ids is shared by click handling, binding, deletion and saved state, and each change is
 * reported to the parent's floating buttons. Listeners registered while attached drop the invite
 * or premium row when those events are dispatched.
 */
package com.dormezo.activities.main_activity.fragment_history;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormezo.activities.contact_details.ContactDetailsLauncher;
import com.dormezo.activities.contact_details.ContactDetailsFragment;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.extra_list_item.ExtraListItem;
import com.dormezo.activities.main_activity.extra_list_item.InviteViewHolder;
import com.dormezo.activities.main_activity.extra_list_item.PremiumViewHolder;
import com.dormezo.app_widgets.calls_history.CallsHistoryAppWidgetProvider;
import com.dormezo.builders.ContactDetailsArgsBuilder;
import com.dormezo.caller_id.EventTypes;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.caller_id.db.entities.CallerIdEntity;
import com.dormezo.caller_id.db.entities.ContactIdEntity;
import com.dormezo.caller_id.db.entities.CopyToClipboardEntity;
import com.dormezo.caller_id.db.entities.SearchEntity;
import com.dormezo.caller_id.db.entities.SenderIdEntity;
import com.dormezo.general.enums.PrePurchaseScreen;
import com.dormezo.syncmeapp.App;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool;
import com.dormezo.syncmecore.events.EventDispatcher;
import app.events.AppEvent;
import com.dormezo.syncmecore.utils.ActivityUtils;
import com.dormezo.ui.CircularContactView;
import com.dormezo.ui.RecyclerViewEx;
import com.dormezo.ui.BaseSyncFragment;
import com.dormezo.utils.date_generator.DateNameFormattingUtils;
import com.dormezo.utils.DateGenerator.DateNameGenerator;
import com.dormezo.utils.images.CircularImageLoader;
import com.dormezo.utils.images.ContactImagesManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.sync.callerid.R;

/**
 * Subclasses supply the empty-list views and the answers to isHandlingMessages and
 * isHandlingCalls. Every call to getParentFragment here is cast to HistoryFragment, so the
 * fragment has to be hosted as that fragment's child.
 */
abstract class BaseRecentListFragment extends BaseSyncFragment {
    /**
     * Bundle key for the selected ids; it is written only when the selection is non-empty, and
     * onCreateView only restores a non-empty array.
     */
    private static final String SAVED_STATE_SELECTED_ITEMS = "SAVED_STATE_SELECTED_ITEMS";
    /**
     * Insertion index used by recreateHeaders when the list holds a single row, so the new header
     * goes in front of it.
     */
    private static final int EXTRA_ITEM_POS = 0;

    /**
     * Pixel size passed to the image loader for each contact photo; it stays 0 until onCreateView
     * reads the dimension resource.
     */
    private int CONTACT_PHOTO_IMAGE_SIZE;

    private RecyclerViewEx mRecyclerView;
    private View mEmptyView;
    /**
     * Created once per fragment instance; because the instance is retained, its rows survive
     * configuration changes while the views are rebuilt.
     */
    private final ContactsAdapter mAdapter = new ContactsAdapter();
    /**
     * Saved in onCreateView and used by the adapter's onCreateViewHolder, so no holder can be
     * created before the view exists.
     */
    private LayoutInflater mInflater;

    /**
     * Runs the photo loading tasks started from onBindViewHolder; all its tasks are cancelled in
     * onDestroy.
     */
    private final AsyncTaskThreadPool mImageLoadingAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 3, 60);
    private final ContactImagesManager mContactImagesManager = ContactImagesManager.INSTANCE;

    /**
     * Ids (contactIdEntity._id) of the rows picked for deletion; while it is non-empty the list is
     * in selection mode and taps toggle selection instead of opening details.
     */
    private final Set<Long> mSelectedContactsIds = new HashSet<>();
    private final EventDispatcher mEventHandler = EventDispatcher.INSTANCE;

    /**
     * Both listeners are built in the constructor so they can share the same removal runnable;
     * they are added in onAttach and removed in onDetach.
     */
    private final EventDispatcher.SyncEventListener mPremiumEventListener;
    private final EventDispatcher.SyncEventListener mFriendInviteEventListener;

    /**
     * Retaining the instance keeps the adapter rows, the selection set and the image pool across
     * configuration changes; only the views are created again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public BaseRecentListFragment() {
        // Removes the invite or premium row recorded at inviteOrPremiumPos, then rebuilds headers
        // so the header that followed it stays correct, and redraws the whole list.
        Runnable removePremiumOrInviteItem = new Runnable() {
            @Override
            public void run() {
                // A value of -1 means no extra row was placed, so repeated events after the first
                // removal do nothing.
                if (mAdapter.inviteOrPremiumPos > -1) {
                    final ListItem item = mAdapter.mItems.get(mAdapter.inviteOrPremiumPos);
                    // The type check leaves the list untouched when the recorded position now
                    // holds a contact or header row, for example after setData ran with no extra
                    // row.
                    if (item.itemType == ItemType.PREMIUM || item.itemType == ItemType.INVITE) {
                        mAdapter.mItems.remove(mAdapter.inviteOrPremiumPos);
                        mAdapter.recreateHeaders();
                        mAdapter.notifyDataSetChanged();
                    }

                    // The position is cleared even when no row was removed, so one event consumes
                    // it.
                    mAdapter.inviteOrPremiumPos = -1;
                }
            }
        };

        mPremiumEventListener = new EventDispatcher.SyncEventListener() {
            @Override
            public void onEventDispatched(AppEvent event) {
                removePremiumOrInviteItem.run();
            }
        };

        mFriendInviteEventListener = new EventDispatcher.SyncEventListener() {
            @Override
            public void onEventDispatched(AppEvent event) {
                removePremiumOrInviteItem.run();
            }
        };
    }

    /**
     * Deselects the visible selected holders with animation, then clears the set and redraws every
     * row so holders off screen rebind unselected. With an empty set, setShowFabs tells the parent
     * that nothing is selected.
     */
    public void cancelDeletionMode() {
        final int childCount = mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final RecyclerView.ViewHolder childViewHolder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (childViewHolder instanceof ViewHolder) {
                final ViewHolder viewHolder = (ViewHolder) childViewHolder;
                if (viewHolder.itemView.isSelected()) {
                    viewHolder.setSelected(false, true);
                }
            }
        }
        mSelectedContactsIds.clear();
        mAdapter.notifyDataSetChanged();
        setShowFabs(true);
    }

    /**
     * deletes selected items
     */
    public void deleteSelectedItems() {
        // Header and extra rows have null data and are skipped; each selected contact row
        // contributes its entity once.
        final List<ContactIdEntity> contactsToDeleteFromDb = new ArrayList<ContactIdEntity>();
        for (ListItem item : mAdapter.mItems) {
            if (item.data != null && mSelectedContactsIds.contains(item.data.contactIdEntity._id)) {
                contactsToDeleteFromDb.add(item.data.contactIdEntity);
            }
        }
        // The database delete runs off the main thread; onPostExecute runs on the main thread and
        // refreshes the widgets and the parent list.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... aVoid) {
                CallerIdDBManager.INSTANCE.deleteContactIdEntitiesUsingIds(contactsToDeleteFromDb);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                CallsHistoryAppWidgetProvider.updateAllWidgets();
                final HistoryFragment historyFragment = (HistoryFragment) getParentFragment();
                // The fragment may have been detached, or its activity finished, while the delete
                // ran, so the parent is only asked to reload when both are still alive.
                if (isAdded() && historyFragment != null && !ActivityUtils.isFinishingOrDestroyed(getActivity())) {
                    historyFragment.refreshRecents(true);
                }
            }
        }.execute();
        // The selection is cleared right away, before the delete finishes; the deleted rows stay
        // visible until the parent's refresh calls setData.
        mSelectedContactsIds.clear();
        setShowFabs(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Read here, not in the constructor, because resources are only reachable once the
        // fragment is attached.
        CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size);

        mInflater = inflater;
        View root = mInflater.inflate(R.layout.fragment_history__recent, container, false);

        mEmptyView = root.findViewById(android.R.id.empty);
        // Gives the empty view the parent's expanded content height, so the empty message fills
        // the area under the expanded app bar.
        mEmptyView.getLayoutParams().height = ((HistoryFragment) getParentFragment()).getContentHeightWhenExpanded();

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.fragment_history__recent__filterToolbar);
        ((HistoryFragment) getParentFragment()).onPrepareToolbarFilterMenuItem(toolbar);
        mRecyclerView = (RecyclerViewEx) root.findViewById(android.R.id.list);
        // With no parent the bar is reported as both idle and expanded.
        mRecyclerView.setAppBarTrackingListener(new RecyclerViewEx.AppBarTrackingListener() {
            @Override
            public boolean isAppBarIdle() {
                final Fragment parentFragment = getParentFragment();
                return parentFragment == null || ((HistoryFragment) parentFragment).mAppBarIdle;
            }

            @Override
            public boolean isAppBarExpanded() {
                final Fragment parentFragment = getParentFragment();
                return parentFragment == null || ((HistoryFragment) parentFragment).mAppBarExpanded;
            }
        });
        // Row count and height change with every setData, so the list is not given a fixed size.
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // recreateHeaders returns early while mRecyclerView is null, so rows set before the view
        // existed get their date headers here.
        mAdapter.recreateHeaders();

        ImageView emptyListImageView = (ImageView) root.findViewById(R.id.fragment_history__recent__emptyListImageView);
        TextView emptyListTextView = (TextView) root.findViewById(R.id.fragment_history__recent__emptyListTextView);
        // The empty-list picture is shown only in portrait; in landscape it is removed from the
        // layout.
        emptyListImageView.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        initEmptyListViews(emptyListTextView, emptyListImageView);

        // Restores the selection after the process or fragment is rebuilt; adding to a set means
        // ids kept by the retained instance are not duplicated. The buttons are then updated
        // without animation.
        if (savedInstanceState != null) {
            long[] selectedItemsIds = savedInstanceState.getLongArray(SAVED_STATE_SELECTED_ITEMS);
            if (!CollectionUtils.isEmpty(selectedItemsIds)) {
                CollectionUtils.addAll(selectedItemsIds, mSelectedContactsIds);
                setShowFabs(false);
            }
        }

        // The empty view shows only when the adapter has no rows at all, headers and extra row
        // included.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

        return root;
    }


    /**
     * A null or empty list clears the progress ids, and redraws only when some were set. Otherwise
     * the set is replaced by the ids of the given entities, which redraws the rows so their
     * progress bars follow.
     */
    public void setLoadingProgressItems(List<ContactIdEntity> contacts) {
        if (CollectionUtils.isEmpty(contacts)) {
            if (!CollectionUtils.isEmpty(mAdapter.mContactsIdsBeingProgressed)) {
                mAdapter.mContactsIdsBeingProgressed.clear();
                mAdapter.notifyDataSetChanged();
            }
        } else {
            final Set<Long> ids = new HashSet<>();
            for (ContactIdEntity contactIdEntity : contacts) {
                ids.add(contactIdEntity._id);
            }
            mAdapter.setLoadingProgressItemsIds(ids);
        }
    }

    /**
     * Lets each subclass fill in its own empty-state text and image.
     */
    protected abstract void initEmptyListViews(TextView emptyListTextView, ImageView emptyListImageView);

    /**
     * Converts the entities still being processed to ids, with null treated as none, then rebuilds
     * the rows. mEmptyView is checked because data may arrive before onCreateView.
     */
    public void setData(ArrayList<HistoryFragment.ContactIdEntityWrapper> contacts, List<ContactIdEntity> contactsBeingProgressed) {
        final Set<Long> ids = new HashSet<>();
        if (contactsBeingProgressed != null) {
            for (ContactIdEntity contactIdEntity : contactsBeingProgressed) {
                ids.add(contactIdEntity._id);
            }
        }
        mAdapter.setData(contacts, ids);
        // Updates the parent's buttons from the current selection without animation; a selection
        // can outlive a data reload.
        setShowFabs(false);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Image tasks are cancelled in onDestroy rather than onDestroyView because the retained
        // instance keeps the pool across view rebuilds.
        mImageLoadingAsyncTaskThreadPool.cancelAllTasks(true);
    }

    /**
     * Hook for subclasses that list clipboard copies; answers false unless overridden.
     */
    protected boolean isHandlingCopyToClipboard() {
        return false;
    }

    /**
     * Hook for subclasses that list recent searches; answers false unless overridden.
     */
    protected boolean isHandlingRecentSearches() {
        return false;
    }

    /**
     * Subclass answer to whether message entries belong in this list.
     */
    protected abstract boolean isHandlingMessages();

    /**
     * Subclass answer to whether call entries belong in this list.
     */
    protected abstract boolean isHandlingCalls();

    /**
     * clears selected items
     */
    public void clearItemsSelection() {
        // Redraws only when something was selected, so calling this with an empty selection costs
        // nothing.
        if (!mSelectedContactsIds.isEmpty()) {
            mSelectedContactsIds.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the parent three values: whether any row is selected, whether to animate, and the
     * selection count, for example true, true, 2 after two rows are picked.
     */
    private void setShowFabs(boolean animate) {
        ((HistoryFragment) getParentFragment()).setShowFabs(!mSelectedContactsIds.isEmpty(), animate, CollectionUtils.getSize(mSelectedContactsIds));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written for an empty selection, matching the emptiness check on restore.
        if (!mSelectedContactsIds.isEmpty()) {
            long[] selectedItemsIds = new long[mSelectedContactsIds.size()];
            CollectionUtils.copyToArray(mSelectedContactsIds, selectedItemsIds);
            outState.putLongArray(SAVED_STATE_SELECTED_ITEMS, selectedItemsIds);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach so the removal runnable only edits the adapter while the fragment
        // has a host; onDetach undoes both registrations.
        mEventHandler.addListener(mFriendInviteEventListener, EventTypes.FRIEND_INVITE);
        mEventHandler.addListener(mPremiumEventListener, EventTypes.PREMIUM);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mEventHandler.removeListener(mFriendInviteEventListener);
        mEventHandler.removeListener(mPremiumEventListener);
    }


    /**
     * The ordinals double as RecyclerView view types and as the ids of the extra rows, and
     * values().length feeds the contact id offset in getItemId. Reordering or adding constants
     * changes both.
     */
    private enum ItemType {
        CONTACT,
        INVITE,
        PREMIUM,
        HEADER,;

        /**
         * Maps a view type back to its constant, returning null when no ordinal matches.
         */
        private static ItemType fromOrdinal(int ordinal) {
            for (ItemType value : ItemType.values()) {
                if (value.ordinal() == ordinal) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * One adapter row. Contact rows carry their entity and their date label. Header rows carry
     * only a label, and extra rows carry an empty label and null data. The label stays mutable
     * because recreateHeaders copies the following contact's label into a header.
     */
    private static class ListItem {
        final ItemType itemType;
        final HistoryFragment.ContactIdEntityWrapper data;
        String header;

        private ListItem(@NonNull ItemType itemType, @NonNull String header, @Nullable HistoryFragment.ContactIdEntityWrapper data) {
            this.itemType = itemType;
            this.data = data;
            this.header = header;
        }

        @Override
        public String toString() {
            return itemType + " " + header + " " + data;
        }
    }

    private class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<ListItem> mItems = new ArrayList<>();
        private final CircularImageLoader mCircularImageLoader;

        /**
         * Default compound drawable padding of the name view, captured from a freshly inflated row
         * and reapplied when the name field shows the number.
         */
        private int mCompoundDrawablePadding;
        /**
         * Index of the invite or premium row, or -1; setData leaves it unchanged when it adds no
         * extra row.
         */
        private int inviteOrPremiumPos = -1;

        /**
         * Ids whose rows show a progress bar; it may be null before the first call to
         * setLoadingProgressItemsIds.
         */
        private Set<Long> mContactsIdsBeingProgressed;

        /**
         * Gives each distinct header label a stable id counted up from 0. Entries are never
         * removed, so a label such as the one for today keeps its id across data reloads.
         */
        final HashMap<String, Long> headerToHeaderIdMap = new HashMap<>();
        long headerIdCounter = 0;

        public ContactsAdapter() {
            mCircularImageLoader = new CircularImageLoader();
            // Stable ids let RecyclerView match rows across notifyDataSetChanged, which every
            // update here uses.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Rebuilds all rows from the wrappers in the given order: an optional extra row, one
         * contact row per wrapper each tagged with its date label, and then header rows via
         * recreateHeaders.
         */
        public void setData(ArrayList<HistoryFragment.ContactIdEntityWrapper> contacts, Set<Long> contactsBeingProgressed) {
            mItems.clear();
            setLoadingProgressItemsIds(contactsBeingProgressed);
            if (!CollectionUtils.isEmpty(contacts)) {

                // Decides once per rebuild whether an invite row, a premium row or nothing goes at
                // the top, based on the contact count.
                final ExtraListItem.ExtraListItemType extraListItemType = ExtraListItem.getExtraListItemType(false, CollectionUtils.getSize(contacts), 0);
                final DateNameGenerator dateNameGenerator = new DateNameGenerator.DateNameGenerator2(App.INSTANCE);

                // now is fixed once so every label is formatted against the same moment.
                // currCalendar is reused for each wrapper, so it is cloned before being kept as
                // lastCalendar.
                final Calendar now = Calendar.getInstance();
                Calendar currCalendar = (Calendar) now.clone();
                Calendar lastCalendar = null;

                String header = null;
                int contactWrappersWithoutCurrentHeader = 0;
                for (HistoryFragment.ContactIdEntityWrapper wrapper : contacts) {

                    currCalendar.setTimeInMillis(wrapper.contactIdEntity.timestamp);
                    // A label is formatted only when the date differs from the previous wrapper's;
                    // consecutive entries of one day reuse the same string.
                    if (lastCalendar == null || !DateNameFormattingUtils.areOfSameDate(currCalendar, lastCalendar)) {
                        header = dateNameGenerator.formatDate(now, currCalendar);
                        lastCalendar = (Calendar) currCalendar.clone();
                    }

                    // The counter grows after every contact and is never reset, so this holds only
                    // for the first wrapper: the extra row always goes at index 0 and
                    // inviteOrPremiumPos becomes 0.
                    if (extraListItemType != ExtraListItem.ExtraListItemType.NONE && contactWrappersWithoutCurrentHeader == 0) {
                        inviteOrPremiumPos = mItems.size();
                        switch (extraListItemType) {
                            case PREMIUM:
                                mItems.add(new ListItem(ItemType.PREMIUM, "", null));
                                break;
                            case INVITE:
                                mItems.add(new ListItem(ItemType.INVITE, "", null));
                                break;
                            default:
                        }
                    }
                    // Contact rows only record their label here; the header rows between dates are
                    // added by recreateHeaders.
                    mItems.add(new ListItem(ItemType.CONTACT, header, wrapper));
                    contactWrappersWithoutCurrentHeader++;
                }
            }
            recreateHeaders();
            notifyDataSetChanged();
        }

        public void setLoadingProgressItemsIds(Set<Long> contactsBeingProgressed) {
            mContactsIdsBeingProgressed = contactsBeingProgressed;
            notifyDataSetChanged();
        }

        // Inserts, updates or removes date header items so that each group of contacts of the same date starts with one header
        private void recreateHeaders() {
            // Before onCreateView sets mRecyclerView the pass is skipped; onCreateView runs it
            // again once the list exists.
            if (mRecyclerView == null || mItems == null) {
                return;
            }

            // The list is edited while it is walked, so each insert is followed by i++ to skip the
            // new row, and each removal by i-- to revisit the slot. Trace [PREMIUM, C(Today),
            // C(Today), C(Yesterday)] gives [PREMIUM, H(Today), C, C, H(Yesterday), C]. Running
            // the pass again on that result changes nothing.
            for (int i = 0; i < mItems.size(); i++) {
                final ListItem item = mItems.get(i);

                // The last row ends the pass. A trailing header has nothing under it and is
                // dropped. A list of one contact gets a header put in front of it.
                if (i == mItems.size() - 1) {
                    if (item.itemType == ItemType.HEADER) {
                        mItems.remove(i);
                    } else if (i == 0) {
                        mItems.add(EXTRA_ITEM_POS, new ListItem(ItemType.HEADER, item.header, null));
                    }
                    return;
                }
                final ListItem itemNext = mItems.get(i + 1);
                switch (item.itemType) {
                    case PREMIUM:
                    case INVITE:
                        // An extra row at the top followed directly by a contact gets the first
                        // header after it, so the extra row stays above all date groups.
                        if (itemNext.itemType == ItemType.CONTACT && i == 0) {
                            mItems.add(i + 1, new ListItem(ItemType.HEADER, itemNext.header, null));
                            i++;
                        }
                        break;

                    case CONTACT:
                        // The first contact gets a header in front; continue lets the loop's i++
                        // land on the same contact, now at index 1, to compare it with its
                        // neighbour.
                        if (i == 0) {
                            mItems.add(0, new ListItem(ItemType.HEADER, item.header, null));
                            continue;
                        }
                        switch (itemNext.itemType) {
                            case HEADER:
                                // A header after a contact with the same label is redundant, for
                                // example left over once the rows between them are gone. It is
                                // removed, and i-- rechecks the contact against its new neighbour;
                                // the test also treats two null labels as equal.
                                if (item.header == null && itemNext.header == null || item.header != null && item.header.equals(itemNext.header)) {
                                    mItems.remove(i + 1);
                                    i--;
                                }
                                break;
                            case CONTACT:
                                // Adjacent contacts with different labels get a header carrying
                                // the second label between them.
                                if (item.header == null && itemNext.header != null || item.header != null && !item.header.equals(itemNext.header)) {
                                    mItems.add(i + 1, new ListItem(ItemType.HEADER, itemNext.header, null));
                                    i++;
                                }
                                break;
                            default:
                                // continue has the same effect as break here, because nothing
                                // follows the switch in the loop body.
                                continue;
                        }
                        break;
                    case HEADER:
                        // A header keeps the label of the contact below it; a header followed by
                        // anything else, such as another header, is removed.
                        if (itemNext.itemType == ItemType.CONTACT) {
                            item.header = itemNext.header;
                        } else {
                            mItems.remove(i);
                            i--;
                        }
                        break;
                }
            }
        }

        /**
         * Header ids come from headerToHeaderIdMap by label, and extra rows use their ordinal (1
         * for INVITE, 2 for PREMIUM). A contact uses its _id plus 3 (values().length 4 minus 1),
         * so _id 0 gives 3 and _id 5 gives 8, keeping non-negative _ids above the extra rows' ids.
         * A contact row without data returns -1.
         */
        @Override
        public long getItemId(int position) {
            final ListItem item = getItem(position);
            if (item.itemType == ItemType.HEADER) {
                Long id = headerToHeaderIdMap.get(item.header);
                if (id == null) {
                    id = headerIdCounter++;
                    headerToHeaderIdMap.put(item.header, id);
                }
                return id;
            }
            if (item.itemType != ItemType.CONTACT) {
                return item.itemType.ordinal();
            } else {
                if (item.data == null) {
                    return -1;
                } else {
                    return item.data.contactIdEntity._id + ItemType.values().length - 1;
                }
            }

        }

        /**
         * Toggles the entity's id in the shared selection, animates the holder to match, and
         * reports the new count to the parent. The first id added puts the list in selection mode,
         * and removing the last one leaves it.
         */
        public void selectOrDeselectItemForMultiSelection(ContactIdEntity contactIdEntity, ViewHolder viewHolder) {
            final long id = contactIdEntity._id;
            final boolean isSelecting = !mSelectedContactsIds.contains(id);
            if (isSelecting) {
                mSelectedContactsIds.add(id);
            } else {
                mSelectedContactsIds.remove(id);
            }

            viewHolder.setSelected(isSelecting, true);
            setShowFabs(true);
        }

        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder viewHolder;
            // viewType is an ordinal produced by getItemViewType, so it maps back to the row's
            // ItemType.
            final ItemType itemType = ItemType.fromOrdinal(viewType);

            switch (itemType) {
                case HEADER:
                    // Each header row gets its own filter toolbar, prepared by the parent like the
                    // fragment's main toolbar; onBindViewHolder decides whether it shows.
                    final View mView = mInflater.inflate(R.layout.fragment_base_recent_list__header_listview_item, parent, false);
                    final HeaderViewHolder holder = new HeaderViewHolder(mView);

                    ((HistoryFragment) getParentFragment()).onPrepareToolbarFilterMenuItem(holder.filterToolbar);

                    viewHolder = holder;
                    break;

                case INVITE:
                    // Both extra rows come from shared helpers that need the host activity cast to
                    // MainActivity.
                    viewHolder = InviteViewHolder.create((MainActivity) getActivity(), mInflater, parent, false);
                    break;

                case PREMIUM:
                    viewHolder = PremiumViewHolder.create((MainActivity) getActivity(), parent, false, PrePurchaseScreen.HISTORY_FRAGMENT);
                    break;

                case CONTACT:
                    final View view = mInflater.inflate(R.layout.fragment_base_recent_list__listview_item, parent, false);
                    final ViewHolder contactsViewHolder = new ViewHolder(view);
                    // Captured from the layout before any bind changes it, so the no-name case can
                    // restore the layout's default padding.
                    mCompoundDrawablePadding = contactsViewHolder.contactNameTextView.getCompoundDrawablePadding();
                    viewHolder = contactsViewHolder;

                    // Listeners are set only if the fragment is alive when the holder is created.
                    // Each handler checks again at click time because the holder can outlive that
                    // state.
                    final Activity activity = getActivity();
                    if (isAdded() && !ActivityUtils.isFinishingOrDestroyed(activity)) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The entity is read from the holder at click time, so a recycled
                                // holder acts on whatever row it currently shows.
                                if (isAdded() && !ActivityUtils.isFinishingOrDestroyed(activity)) {
                                    final ContactIdEntity contactIdEntity = contactsViewHolder.contactIdEntity;
                                    if (!mSelectedContactsIds.isEmpty()) {
                                        selectOrDeselectItemForMultiSelection(contactIdEntity, contactsViewHolder);
                                    } else {
                                        // In selection mode a tap toggles the row. Otherwise an
                                        // entry with an empty number only shows a toast, and any
                                        // other entry opens its details with the cached photo.
                                        if (TextUtils.isEmpty(contactIdEntity.phoneNumber)) {
                                            Toast.makeText(activity, R.string.fragment_history__clicked_on_private_number, Toast.LENGTH_LONG).show();
                                        } else {
                                            ContactDetailsLauncher.launch(activity,
                                                    new ContactDetailsArgsBuilder()
                                                            .build(contactIdEntity),
                                                    contactsViewHolder.getCachedBitmap(),
                                                    ContactDetailsFragment.class);
                                        }
                                    }
                                }
                            }
                        });

                        // A long press toggles selection whether or not selection mode is active,
                        // which is how the mode starts. Returning true consumes the press so no
                        // click follows it.
                        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (isAdded() && !ActivityUtils.isFinishingOrDestroyed(activity)) {
                                    final ContactIdEntity contactIdEntity = contactsViewHolder.contactIdEntity;
                                    selectOrDeselectItemForMultiSelection(contactIdEntity, contactsViewHolder);
                                }

                                return true;
                            }
                        };

                        view.setOnLongClickListener(longClickListener);
                        // The photo shares the long-press handler, so holding either the row or
                        // the photo selects it.
                        contactsViewHolder.circularContactView.setOnLongClickListener(longClickListener);
                        // The photo tap follows the same selection rule as the row; outside
                        // selection mode it opens the details straight away, without the
                        // empty-number check.
                        contactsViewHolder.circularContactView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isAdded() && !ActivityUtils.isFinishingOrDestroyed(activity)) {
                                    final ContactIdEntity contactIdEntity = contactsViewHolder.contactIdEntity;
                                    if (!mSelectedContactsIds.isEmpty()) {
                                        selectOrDeselectItemForMultiSelection(contactIdEntity, contactsViewHolder);
                                    } else {
                                        ContactDetailsLauncher.launch(activity,
                                                new ContactDetailsArgsBuilder().build(contactIdEntity),
                                                contactsViewHolder.getCachedBitmap(),
                                                ContactDetailsFragment.class);
                                    }
                                }

                            }
                        });
                    }
                    break;
                default:
                    viewHolder = null;
                    break;
            }

            return viewHolder;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Binding is skipped entirely once the fragment is detached or its activity is
            // finishing.
            final FragmentActivity activity = getActivity();
            if (!isAdded() || ActivityUtils.isFinishingOrDestroyed(activity)) {
                return;
            }

            final int itemViewType = getItemViewType(position);

            if (itemViewType == ItemType.HEADER.ordinal()) {
                final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                final String header = getItem(position).header;
                headerHolder.headerTextView.setText(header);
                // The toolbar shows only on the first header, which is at position 0, or at 1 when
                // an extra row leads. INVISIBLE keeps its space, so every header row has the same
                // height.
                headerHolder.filterToolbar.setVisibility(position <= 1 ? View.VISIBLE : View.INVISIBLE);

            } else if (itemViewType == ItemType.CONTACT.ordinal()) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                final HistoryFragment.ContactIdEntityWrapper data = getItem(position).data;
                // Selection is applied without animation because this is a rebind, not a user
                // action.
                viewHolder.setSelected(mSelectedContactsIds.contains(data.contactIdEntity._id), false);

                final ContactIdEntity contactIdEntity = data.contactIdEntity;
                // Stored on the holder for the click handlers set up in onCreateViewHolder.
                viewHolder.contactIdEntity = contactIdEntity;

                final String formattedPhoneNumber = data.formattedPhoneNumber;
                viewHolder.timeTextView.setText(data.formattedDate);

                // The progress bar shows only for ids in the current progress set; a null set
                // means none.
                final boolean isLoadingThisContact = mContactsIdsBeingProgressed != null && mContactsIdsBeingProgressed.contains(data.contactIdEntity._id);
                viewHolder.photoProgressBar.setVisibility(isLoadingThisContact ? View.VISIBLE : View.GONE);

                final boolean noName = TextUtils.isEmpty(contactIdEntity.name);
                final boolean isBigSpammer = contactIdEntity.isBigSpammer;

                // The kind is decided by entity class in this order: message, clipboard copy,
                // search, and otherwise a call, which is cast to CallerIdEntity.
                final boolean isMessage = (contactIdEntity instanceof SenderIdEntity);
                final boolean isCopy = !isMessage && (contactIdEntity instanceof CopyToClipboardEntity);
                final boolean isSearch = !isMessage && !isCopy && (contactIdEntity instanceof SearchEntity);

                // Messages and copies count as incoming and searches never do. Only calls read the
                // isIncoming flag, and only calls can be missed, and only incoming calls can be
                // blocked.
                final boolean isIncoming = !isSearch && (isMessage || isCopy || ((CallerIdEntity) contactIdEntity).isIncoming);
                final boolean isMissed = (contactIdEntity instanceof CallerIdEntity) && ((CallerIdEntity) contactIdEntity).isMissed;
                final boolean isBlocked = isIncoming && (contactIdEntity instanceof CallerIdEntity) && ((CallerIdEntity) contactIdEntity).isBlocked;

                int iconDrawableResId;
                // The first match wins. A missed call shows the missed icon even when it was
                // incoming, and a blocked incoming call shows the blocked icon rather than the
                // incoming one.
                if (isMissed) {
                    iconDrawableResId = R.drawable.ic_missedcall_red;
                } else if (isSearch) {
                    iconDrawableResId = R.drawable.ic_searchnumber_grey;
                } else if (isMessage) {
                    iconDrawableResId = R.drawable.ic_sms_grey;
                } else if (isCopy) {
                    iconDrawableResId = R.drawable.ic_duplicate_grey;
                } else if (isBlocked) {
                    iconDrawableResId = R.drawable.ic_spam_bloced_red;
                } else if (isIncoming) {
                    iconDrawableResId = R.drawable.ic_incomingcall_grey;
                } else {
                    iconDrawableResId = R.drawable.ic_outgoingcall_grey;
                }

                viewHolder.itemTypeIndicatorImageView.setImageResource(iconDrawableResId);
                // The premium badge shows whenever the entity has premium metadata.
                viewHolder.premiumIndicatorImageView.setVisibility(contactIdEntity.premiumMetadataEntity != null ? View.VISIBLE : View.GONE);

                // Without a name, the number moves into the name field, formatted when available
                // and otherwise raw, and the separate phone line is hidden and emptied.
                if (noName) {
                    viewHolder.contactPhoneTextView.setVisibility(View.GONE);
                    viewHolder.contactPhoneTextView.setText(null);

                    viewHolder.contactNameTextView.setCompoundDrawablePadding(mCompoundDrawablePadding);
                    viewHolder.contactNameTextView.setText(formattedPhoneNumber == null ? contactIdEntity.phoneNumber : formattedPhoneNumber);

                } else {
                    viewHolder.contactPhoneTextView.setVisibility(View.VISIBLE);
                    viewHolder.contactPhoneTextView.setText(formattedPhoneNumber == null ? contactIdEntity.phoneNumber : formattedPhoneNumber);

                    viewHolder.contactNameTextView.setText(contactIdEntity.name);
                }

                // A count of 0 hides the spam line; any other count is shown through the formatted
                // string.
                if (contactIdEntity.reportedAsSpam == 0) {
                    viewHolder.spamReportsTextView.setVisibility(View.GONE);
                    viewHolder.spamReportsTextView.setText(null);
                } else {
                    viewHolder.spamReportsTextView.setVisibility(View.VISIBLE);
                    viewHolder.spamReportsTextView.setText(getString(R.string.com_dormezo_reported_as_spam, contactIdEntity.reportedAsSpam));
                }

                // A pending photo load on this recycled holder is cancelled first, so it cannot
                // replace the spam avatar when it finishes.
                if (isBigSpammer) {
                    if (viewHolder.updateTask != null) {
                        viewHolder.updateTask.cancel(true);
                        viewHolder.updateTask = null;
                    }
                    final Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_spammark_white_avatar_small);
                    viewHolder.circularContactView.setImageDrawableNoOval(drawable);

                } else {
                    // Loads the photo asynchronously on the fragment's pool into this holder, from
                    // the number, contact key, thumbnail path and name, at
                    // CONTACT_PHOTO_IMAGE_SIZE.
                    mCircularImageLoader.load(mContactImagesManager,
                            mImageLoadingAsyncTaskThreadPool,
                            contactIdEntity.phoneNumber,
                            contactIdEntity.contactKey,
                            contactIdEntity.thumbnailPath,
                            contactIdEntity.name,
                            CONTACT_PHOTO_IMAGE_SIZE,
                            viewHolder);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the ordinal that onCreateViewHolder maps back through fromOrdinal.
            return getItem(position).itemType.ordinal();
        }

        private ListItem getItem(int position) {
            return mItems.get(position);
        }
    }


    /**
     * Contact row holder. The base class receives the photo view and the two selection views, and
     * the base's setSelected drives them.
     */
    private static class ViewHolder extends CircularImageLoader.SpinningCheckableCircularViewHolder {
        private final TextView contactNameTextView;
        private final TextView contactPhoneTextView;
        private final TextView timeTextView;
        private final TextView spamReportsTextView;
        private final View photoProgressBar;
        private final ImageView itemTypeIndicatorImageView;
        private final View premiumIndicatorImageView;

        /**
         * Set on every bind and read by the click handlers, so it always refers to the row the
         * holder currently shows.
         */
        public ContactIdEntity contactIdEntity;

        public ViewHolder(View view) {
            super(view,
                    (CircularContactView) view.findViewById(R.id.fragment_base_recent_list__listview_item__photoImageView),
                    view.findViewById(R.id.fragment_base_recent_list__listview_item__selectionView),
                    view.findViewById(R.id.fragment_base_recent_list__listview_item__selectionVView));
            contactNameTextView = (TextView) view.findViewById(R.id.fragment_base_recent_list__listview_item__nameTextView);
            contactPhoneTextView = (TextView) view.findViewById(R.id.fragment_base_recent_list__listview_item__phoneTextView);
            timeTextView = (TextView) view.findViewById(R.id.fragment_base_recent_list__listview_item__timeTextView);
            spamReportsTextView = (TextView) view.findViewById(R.id.fragment_base_recent_list__listview_item__spamReportsTextView);
            photoProgressBar = view.findViewById(R.id.fragment_base_recent_list__listview_item__photoProgressBar);
            itemTypeIndicatorImageView = (ImageView) view.findViewById(R.id.fragment_base_recent_list__listview_item__itemTypeIndicatorImageView);
            premiumIndicatorImageView = view.findViewById(R.id.fragment_base_recent_list__listview_item__premiumIndicatorImageView);
        }
    }

    /**
     * Holds the date text and the filter toolbar of a header row.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerTextView;
        private final Toolbar filterToolbar;

        public HeaderViewHolder(View view) {
            super(view);
            headerTextView = (TextView) view.findViewById(R.id.fragment_base_recent_list__header_listview_item__headerTextView);
            filterToolbar = (Toolbar) view.findViewById(R.id.fragment_base_recent_list__header_listview_item__filterToolbar);
        }
    }
}
