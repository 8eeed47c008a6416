/*
 * Shows the device's contacts as a scrolling list with a toolbar row, an optional add-contact row
 * and an optional invite or premium row, and supports text search, multi-selection and deletion of
 * the selected contacts. onResume calls refreshContactsList, which, when contacts permission is
 * granted, runs a ContactsLoader that builds sorted ListItems in the background from
 * DeviceContactsManager's cached contacts. onLoadFinished drops selections whose contacts
 * vanished, then passes the items to ContactsAdapter.setData, which inserts the extra rows,
 * assigns stable ids and builds section headers. Selection lives in mSelectedContactsKeys, which
 * the adapter, the parent's fabs, the saved instance state and the delete dialog listener all
 * share. Address-book change callbacks and premium or invite events update the list while the
 * fragment is resumed or attached.
 */
package com.dormezo.activities.main_activity.fragment_contacts.inner_fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.overlay.StickyHeaderDecorator;
import com.dormezo.activities.contact_details.ContactDetailsActivity;
import com.dormezo.activities.contact_details.ContactDetailsFragment;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.activities.main_activity.extra_list_item.ExtraListItem;
import com.dormezo.activities.main_activity.extra_list_item.InviteViewHolder;
import com.dormezo.activities.main_activity.extra_list_item.PremiumViewHolder;
import com.dormezo.activities.main_activity.fragment_contacts.ContactsFragment;
import com.dormezo.caller_id.EventTypes;
import com.dormezo.contacts.DeviceContactsManager;
import com.dormezo.device.update.DeviceCustomData;
import com.dormezo.general.enums.PrePurchaseScreen;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool;
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader;
import com.dormezo.syncmecore.concurrency.LoaderCallbacks;
import app.collections.CollectionUtils;
import app.contacts.lookup.ContactsHelper2;
import com.dormezo.syncmecore.events.EventDispatcher;
import app.events.AppEvent;
import permissions.PermissionGroup;
import permissions.PermissionHelper;
import com.dormezo.syncmecore.ui.BaseDialogFragment;
import com.dormezo.syncmecore.ui.DialogActionListener;
import com.dormezo.syncmecore.utils.ActivityUtils;
import com.dormezo.syncmecore.utils.DialIntentFactory;
import com.dormezo.syncmecore.utils.StringUtils;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller;
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter;
import com.dormezo.ui.CircularContactView;
import com.dormezo.ui.ListHeadersUtils;
import com.dormezo.ui.RecyclerViewEx;
import com.dormezo.utils.images.CircularImageLoader;
import com.dormezo.utils.images.ContactImagesManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import me.sync.callerid.R;

/**
 * Runs as a child of ContactsFragment: getParentFragment() is cast to it for toolbar setup, fab
 * updates and search UI, and mRecyclerView, assigned in onCreateView, comes from the superclass
 * since it is not declared here.
 */
public class ContactsListFragment extends ContactsFragmentBaseInnerFragment {
    @SuppressWarnings("UnusedDeclaration")
    public static final String TAG = ContactsListFragment.class.getCanonicalName();

    /**
     * Taken once when the class loads, so every instance asks the activity's LoaderManager for the
     * same loader id.
     */
    private static final int CONTACTS_LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId();

    private static final String SAVED_STATE_SELECTED_ITEMS = "SAVED_STATE_SELECTED_ITEMS";

    /**
     * Index in the loaded contact list, before the toolbar and add-contact rows are prepended, at
     * which the invite or premium row goes; 2 puts it after the first two contacts.
     */
    private static final int EXTRA_ITEM_POS = 2;

    /**
     * Maps a ListItem key to the id handed out for it and only ever grows, so a row with the same
     * key keeps the same id across reloads, which the stable ids enabled in the adapter rely on.
     */
    private final HashMap<String, Long> mListItemKeyToListItemIdMap = new HashMap<>();

    private LayoutInflater mInflater;
    private ViewSwitcher mViewSwitcher;
    private View mLoaderContainer;
    private View mEmptyView;
    private final DeviceContactsManager mDeviceContactsManager = DeviceContactsManager.INSTANCE;
    private final ContactsAdapter mAdapter = new ContactsAdapter();

    /**
     * Becomes true after the first load is delivered; performSearch ignores queries until then.
     */
    private boolean mIsReadyToSearch;

    private final ContactImagesManager mContactImagesManager = ContactImagesManager.INSTANCE;
    /**
     * Pixel size read from resources in onCreateView and passed to every photo load.
     */
    private int CONTACT_PHOTO_IMAGE_SIZE;
    /**
     * One worker thread for contact photo loads; its tasks are cancelled in onDestroy.
     */
    private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 1, 60L);

    /**
     * Holder for CONTACT rows; item is replaced on each bind and read by the click listeners at
     * click time, so a recycled holder always acts on the contact it currently shows.
     */
    private static class ViewHolder extends CircularImageLoader.SpinningCheckableCircularViewHolder {
        public SyncDeviceContact item;

        final TextView friendName;
        final View socialNetworkIndicator;

        public ViewHolder(View itemView) {
            super(itemView, (CircularContactView) itemView.findViewById(R.id.fragment_contact__listview_item__friendPhotoImageView),
                    itemView.findViewById(R.id.fragment_contact__listview_item__selectionView),
                    itemView.findViewById(R.id.fragment_contact__listview_item__selectionVView));

            friendName = (TextView) itemView.findViewById(R.id.fragment_contact__listview_item__friendNameTextView);
            socialNetworkIndicator = itemView.findViewById(R.id.fragment_contact__listview_item__socialNetworkIndicator);
        }
    }

    /**
     * Ordinals double as RecyclerView view types and as the first part of each ListItem id key, so
     * reordering the constants changes both.
     */
    private enum ItemType {
        CONTACT,
        INVITE,
        PREMIUM,
        TOOLBAR,
        ADD_NEW_CONTACT;

        /**
         * Linear scan over the constants; an ordinal with no match returns null, which
         * onCreateViewHolder turns into an IllegalStateException.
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
     * One list row: a contact in the starred or regular section, or one of the extra rows, which
     * carry no data.
     */
    private static class ListItem extends ListHeadersUtils.ListItemBase<SyncDeviceContact> {
        final ItemType itemType;
        final String keyForFindingId;

        public ListItem(@NonNull ItemType itemType, SyncDeviceContact data, boolean isStarred, String displayName) {
            super(data, isStarred, displayName);

            this.itemType = itemType;

            // Key is ordinal, then "*" or "-" for starred, then the contact id: a starred contact
            // with id 42 yields "0*42" and its regular copy "0-42", so the two rows get distinct
            // ids, while data-less rows get one constant key per type.
            keyForFindingId = Integer.toString(itemType.ordinal()) + (isStarred ? "*" : "-") + (data != null ? data.getId() : "");
        }

        /**
         * Returns the id already assigned in setData from mListItemKeyToListItemIdMap rather than
         * computing one.
         */
        @Override
        public long generateId() {
            return id;
        }

        public String getKeyForFindingListItemId() {
            return keyForFindingId;
        }

        @Override
        public String toString() {
            return "ListItem{" +
                    "header='" + header + '\'' +
                    ", displayName='" + displayName + '\'' +
                    ", isStarred=" + isStarred +
                    ", data=" + data +
                    ", id=" + id +
                    ", headerId=" + headerId +
                    ", itemType=" + itemType +
                    '}';
        }
    }

    /**
     * mItems holds every row; positions, counts, ids and view types are all read through
     * mItemsFilter, so each position index refers to the filtered list, not to mItems.
     */
    private class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {
        private final CircularImageLoader mCircularImageLoader = new CircularImageLoader();
        private final ArrayList<ListItem> mItems = new ArrayList<>();
        private StickyHeaderDecorator overlay;
        /**
         * Index in mItems of the invite or premium row, or -1 when there is none; setData shifts
         * it for each row it prepends.
         */
        private int inviteOrPremiumPos = -1;

        private final ItemsFilter<ListItem> mItemsFilter = new ItemsFilter<ListItem>() {
            // Headers are rebuilt before the adapter is notified so the decoration matches the new
            // rows, and the empty view tracks the filtered count.
            @Override
            public void notifyDataSetChanged() {
                recreateHeaders();
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(mItemsFilter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            // An empty query keeps every row, including toolbar and extra rows; a non-empty one
            // keeps only regular-section CONTACT rows whose name matches, so each contact appears
            // at most once in results and the non-contact rows drop out.
            @Override
            public boolean doFilter(ListItem item, CharSequence constraint) {
                boolean includedInList = false;

                if (TextUtils.isEmpty(constraint)) {
                    includedInList = true;
                } else if (!item.isStarred) {
                    if (item.itemType == ItemType.CONTACT) {
                        includedInList = StringUtils.matchesQuery(item.data.getDisplayName(), constraint.toString());
                    }
                }

                return includedInList;
            }

            @Override
            public ArrayList<ListItem> getOriginalList() {
                // The unfiltered rows the filter works from; setData and the removal runnable
                // change this list in place.
                return mItems;
            }
        };

        /**
         * Ids come from ListItem.id via getItemId, which setData keeps constant per key across
         * reloads.
         */
        private ContactsAdapter() {
            setHasStableIds(true);
        }

        /**
         * Toggles the contact key in the shared selection set, animates the holder and updates the
         * fabs with the new count; because selection is by contact key, a starred contact's two
         * rows share one selection state.
         */
        public void selectOrDeselectItemForMultiSelection(SyncDeviceContact item, ViewHolder viewHolder) {
            boolean selectItem;
            String itemContactKey = item.getContactKey();

            if (!mSelectedContactsKeys.contains(itemContactKey)) {
                selectItem = true;
            } else {
                selectItem = false;
            }

            if (selectItem) {
                mSelectedContactsKeys.add(itemContactKey);
            } else {
                mSelectedContactsKeys.remove(itemContactKey);
            }
            viewHolder.setSelected(selectItem, true);

            updateFabs(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;

            // viewType is always an ItemType ordinal, as returned by getItemViewType.
            ItemType itemType = ItemType.fromOrdinal(viewType);
            if (itemType == null) {
                throw new IllegalStateException("Unknown list item type");
            }

            switch (itemType) {
                case TOOLBAR:
                    // The toolbar is a list row here; the parent fragment sets up its filter menu,
                    // and the holder is never bound since onBindViewHolder skips non-contact rows.
                    View toolbarItem = mInflater.inflate(R.layout.fragment_contact__toolbar_listview_item, parent, false);
                    ((TextView) toolbarItem.findViewById(R.id.fragment_contact__toolbar_listview_item__textView)).setText(R.string.activity_main__action_bar_title__contacts);
                    Toolbar toolbar = (Toolbar) toolbarItem.findViewById(R.id.fragment_contact__toolbar_listview_item__filterToolbar);
                    ContactsFragment parentFragment = (ContactsFragment) getParentFragment();
                    parentFragment.onPrepareToolbarFilterMenuItem(toolbar, MainActivityScreen.CONTACTS);

                    holder = new RecyclerView.ViewHolder(toolbarItem) {
                    };
                    break;
                case CONTACT:
                    View view = mInflater.inflate(R.layout.fragment_contact__listview_item, parent, false);
                    final ViewHolder contactHolder = new ViewHolder(view);
                    holder = contactHolder;

                    final Activity activity = getActivity();
                    // Listeners are attached only if the fragment is attached and the activity
                    // alive at creation time; otherwise the row has no click behaviour. The
                    // activity captured here is used by later clicks.
                    if (isAdded() && !ActivityUtils.isFinishingOrDestroyed(activity)) {
                        // One Intent per holder, reused on every click; its extras are overwritten
                        // each time before starting the details screen.
                        final Intent intent = new Intent(activity, ContactDetailsActivity.class);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isAdded() && !ActivityUtils.isFinishingOrDestroyed(activity)) {
                                    SyncDeviceContact item = contactHolder.item;
                                    // While any contact is selected, a tap toggles selection
                                    // instead of opening the details screen.
                                    if (!mSelectedContactsKeys.isEmpty()) {
                                        selectOrDeselectItemForMultiSelection(item, contactHolder);
                                    } else {
                                        intent.putExtra("extra_sync\u05b9device\u05b9contact", item);
                                        ContactDetailsActivity.prepareIntent(intent, item, contactHolder.getCachedBitmap(), ContactDetailsFragment.class);
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.slide_in_and_fade_in_from_bottom, R.anim.slide_out_and_fade_out_to_bottom);
                                    }
                                }
                            }
                        });

                        // The photo behaves like the row itself, but this listener does not
                        // recheck the fragment and activity state before acting.
                        contactHolder.circularContactView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SyncDeviceContact item = contactHolder.item;
                                if (!mSelectedContactsKeys.isEmpty()) {
                                    selectOrDeselectItemForMultiSelection(item, contactHolder);
                                } else {
                                    intent.putExtra("extra_sync\u05b9device\u05b9contact", item);
                                    ContactDetailsActivity.prepareIntent(intent, item, contactHolder.getCachedBitmap(), ContactDetailsFragment.class);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in_and_fade_in_from_bottom, R.anim.slide_out_and_fade_out_to_bottom);
                                }
                            }
                        });

                        // Long-press on the row or the photo starts or extends selection;
                        // returning true consumes the event so no click follows.
                        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (isAdded()) {
                                    Activity activity = getActivity();
                                    if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                                        SyncDeviceContact item = contactHolder.item;
                                        selectOrDeselectItemForMultiSelection(item, contactHolder);
                                    }
                                }

                                return true;
                            }
                        };
                        contactHolder.circularContactView.setOnLongClickListener(onLongClickListener);
                        view.setOnLongClickListener(onLongClickListener);
                    }
                    break;

                case ADD_NEW_CONTACT:
                    // setData adds this row only when createAddContactIntent returns non-null.
                    View addNewContactItem = mInflater.inflate(R.layout.fragment_contact__add_new_contact_listview_item, parent, false);
                    addNewContactItem.findViewById(R.id.fragment_contact__add_new_contact_listview_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(DialIntentFactory.createAddContactIntent(getActivity()));
                        }
                    });
                    holder = new RecyclerView.ViewHolder(addNewContactItem) {
                    };
                    break;
                case INVITE:
                    // INVITE and PREMIUM rows need the host activity to be MainActivity.
                    holder = InviteViewHolder.create((MainActivity) getActivity(), mInflater, parent, true);
                    break;
                case PREMIUM:
                    holder = PremiumViewHolder.create((MainActivity) getActivity(), parent, true, PrePurchaseScreen.CONTACTS_LIST_FRAGMENT);
                    break;
                default:
                    throw new IllegalStateException("Unknown list item type");
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            // Nothing is bound once the fragment is detached or the activity is finishing;
            // non-contact rows were fully set up in onCreateViewHolder.
            if (isAdded() && !ActivityUtils.isFinishingOrDestroyed(getActivity())) {
                if (getItemViewType(position) != ItemType.CONTACT.ordinal()) {
                    return;
                }

                ViewHolder holder = (ViewHolder) viewHolder;
                final SyncDeviceContact item = getItem(position).data;
                String itemId = item.getContactKey();

                // Selection is restored from the key set without animation, since this is a rebind
                // rather than a user toggle.
                holder.setSelected(mSelectedContactsKeys.contains(itemId), false);
                holder.item = item;

                String name = item.getDisplayName();
                holder.friendName.setText(name);

                DeviceCustomData.Header header = item.getMetadata() == null ? null : item.getMetadata().getHeader();
                // The social-network indicator shows only when the contact's metadata header has
                // at least one match.
                boolean showSocialNetworkIndicator = header != null && !CollectionUtils.isEmpty(header.getMatches());
                holder.socialNetworkIndicator.setVisibility(showSocialNetworkIndicator ? View.VISIBLE : View.GONE);

                // The first phone number, or null when the contact has none, is passed to the
                // photo loader together with the contact key and name.
                String phoneNumber = CollectionUtils.isEmpty(item.getPhones()) ? null : item.getPhones().get(0).getPhone().getNumber();
                mCircularImageLoader.load(mContactImagesManager, mAsyncTaskThreadPool, phoneNumber, itemId, null, name, CONTACT_PHOTO_IMAGE_SIZE, holder);
            }
        }

        @Override
        public int getItemCount() {
            return mItemsFilter.getCount();
        }

        /**
         * Builds mItems from loader output in a fixed order: contacts, the extra row, the
         * add-contact row, the toolbar, then ids and headers. For 10 contacts with an invite row
         * and add-contact available, the invite goes in at index 2, moves to 3 and then 4 as two
         * rows are prepended, leaving 13 rows.
         */
        public void setData(ArrayList<ListItem> data) {
            mItems.clear();

            // Which extra row, if any, to show is decided from the contact count and
            // EXTRA_ITEM_POS.
            ExtraListItem.ExtraListItemType extraListItemType = ExtraListItem.getExtraListItemType(true, CollectionUtils.getSize(data), EXTRA_ITEM_POS);
            mItems.addAll(data);

            inviteOrPremiumPos = -1;

            //add invite or premium item
            if (extraListItemType != ExtraListItem.ExtraListItemType.NONE && data.size() > EXTRA_ITEM_POS) {
                inviteOrPremiumPos = EXTRA_ITEM_POS;

                // The row goes in after index 1 and joins that row's section, taking its starred
                // flag and, through isTakingHeaderOfPreviousItem, its header.
                boolean isStarredSection = data.get(1).isStarred;
                ListItem listItem = null;
                switch (extraListItemType) {
                    case INVITE:
                        listItem = new ListItem(ItemType.INVITE, null, isStarredSection, null);
                        mItems.add(EXTRA_ITEM_POS, listItem);

                        break;
                    case PREMIUM:
                        listItem = new ListItem(ItemType.PREMIUM, null, isStarredSection, null);
                        mItems.add(EXTRA_ITEM_POS, listItem);

                        break;
                }

                if (listItem != null) {
                    listItem.isTakingHeaderOfPreviousItem = true;
                }
            }

            //add new contact item
            if (DialIntentFactory.createAddContactIntent(getActivity()) != null) {
                mItems.add(0, new ListItem(ItemType.ADD_NEW_CONTACT, null, false, null));
                inviteOrPremiumPos++;
            }

            //add toolbar
            mItems.add(0, new ListItem(ItemType.TOOLBAR, null, false, null));
            inviteOrPremiumPos++;

            //populate the unique ids
            long nextId = mListItemKeyToListItemIdMap.size();
            for (ListItem item : mItems) {
                String key = item.getKeyForFindingListItemId();
                Long idInMap = mListItemKeyToListItemIdMap.get(key);
                if (idInMap != null) {
                    item.id = idInMap;
                } else {
                    item.id = nextId;
                    mListItemKeyToListItemIdMap.put(key, item.id);
                    nextId++;
                }
            }

            // Headers are prepared on the full list after every row is in place, so the extra rows
            // get their section too.
            ListHeadersUtils.prepareHeaders(mItems);

            // recreate headers
            recreateHeaders();

            //remove from the filtered list all contacts that no longer exist
            ArrayList<ListItem> filteredItems = mItemsFilter.getFilterListCopy();
            if (!CollectionUtils.isEmpty(filteredItems) && !CollectionUtils.isEmpty(data)) {
                Set<Long> deviceContactsIdsSet = new HashSet<>(data.size());
                for (ListItem listItem : data) {
                    deviceContactsIdsSet.add(Long.parseLong(listItem.data.getId()));
                }

                Iterator<ListItem> filteredItemsIterator = filteredItems.iterator();
                while (filteredItemsIterator.hasNext()) {
                    ListItem deviceContact = filteredItemsIterator.next();
                    if (deviceContact.data != null && !deviceContactsIdsSet.contains(Long.parseLong(deviceContact.data.getId()))) {
                        filteredItemsIterator.remove();
                    }
                }
            }

            // Notifies only the adapter; onLoadFinished then calls the filter's
            // notifyDataSetChanged, which also rebuilds headers and the empty view.
            notifyDataSetChanged();
        }

        /**
         * Does nothing before onCreateView has set mRecyclerView; otherwise it passes the current
         * decoration in and keeps the one returned.
         */
        private void recreateHeaders() {
            if (mRecyclerView != null) {
                overlay = ListHeadersUtils.createHeadersDecoration(mRecyclerView, mAdapter, mInflater, overlay, mItemsFilter);
            }
        }

        public void filter(String query) {
            mItemsFilter.getFilter().filter(query);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id;
        }

        @Override
        public String getTextToShowInBubble(int pos) {
            // Starred rows show no bubble text in the fast scroller; other rows show their section
            // header.
            return getItem(pos).isStarred ? null : getItem(pos).header;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).itemType.ordinal();
        }

        private ListItem getItem(int index) {
            return mItemsFilter.getItem(index);
        }
    }

    /**
     * Snapshots DeviceContactsManager's cached contacts into sorted rows. fetchTimestamp records
     * how fresh the snapshot is, and isDirty reports whether the manager changed or reloaded
     * since, or the loader was marked.
     */
    private static class ContactsLoader extends BaseAsyncLoader<ArrayList<ListItem>> {
        public boolean markedAsDirty;
        /**
         * Starts at the smallest long, so before the first load any recorded change or load time
         * makes the loader dirty.
         */
        long fetchTimestamp = Long.MIN_VALUE;
        private DeviceContactsManager deviceContactsManager;

        public ContactsLoader(Context context) {
            super(context);

            deviceContactsManager = DeviceContactsManager.INSTANCE;
        }

        public boolean isDirty() {
            // Example: fetchTimestamp 1000 with a last change time of 1500 gives dirty; both times
            // at or below 1000 and not marked gives clean.
            return markedAsDirty || fetchTimestamp < Math.max(deviceContactsManager.getLastChangeTime(), deviceContactsManager.getLastLoadTime());
        }

        @Override
        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        public ArrayList<ListItem> loadInBackground() {
            ArrayList<ListItem> result = new ArrayList<>();

            CopyOnWriteArrayList<SyncDeviceContact> cachedData = deviceContactsManager.getCachedContacts();

            // Taken before reading the cache, so a change made while the load runs leaves the
            // loader dirty and onLoadFinished starts another load.
            fetchTimestamp = Math.max(deviceContactsManager.getLastChangeTime(), deviceContactsManager.getLastLoadTime());
            if (cachedData != null) {
                for (SyncDeviceContact item : cachedData) {
                    String name = item.getDisplayName();

                    boolean starred = item.isStarred();
                    // Every contact gets a regular-section row; a starred one also gets a
                    // starred-section row, so 3 contacts with 1 starred yield 4 rows.
                    result.add(new ListItem(ItemType.CONTACT, item, false, name));
                    if (starred) {
                        result.add(new ListItem(ItemType.CONTACT, item, true, name));
                    }
                }
            }

            ListHeadersUtils.sortItems(result);
            return result;
        }
    }

    /**
     * Public static so the framework can recreate it after a configuration change; onCreateView
     * then reattaches the listener, which is not restored with it.
     */
    public static class DeleteContactsConfirmationDialogFragment extends BaseDialogFragment {
        @SuppressWarnings("UnusedDeclaration")
        public static final String TAG = DeleteContactsConfirmationDialogFragment.class.getCanonicalName();

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.fragment_contact_list__contacts_confirmation_dialog_title);
            builder.setMessage(R.string.fragment_contact_list__contacts_confirmation_dialog_desc);

            builder.setPositiveButton(R.string.dialog_option_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onPositivePressed(dialogInterface);
                }
            });

            // Cancel has no handler of its own and just dismisses the dialog.
            builder.setNegativeButton(R.string.dialog_option_cancel, null);
            return builder.create();
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    private DialogActionListener mDeleteContactsConfirmationDialogListener = new DialogActionListener() {
        @Override
        @RequiresPermission(Manifest.permission.WRITE_CONTACTS)
        public void onPositivePressed(@Nullable DialogInterface dialogInterface) {
            super.onPositivePressed(dialogInterface);

            // The application context is captured so the background deletion does not hold the
            // activity.
            final Context applicationContext = getActivity().getApplicationContext();
            // Copies the keys now, so clearing the selection when the dialog is dismissed does not
            // change what gets deleted.
            final List<String> contactsKeysToDeleteFromAddressBook = new ArrayList<>(mSelectedContactsKeys);
            AsyncTask.execute(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    // Runs on AsyncTask's shared executor; the list refreshes through the
                    // address-book change listener rather than here.
                    ContactsHelper2.INSTANCE.deleteContacts(applicationContext, contactsKeysToDeleteFromAddressBook);
                }
            });
        }

        @Override
        public void onDismiss(@Nullable DialogInterface dialog) {
            super.onDismiss(dialog);
            cancelDeletionMode();
        }
    };

    /**
     * Contact keys of the selected contacts; it is non-empty exactly while selection mode is on,
     * which switches taps from opening details to toggling selection.
     */
    private final Set<String> mSelectedContactsKeys;
    private final EventDispatcher mEventHandler;

    /**
     * The listeners are built here because they are final and share one removal runnable that
     * reaches into the adapter.
     */
    public ContactsListFragment() {
        super();

        mSelectedContactsKeys = new HashSet<>();

        mEventHandler = EventDispatcher.INSTANCE;

        // Removes the invite or premium row from mItems when an event arrives, rebuilds headers
        // and refreshes; the position is reset to -1 either way, so later events do nothing.
        final Runnable removePremiumOrInviteItem = new Runnable() {
            @Override
            public void run() {
                if (mAdapter.inviteOrPremiumPos > -1) {
                    ListItem item = mAdapter.mItems.get(mAdapter.inviteOrPremiumPos);
                    if (item.itemType == ItemType.PREMIUM || item.itemType == ItemType.INVITE) {
                        mAdapter.mItems.remove(mAdapter.inviteOrPremiumPos);
                        mAdapter.recreateHeaders();
                        mAdapter.notifyDataSetChanged();
                    }

                    mAdapter.inviteOrPremiumPos = -1;
                }
            }
        };

        // Registered for EventTypes.PREMIUM in onAttach and removed in onDetach.
        mPremiumEventListener = new EventDispatcher.SyncEventListener() {
            @Override
            public void onEventDispatched(AppEvent event) {
                removePremiumOrInviteItem.run();
            }
        };

        // Registered for EventTypes.FRIEND_INVITE in onAttach and removed in onDetach.
        mFriendInviteEventListener = new EventDispatcher.SyncEventListener() {
            @Override
            public void onEventDispatched(AppEvent event) {
                removePremiumOrInviteItem.run();
            }
        };
    }

    /**
     * The parent shows its fabs only while something is selected and is given the selection count.
     */
    private void updateFabs(boolean showAnimation) {
        ContactsFragment parentFragment = (ContactsFragment) getParentFragment();
        parentFragment.setShowFabs(!mSelectedContactsKeys.isEmpty(), showAnimation, mSelectedContactsKeys.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        // The empty-list image shows only in portrait orientation.
        view.findViewById(R.id.fragment_contact_list__emptyListImageView).setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                View.VISIBLE : View.GONE);

        // A delete dialog restored after a configuration change is found by tag and given the
        // listener again.
        FragmentManager fg = getActivity().getSupportFragmentManager();
        DeleteContactsConfirmationDialogFragment deleteContactsConfirmationDialogFragment = (DeleteContactsConfirmationDialogFragment)
                fg.findFragmentByTag(DeleteContactsConfirmationDialogFragment.TAG);
        if (deleteContactsConfirmationDialogFragment != null) {
            deleteContactsConfirmationDialogFragment.setDialogListener(mDeleteContactsConfirmationDialogListener);
        }

        CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size);

        ContactsFragment parentFragment = (ContactsFragment) getParentFragment();
        parentFragment.onPrepareToolbarFilterMenuItem((Toolbar) view.findViewById(R.id.fragment_contact_list__filterToolbar), MainActivityScreen.CONTACTS);

        mEmptyView = view.findViewById(android.R.id.empty);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.fragment_contact__viewSwitcher);
        mLoaderContainer = view.findViewById(R.id.fragment_contact__loaderContainer);

        // The loading and empty views are both sized to the parent's expanded content height.
        mLoaderContainer.getLayoutParams().height = mEmptyView.getLayoutParams().height = parentFragment.getContentHeightWhenExpanded();

        mRecyclerView = (RecyclerViewEx) view.findViewById(android.R.id.list);

        // The spinner shows only while the manager has not loaded contacts yet;
        // refreshContactsList decides later states.
        if (!mDeviceContactsManager.isContactsLoaded()) {
            setIsLoading(true);
        }

        final RecyclerViewFastScroller fastScroller = (RecyclerViewFastScroller) view.findViewById(R.id.fastscroller);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                // the fast scroller is shown only for an unfiltered list that doesn't fit on the screen
                if (mAdapter.mItemsFilter.isFiltered()) {
                    fastScroller.setVisibility(View.GONE);
                } else {
                    int firstVisibleItemPosition = findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                        fastScroller.setVisibility(View.GONE);
                    } else {
                        // The value is the number of visible rows: with rows 3 through 14 on
                        // screen it is 12, so a list of 40 rows shows the fast scroller.
                        int firstCompletelyVisibleItemPosition = findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
                        fastScroller.setVisibility(mAdapter.getItemCount() > firstCompletelyVisibleItemPosition ? View.VISIBLE : View.GONE);
                    }
                }
            }
        };
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        fastScroller.setRecyclerView(mRecyclerView);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        // Selected keys saved in onSaveInstanceState are restored here and the fabs shown without
        // animation.
        if (savedInstanceState != null) {
            String[] selectedItems = savedInstanceState.getStringArray(SAVED_STATE_SELECTED_ITEMS);
            if (!CollectionUtils.isEmptyArray(selectedItems)) {
                CollectionUtils.addAll(selectedItems, mSelectedContactsKeys);
                updateFabs(false);
            }
        }


        return view;
    }

    /**
     * Starts or reuses the contacts loader. With initLoader true it always discards the current
     * loader and loads again; with false it reuses the existing loader unless that loader is
     * dirty.
     */
    private void refreshContactsList(boolean initLoader) {
        final LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        final int loaderId = CONTACTS_LOADER_ID;

        boolean isReadContactsAllowed = PermissionHelper.INSTANCE.hasAllGroupPermissions(getActivity(), EnumSet.of(PermissionGroup.CONTACTS));
        ContactsLoader loader = (ContactsLoader) loaderManager.getLoader(loaderId);

        // Without contacts permission the loader is discarded, the spinner stays and no load
        // starts.
        if (!isReadContactsAllowed) {
            loaderManager.destroyLoader(loaderId);
            setIsLoading(true);
        } else {
            if (initLoader) {
                loaderManager.destroyLoader(loaderId);
                if (mAdapter.getItemCount() == 0) {
                    // The spinner shows only when the list is empty and the old loader was missing
                    // or had produced nothing yet.
                    setIsLoading(loader == null || !loader.hasResult); // null-loader means-not started yet so display loader
                }
            } else if (loader == null) {
                setIsLoading(true);
            } else {
                // A dirty loader is discarded so initLoader below creates a new one, and any
                // selection is cancelled because it may refer to changed contacts.
                if (loader.isDirty()) {
                    if (mAdapter.getItemCount() == 0) {
                        setIsLoading(true);
                    }

                    loaderManager.destroyLoader(loaderId);
                    cancelDeletionMode();
                }
            }

            // With a loader still registered for this id, initLoader reuses it and, per
            // LoaderManager, redelivers its existing result; otherwise onCreateLoader makes a new
            // one.
            loaderManager.initLoader(loaderId, null, new LoaderCallbacks<ArrayList<ListItem>>() {
                @Override
                public Loader<ArrayList<ListItem>> onCreateLoader(int id, Bundle args) {
                    return new ContactsLoader(getActivity());
                }

                @Override
                public void onLoadFinished(Loader<ArrayList<ListItem>> loader, ArrayList<ListItem> data) {
                    Activity activity = getActivity();

                    if (isAdded() && !ActivityUtils.isFinishingOrDestroyed(activity)) {
                        // A result that went stale during loading is dropped and
                        // refreshContactsList(false) replaces the loader.
                        if (((ContactsLoader) loader).isDirty()) {
                            refreshContactsList(false);
                        } else {
                            if (CollectionUtils.isEmpty(data)) {
                                cancelDeletionMode();
                            } else {
                                // Collects the contact keys of loaded rows and drops selected keys
                                // no longer present; selection mode ends if none remain.
                                Set<String> cachedItems = new HashSet<>(data.size());
                                for (ListItem listItem : data) {
                                    cachedItems.add(listItem.data.getContactKey());
                                }

                                Iterator<String> selectedContactsIterator = mSelectedContactsKeys.iterator();
                                while (selectedContactsIterator.hasNext()) {
                                    String selectedContactId = selectedContactsIterator.next();
                                    if (!cachedItems.contains(selectedContactId)) {
                                        //selected contact has been deleted !
                                        selectedContactsIterator.remove();
                                    }
                                }

                                if (mSelectedContactsKeys.isEmpty()) {
                                    cancelDeletionMode();
                                }

                                updateFabs(true);
                            }

                            // Data goes to the adapter first, then the filter's
                            // notifyDataSetChanged rebuilds headers, refreshes the list and sets
                            // the empty view.
                            mAdapter.setData(data);
                            mAdapter.mItemsFilter.notifyDataSetChanged();

                            setIsLoading(false);
                            mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            mIsReadyToSearch = true;
                            ContactsFragment parentFragment = (ContactsFragment) getParentFragment();
                            // The parent is told whether the loaded contact list is empty.
                            parentFragment.updateSearchUi(data.isEmpty());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Listeners stay registered from attach to detach, so extra rows can be removed even while
        // the fragment is paused.
        mEventHandler.addListener(mFriendInviteEventListener, EventTypes.FRIEND_INVITE);
        mEventHandler.addListener(mPremiumEventListener, EventTypes.PREMIUM);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mEventHandler.removeListener(mFriendInviteEventListener);
        mEventHandler.removeListener(mPremiumEventListener);
    }

    private final EventDispatcher.SyncEventListener mPremiumEventListener;
    private final EventDispatcher.SyncEventListener mFriendInviteEventListener;

    private void setIsLoading(boolean loading) {
        // Shows either the loader container or the list container in the switcher.
        ViewUtils.showChildById(mViewSwitcher, loading ? R.id.fragment_contact__loaderContainer : R.id.fragment_contact__listContainer);
    }

    /**
     * On address-book change, a loader still running without a result is only marked dirty, so its
     * onLoadFinished reloads; otherwise a fresh load starts at once.
     */
    private final DeviceContactsManager.ContactsChangeListener mABChangesListener = new DeviceContactsManager.ContactsChangeListener() {
        @Override
        public void onABUpdated() {
            FragmentActivity activity = getActivity();
            if (isAdded() && !ActivityUtils.isFinishingOrDestroyed(activity)) {
                ContactsLoader loader = (ContactsLoader) activity.getSupportLoaderManager().getLoader(CONTACTS_LOADER_ID);
                if (loader != null && !loader.hasResult) {
                    loader.markedAsDirty = true;
                } else {
                    refreshContactsList(true);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Address-book changes are only watched between onResume and onPause; onResume forces a
        // reload to catch changes missed meanwhile.
        DeviceContactsManager.INSTANCE.removeListener(mABChangesListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        DeviceContactsManager.INSTANCE.addListener(mABChangesListener);

        refreshContactsList(true);
    }

    /**
     * Rebinds rows only when something was selected; the fabs are updated without animation in
     * either case.
     */
    public void clearItemsSelection() {
        if (!mSelectedContactsKeys.isEmpty()) {
            mSelectedContactsKeys.clear();
            mAdapter.notifyDataSetChanged();
        }
        updateFabs(false);
    }

    @Override
    public void deleteSelectedItems() {
        DeleteContactsConfirmationDialogFragment deleteContactsConfirmationDialogFragment = new DeleteContactsConfirmationDialogFragment();
        deleteContactsConfirmationDialogFragment.setDialogListener(mDeleteContactsConfirmationDialogListener);
        deleteContactsConfirmationDialogFragment.show(getActivity(), DeleteContactsConfirmationDialogFragment.TAG);
    }

    @Override
    public void cancelDeletionMode() {
        super.cancelDeletionMode();

        // Visible contact holders are deselected with animation; off-screen rows pick up the
        // cleared state when rebound.
        int childCount = mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewHolder;
                if (holder.itemView.isSelected()) {
                    holder.setSelected(false, true);
                }
            }
        }

        mSelectedContactsKeys.clear();
        updateFabs(true);
    }

    @Override
    public void performSearch(String query, boolean delayed) {
        // Queries before the first delivered load are ignored; a delayed search also scrolls back
        // to the top.
        if (mIsReadyToSearch) {
            mAdapter.filter(query);
            if (delayed) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending contact photo loads queued on this fragment's thread pool.
        mAsyncTaskThreadPool.cancelAllTasks(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are saved only when something is selected; onCreateView restores them.
        if (!mSelectedContactsKeys.isEmpty()) {
            String[] selectedItems = new String[mSelectedContactsKeys.size()];
            outState.putStringArray(SAVED_STATE_SELECTED_ITEMS, mSelectedContactsKeys.toArray(selectedItems));
        }
    }
}
