/*
 * Shows the device contacts updated since the last recorded sync in a RecyclerView, sorted by name
 * and grouped under sticky first-letter headers, with a toolbar row at the top and a fast
 * scroller. ContactsUpdatesLoader reads and filters the contacts off the main thread, and
 * refreshContactsList decides whether to reuse, restart or wait for it. A filter wrapped around
 * mItems decides which rows the adapter exposes, so search, headers, the empty view and the fast
 * scroller all follow the filtered list. onResume registers an address-book listener and forces a
 * reload, onPause unregisters it, and onDestroy shuts down the image thread pool.
 */
package com.dormezo.activities.main_activity.fragment_contacts.inner_fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.overlay.StickyHeaderAdapter;
import app.overlay.StickyHeaderDecoratorBuilder;
import app.overlay.StickyHeaderDecorator;
import com.dormezo.activities.contact_details.ContactDetailsActivity;
import com.dormezo.activities.contact_details.ContactDetailsFragment;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.activities.main_activity.fragment_contacts.ContactsFragment;
import com.dormezo.contacts.DeviceContactsManager;
import com.dormezo.device.update.ContactUpdatesHolder;
import com.dormezo.sync.sync_model.PhoneSyncField;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import com.dormezo.sync.sync_model.SyncField;
import com.dormezo.sync.sync_model.SyncFieldType;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig.LastSyncPreferences;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool;
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader;
import com.dormezo.syncmecore.concurrency.LoaderCallbacks;
import permissions.PermissionGroup;
import permissions.PermissionHelper;
import com.dormezo.syncmecore.utils.ActivityUtils;
import com.dormezo.syncmecore.utils.StringUtils;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller;
import com.dormezo.tools.ui.customViews.pinned_header_listview.HeaderViewHolder;
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter;
import com.dormezo.ui.CircularContactView;
import com.dormezo.ui.RecyclerViewEx;
import com.dormezo.utils.date_generator.DateNameFormattingUtils;
import com.dormezo.utils.images.CircularImageLoader;
import com.dormezo.utils.images.ContactImagesManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.sync.callerid.R;

public class ContactsUpdatesFragment extends ContactsFragmentBaseInnerFragment {

    /**
     * Row kinds of the list; each constant's ordinal doubles as the RecyclerView view type and as
     * the stable id and header id of the toolbar row.
     */
    private enum ItemType {
        CONTACT,
        TOOLBAR;

        /**
         * Linear search that maps a view type back to its constant, returning null for an ordinal
         * with no matching constant so callers can reject it.
         */
        private static ItemType fromOrdinal(final int ordinal) {
            for (final ItemType itemType : ItemType.values()) {
                if (itemType.ordinal() == ordinal) {
                    return itemType;
                }
            }

            return null;
        }
    }

    public static final String TAG = ContactsUpdatesFragment.class.getCanonicalName();

    //loaders ids
    private static final int CONTACTS_UPDATES_LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId();

    /**
     * One row of the list: a TOOLBAR row carries an empty header and null data, and a CONTACT row
     * carries the contact and the upper-cased first letter of its display name as header.
     */
    private static class ListItem {
        final ItemType itemType;
        final String header;
        final SyncDeviceContact data;

        public ListItem(@NonNull final ItemType itemType, @NonNull final String header, @Nullable final SyncDeviceContact data) {
            this.header = header;
            this.data = data;
            this.itemType = itemType;
        }

        @Override
        public String toString() {
            return itemType + " " + header + " " + data;
        }
    }

    /**
     * Adapter whose visible rows come from mItemsFilter rather than from mItems directly, so
     * positions passed in by the RecyclerView are filtered positions; it also feeds the fast
     * scroller bubble with each row's header letter.
     */
    private class UpdatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

        /**
         * Sticky header decoration currently attached to mRecyclerView, swapped out by
         * recreateHeaders whenever the data or the filter changes.
         */
        StickyHeaderDecorator overlay;

        private final CircularImageLoader mCircularImageLoader = new CircularImageLoader();

        /**
         * Filtered view over mItems; every count and position lookup in the adapter goes through
         * it.
         */
        private final ItemsFilter<ListItem> mItemsFilter;

        /**
         * Stable ids let the RecyclerView keep rows matched across notifyDataSetChanged; they come
         * from getItemId.
         */
        public UpdatesAdapter() {
            super();
            setHasStableIds(true);

            mItemsFilter = new ItemsFilter<ListItem>() {

                @Override
                public void notifyDataSetChanged() {
                    // Headers are rebuilt before the refresh because the decoration is only
                    // attached while the list is unfiltered and non-empty.
                    mAdapter.recreateHeaders();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(mItemsFilter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    mFastScroller.setVisibility(mItemsFilter.isFiltered() ? View.GONE : View.VISIBLE);
                }

                // An empty constraint keeps every row, toolbar included; any other constraint
                // drops the toolbar and keeps only contacts whose display name matches it.
                @Override
                public boolean doFilter(ListItem listItem, CharSequence constraint) {
                    if (TextUtils.isEmpty(constraint)) {
                        return true;
                    } else {
                        switch (listItem.itemType) {
                            case CONTACT:
                                return StringUtils.matches(listItem.data.getDisplayName(), constraint.toString());

                            default:
                                return false;

                        }
                    }
                }

                @Override
                public ArrayList<ListItem> getOriginalList() {
                    return mItems;
                }
            };
        }

        /**
         * Rebuilds mItems from the loader result: for three contacts the list becomes one TOOLBAR
         * row followed by three CONTACT rows, while null or empty data leaves it empty, with no
         * toolbar, so the empty view shows.
         */
        public void setData(ArrayList<SyncDeviceContact> data) {
            mItems.clear();

            if (!CollectionUtils.isEmpty(data)) {
                Locale locale = Locale.getDefault();
                // The toolbar row is always at position 0, which getHeaderId and onBindViewHolder
                // rely on.
                mItems.add(new ListItem(ItemType.TOOLBAR, "", null));

                for (final SyncDeviceContact syncDeviceContact : data) {
                    final String displayName = syncDeviceContact.getDisplayName();
                    // A contact without a display name gets an empty header, which getHeaderId
                    // groups under its own id.
                    final String firstChar = TextUtils.isEmpty(displayName) ?
                            "" : displayName.substring(0, 1).toUpperCase(locale);
                    mItems.add(new ListItem(ItemType.CONTACT, firstChar, syncDeviceContact));
                }
            }

            // The old decoration must be removed and a new one built, otherwise headers would be
            // computed from the previous rows.
            recreateHeaders();

            notifyDataSetChanged();
            // Checks the filtered count, so an active search that matches nothing also shows the
            // empty view.
            mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return mItemsFilter.getCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // viewType is an ItemType ordinal produced by getItemViewType; anything else fails
            // fast.
            final ItemType itemType = ItemType.fromOrdinal(viewType);
            if (itemType == null) {
                throw new IllegalStateException("Unknown list item type");
            }

            switch (itemType) {
                case TOOLBAR:
                    View inflatedToolbarView = mInflater.inflate(R.layout.fragment_contact__toolbar_listview_item, parent, false);

                    //toolbar
                    Toolbar toolbar = (Toolbar) inflatedToolbarView.findViewById(R.id.fragment_contact__toolbar_listview_item__filterToolbar);
                    ((ContactsFragment) getParentFragment()).onPrepareToolbarFilterMenuItem(toolbar, MainActivityScreen.UPDATES);

                    // The toolbar row needs no fields of its own, so a plain anonymous ViewHolder
                    // wraps the inflated view.
                    return new RecyclerView.ViewHolder(inflatedToolbarView) {
                    };

                case CONTACT:
                    //inflate list view item layout
                    final View inflateView = mInflater.inflate(R.layout.fragment_updates__listview_item, parent, false);

                    // Created before the click listener so the listener can read the holder's
                    // current adapter position and cached bitmap at click time.
                    final ViewHolder holder = new ViewHolder(inflateView);

                    //set listener
                    inflateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Activity activity = getActivity();
                            // Clicks that arrive after the fragment is detached or its activity is
                            // destroyed are ignored, since starting an activity then is not
                            // possible.
                            if (!isAdded() || ActivityUtils.isDestroyed(activity)) {
                                return;
                            }

                            // The position is read on click, not captured at creation, so a holder
                            // reused for another row or moved by filtering opens the contact it
                            // shows now.
                            final ListItem item = mItemsFilter.getItem(holder.getAdapterPosition());
                            if (item != null) {
                                final SyncDeviceContact deviceContact = item.data;

                                final Intent intent = new Intent(activity, ContactDetailsActivity.class);
                                intent.putExtra("extra_sync\u05b9device\u05b9contact", deviceContact);
                                ContactDetailsActivity.prepareIntent(intent, deviceContact, holder.getCachedBitmap(), ContactDetailsFragment.class);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.slide_in_and_fade_in_from_bottom, R.anim.slide_out_and_fade_out_to_bottom);
                            }
                        }
                    });
                    return holder;

                default:
                    throw new IllegalStateException("Unknown list item type");
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the filtered row, so view types stay in step with what getItemCount reports.
            return getItem(position).itemType.ordinal();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding is skipped while the fragment is not attached, because getString and
            // getActivity are needed below.
            if (isAdded() && !ActivityUtils.isDestroyed(getActivity())) {

                ItemType itemType = ItemType.fromOrdinal(getItemViewType(position));
                switch (itemType) {
                    case TOOLBAR:
                        // set the text for the header
                        TextView headerTitle = (TextView) holder.itemView.findViewById(R.id.fragment_contact__toolbar_listview_item__textView);
                        TextView mLastSyncTitle = (TextView) holder.itemView.findViewById(R.id.fragment_contact__toolbar_last_sync);
                        final Activity context = getActivity();
                        final Date lastSyncDate = LastSyncPreferences.INSTANCE.getLastSyncDate();
                        // Without a recorded sync the plain updates title is set; otherwise only
                        // the last-sync line gets the formatted date, and the title text is left
                        // as inflated.
                        if (lastSyncDate == null) {
                            headerTitle.setText(R.string.activity_main__action_bar_title__updates);
                        } else {
                            String date = DateNameFormattingUtils.formatDateUsingDeviceSettings(context, lastSyncDate);
                            mLastSyncTitle.setText(getString(R.string.fragment_contacts__updates_title_with_sync_stats, date));
                        }
                        break;
                    case CONTACT:
                        final ViewHolder viewHolder = (ViewHolder) holder;
                        // Reads through the filter so the position matches the filtered list the
                        // RecyclerView is showing.
                        final SyncDeviceContact contact = mItemsFilter.getItem(position).data;

                        //set name
                        final String name = contact.getDisplayName();
                        viewHolder.friendNameTextView.setText(name);

                        //load image
                        final String contactId = contact.getContactKey();
                        // The image loader receives the first phone number, or an empty string
                        // when the contact has none; the first phone entry is assumed to be a
                        // PhoneSyncField.
                        final String firstMobilePhoneNumberOrNull = CollectionUtils.isEmpty(contact.getPhones()) ?
                                "" : ((PhoneSyncField) contact.getPhones().get(0)).getPhone().getNumber();
                        mCircularImageLoader.load(mContactImagesManager, mAsyncTaskThreadPool, firstMobilePhoneNumberOrNull,
                                contactId, null, name, CONTACT_PHOTO_IMAGE_SIZE, viewHolder);

                        // Holders are recycled, so every icon is hidden first and only the current
                        // contact's update types turn icons back on.
                        for (ImageView imageView : viewHolder.updateIcons.values()) {
                            imageView.setVisibility(View.GONE);
                        }

                        ContactUpdatesHolder updatesHolder =
                                contact.getMetadata().getHeader().getUpdatesHolder();
                        // Numberofextraupdates is set on this path. A null updates holder
                        // hides it.
                        if (updatesHolder != null) {
                            List<SyncField> updates = updatesHolder.getAllUpdates();

                            // Collapsing updates into a set means a contact with two changed
                            // emails counts one EMAIL type, not two.
                            Set<SyncFieldType> updateTypes = new HashSet<>();

                            for (SyncField update : updates) {
                                updateTypes.add(update.getType());
                            }
                            List<SyncFieldType> types = new ArrayList<>(updateTypes);
                            int maxToDisplay = 3;
                            int toDisplay = 0;
                            // At most three icons become visible. JOB_TITLE and COMPANY share one
                            // ImageView, so the GONE check makes that icon count only once even
                            // when both types are present.
                            for (SyncFieldType type : types) {
                                ImageView imageView = viewHolder.updateIcons.get(type);
                                if (imageView != null) {
                                    if (imageView.getVisibility() == View.GONE) {
                                        imageView.setVisibility(View.VISIBLE);
                                        toDisplay++;
                                        if (toDisplay >= maxToDisplay) {
                                            break;
                                        }
                                    }
                                }

                            }
                            // The extra-count badge counts distinct update types beyond three,
                            // whether or not each type has an icon: with five distinct types the
                            // text receives 5 - 3 = 2.
                            if (types.size() > maxToDisplay) {
                                viewHolder.numberOfExtraUpdates.setVisibility(View.VISIBLE);
                                viewHolder.numberOfExtraUpdates.setText(getString(R.string.fragment_updates_extra_updates,
                                        types.size() - maxToDisplay));
                            } else {
                                viewHolder.numberOfExtraUpdates.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.numberOfExtraUpdates.setVisibility(View.GONE);
                        }


                        break;

                }
            }
        }

        private ListItem getItem(int position) {
            return mItemsFilter.getItem(position);
        }

        /**
         * Detaches the current sticky header decoration and attaches a new one only while the list
         * is unfiltered and non-empty, so search results have no letter headers.
         */
        private void recreateHeaders() {
            if(overlay != null) {
                mRecyclerView.removeItemDecoration(overlay);
            }
            // With a filter active or no items, the list is left with no decoration after the
            // removal above.
            if(!mItemsFilter.isFiltered() && !CollectionUtils.isEmpty(mItems)) {
                overlay = new StickyHeaderDecoratorBuilder()
                        .adapter(this)
                        .recyclerView(mRecyclerView)
                        .headerAdapter(new StickyHeaderAdapter() {
                            @Override
                            public HeaderViewHolder onCreateViewHolder(ViewGroup parent) {
                                View headerView = mInflater.inflate(R.layout.recyclerview_side_header, parent, false);
                                return new HeaderViewHolder(headerView, (TextView) headerView.findViewById(R.id.header_text));
                            }

                            @Override
                            public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
                                String headerName = getItem(position).header;
                                HeaderViewHolder holder = (HeaderViewHolder) viewholder;
                                ViewUtils.setTextAndVisibility(holder.headerTextView, headerName, View.GONE);
                            }

                            // Rows with equal header ids share one sticky header. The toolbar at
                            // position 0 gets 0, a contact with an empty header gets 2, and a
                            // lettered contact gets its character code plus 3, e.g. 'A' (65) gives
                            // 68; the offset keeps letter ids clear of 0 and 2.
                            @Override
                            public long getHeaderId(int position) {
                                ListItem item = getItem(position);
                                switch (item.itemType) {
                                    case TOOLBAR:
                                        // A toolbar row not at position 0 takes the id of the row
                                        // above it, walking up until position 0.
                                        return position == 0 ? item.itemType.ordinal() : getHeaderId(position - 1);
                                    case CONTACT:
                                        String headerName = item.header;
                                        return TextUtils.isEmpty(headerName) ? ItemType.values().length : headerName.charAt(0) + ItemType.values().length + 1;
                                }
                                return position;
                            }
                        }, true)
                        .build();

                mRecyclerView.addItemDecoration(overlay);
            }
        }

        /**
         * The toolbar's id is its ordinal, 0; a contact's id is its numeric id plus 2, so a
         * contact with id 0 gets 2 and never collides with the toolbar.
         */
        @Override
        public long getItemId(int position) {
            ListItem item = getItem(position);
            switch (item.itemType) {
                case TOOLBAR:
                    return item.itemType.ordinal();
                case CONTACT:
                    return item.data == null ? -1 : Long.parseLong(item.data.getId()) + ItemType.values().length;
            }
            return position;
        }

        /**
         * Runs the constraint through the filter's Filter object; the overridden
         * notifyDataSetChanged above then refreshes headers, empty view and fast scroller.
         */
        public void filter(final String constraint) {
            mItemsFilter.getFilter().filter(constraint);
        }

        /**
         * The fast scroller bubble shows the header letter of the row at the given filtered
         * position, empty for the toolbar.
         */
        @Override
        public String getTextToShowInBubble(int pos) {
            return getItem(pos).header;
        }

    }

    /**
     * Holder for a contact row; besides the name and photo it keeps one ImageView per update type
     * so onBindViewHolder can toggle them without repeated lookups.
     */
    private static class ViewHolder extends CircularImageLoader.CircularViewHolder {
        TextView headerView;
        TextView friendNameTextView;

        /**
         * EnumMap keyed by update type; types with no entry simply show no icon.
         */
        final EnumMap<SyncFieldType, ImageView> updateIcons
                = new EnumMap<>(SyncFieldType.class);
        TextView numberOfExtraUpdates;


        public ViewHolder(View view) {
            super(view, (CircularContactView) view.findViewById(R.id.contactPhotoImageView));
            //Header TextView
            this.headerView = (TextView) view.findViewById(R.id.header_text);

            //friend name TextView
            this.friendNameTextView = (TextView) view.findViewById(R.id.friendNameTextView);

            this.numberOfExtraUpdates = (TextView) view.findViewById(R.id.txt_extra_updates_number);


            updateIcons.put(SyncFieldType.BIRTHDATE, ((ImageView) view.findViewById(R.id.birthdayUpdateImageView)));
            updateIcons.put(SyncFieldType.EMAIL, ((ImageView) view.findViewById(R.id.emailUpdateImageView)));
            updateIcons.put(SyncFieldType.JOB_TITLE, ((ImageView) view.findViewById(R.id.jobUpdateImageView)));
            // COMPANY reuses the job icon, so both job-related update types light the same
            // ImageView.
            updateIcons.put(SyncFieldType.COMPANY, ((ImageView) view.findViewById(R.id.jobUpdateImageView)));
            updateIcons.put(SyncFieldType.PHOTO, ((ImageView) view.findViewById(R.id.photoUpdateImageView)));
            updateIcons.put(SyncFieldType.WEBSITE, ((ImageView) view.findViewById(R.id.websiteUpdateImageView)));
            updateIcons.put(SyncFieldType.ADDRESS, ((ImageView) view.findViewById(R.id.addressUpdateImageView)));
            updateIcons.put(SyncFieldType.PHONE, ((ImageView) view.findViewById(R.id.phoneUpdateImageView)));


        }
    }

    //fast scrolling feature
    private RecyclerViewFastScroller mFastScroller;
    /**
     * Shown when the filtered list is empty, toggled from setData and from the filter's
     * notifyDataSetChanged.
     */
    private View mEmptyView;

    //list
    private UpdatesAdapter mAdapter = new UpdatesAdapter();
    /**
     * Full unfiltered row list, owned by the fragment and rebuilt in place by setData; the filter
     * reads it as its original list.
     */
    private final ArrayList<ListItem> mItems = new ArrayList<>();

    //views
    private View mLoaderContainer;
    private ViewSwitcher mViewSwitcher;
    private LayoutInflater mInflater;

    /**
     * Becomes true after the first successful load; until then performSearch ignores queries.
     */
    private boolean mIsReadyToSearch;

    //UI settings
    private int CONTACT_PHOTO_IMAGE_SIZE;

    //threading
    private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);

    //managers
    private final ContactImagesManager mContactImagesManager = ContactImagesManager.INSTANCE;


    public ContactsUpdatesFragment() {

    }

    @Override
    public void deleteSelectedItems() {
        // no op in this screen
    }

    /**
     * Loader that reads all device contacts and keeps those whose header's date updated is after
     * the last sync time captured when the loader was built.
     */
    private static class ContactsUpdatesLoader extends BaseAsyncLoader<ArrayList<SyncDeviceContact>> {
        private final Calendar lastSyncTime = Calendar.getInstance();
        /**
         * Highest address-book or contact update time seen at the last load; it starts at
         * Long.MIN_VALUE, so before any load isDirty reports dirty whenever the last sync is
         * unchanged.
         */
        long fetchTimestamp = Long.MIN_VALUE;
        private DeviceContactsManager deviceContactsManager = DeviceContactsManager.INSTANCE;
        /**
         * Set by the address-book listener when a change arrives while this loader has not yet
         * delivered; onLoadFinished then sees it as dirty and reloads.
         */
        public boolean markedAsDirty;

        /**
         * Captures the last sync time once; with no recorded sync it uses the construction time,
         * so only contacts updated after this loader was created qualify.
         */
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        public ContactsUpdatesLoader(Context context) {
            super(context);
            final Date lastSynAt = LastSyncPreferences.INSTANCE.getLastSyncDate();
            // remember when the last sync happened
            lastSyncTime.setTime(lastSynAt == null ? new Date() : lastSynAt);
        }

        /**
         * Decides whether the loaded result is stale. An explicit mark makes it dirty; a missing
         * or changed last sync date makes it not dirty; otherwise it is dirty only when the
         * contacts changed after fetchTimestamp, e.g. fetchTimestamp 100 with a latest update time
         * of 150 gives dirty.
         */
        public boolean isDirty() {
            if (markedAsDirty) {
                return true;
            }


            final Date lastSynAt = LastSyncPreferences.INSTANCE.getLastSyncDate();
            Calendar c = Calendar.getInstance();
            if (lastSynAt != null) {
                c.setTime(lastSynAt);
            }

            // Comparing Calendars with equals checks the captured time against the current
            // preference value; a null date is treated as different.
            final boolean isSameLastSync = lastSynAt != null && c.equals(lastSyncTime);
            if (!isSameLastSync) {
                return false;
            }

            // Uses the same max of the two update times that loadInBackground recorded, so a load
            // with no later changes counts as up to date.
            final boolean isUpToDate = fetchTimestamp >=
                    Math.max(deviceContactsManager.getLastAbUpdateTime(),
                            deviceContactsManager.getLastContactUpdateTime());

            return !isUpToDate;
        }

        /**
         * The caller must hold READ_CONTACTS; refreshContactsList checks the contacts permission
         * group before starting this loader.
         */
        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        @Override
        public ArrayList<SyncDeviceContact> loadInBackground() {
            // The update timestamp is taken right after reading the contacts so isDirty can tell
            // whether anything changed since this snapshot.
            final List<SyncDeviceContact> existingContacts = deviceContactsManager.getDeviceContacts();
            fetchTimestamp = Math.max(deviceContactsManager.getLastAbUpdateTime(), deviceContactsManager.getLastContactUpdateTime());
            ArrayList<SyncDeviceContact> resultData = new ArrayList<>();


            //now filter all contacts with last update date after last sync
            if (!CollectionUtils.isEmpty(existingContacts)) {
                // A single Calendar is reused for every contact; contacts without metadata or
                // header are skipped, and a date equal to the last sync time is not after it, so
                // it is excluded.
                Calendar temp = Calendar.getInstance();
                for (SyncDeviceContact contact : existingContacts) {
                    if (contact.getMetadata() != null && contact.getMetadata().getHeader() != null) {
                        temp.setTimeInMillis(contact.getMetadata().getHeader().getDateUpdated());
                        if (temp.after(lastSyncTime)) {
                            resultData.add(contact);
                        }
                    }
                }
                // Sorting happens on the background thread, so setData can add rows in order and
                // consecutive rows share first-letter headers.
                Collections.sort(resultData, new Comparator<SyncDeviceContact>() {
                    @Override
                    public int compare(SyncDeviceContact lhs, SyncDeviceContact rhs) {
                        return StringUtils.compareNames(lhs.getDisplayName(), rhs.getDisplayName(), true);
                    }
                });
            }
            return resultData;
        }
    }

    /**
     * Inflates the layout, finds the list, empty view, view switcher and loader container, and
     * wires the adapter and fast scroller; the toolbar filter menu is prepared by the parent
     * ContactsFragment, which must therefore be the parent fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size);
        final View rootView = inflater.inflate(R.layout.fragment_updates, container, false);

        //find emptyListImageView and hide it if landscape
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The empty-list image is shown only in portrait orientation.
        final View emptyListImageView = rootView.findViewById(R.id.fragment_updates__emptyListImageView);
        emptyListImageView.setVisibility(isPortrait ? View.VISIBLE : View.GONE);

        //toolbar
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.fragment_updates__filterToolbar);
        ((ContactsFragment) getParentFragment()).onPrepareToolbarFilterMenuItem(toolbar, MainActivityScreen.UPDATES);

        mRecyclerView = (RecyclerViewEx) rootView.findViewById(android.R.id.list);
        mEmptyView = rootView.findViewById(android.R.id.empty);
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mLoaderContainer = rootView.findViewById(R.id.loaderContainer);

        // The loader container and the empty view both get the parent's expanded content height so
        // switching between them keeps the same size.
        mLoaderContainer.getLayoutParams().height = mEmptyView.getLayoutParams().height
                = ((ContactsFragment) getParentFragment()).getContentHeightWhenExpanded();

        // After each layout pass the fast scroller is shown only when the list is unfiltered and
        // has more rows than fit on screen.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);

                // While a search filter is active the fast scroller is always hidden.
                if (mAdapter.mItemsFilter.isFiltered()) {
                    mFastScroller.setVisibility(View.GONE);
                } else {
                    int firstVisibleItemPosition = findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition == -1) {
                        mFastScroller.setVisibility(View.GONE);
                    } else {
                        int lastVisibleItemPosition = findLastVisibleItemPosition();
                        // For example, positions 0 to 7 visible give visibleCount 8, so a 20-row
                        // list shows the scroller and an 8-row list hides it.
                        int visibleCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                        mFastScroller.setVisibility(mAdapter.getItemCount() > visibleCount ? View.VISIBLE : View.GONE);
                    }
                }
            }
        };
        mRecyclerView.setLayoutManager(llm);
        // Hides the soft keyboard once per touch gesture; the flag resets on ACTION_UP or
        // ACTION_CANCEL so the next gesture hides it again.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            boolean hasHandledHidingKeyboard = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!hasHandledHidingKeyboard) {
                    ViewUtils.hideKeyboard(getActivity());
                    hasHandledHidingKeyboard = true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    hasHandledHidingKeyboard = false;
                }

                // Returning false leaves the event to the RecyclerView so scrolling and clicks
                // still work.
                return false;
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Fast scroller
        mFastScroller = (RecyclerViewFastScroller) rootView.findViewById(R.id.fastscroller);
        // The fast scroller is linked after the adapter is set, so it reads bubble text from this
        // adapter.
        mFastScroller.setRecyclerView(mRecyclerView);
        mFastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        return rootView;
    }

    /**
     * true switches to the loader container; false shows the previous view only when the loader
     * container is current, so calling it twice is harmless.
     */
    private void setIsLoading(final boolean isLoading) {
        if (isLoading) {
            ViewUtils.switchTo(mViewSwitcher, mLoaderContainer);
        } else if (mViewSwitcher.getCurrentView() == mLoaderContainer) {
            mViewSwitcher.showPrevious();
        }
    }

    /**
     * Brings the updates loader in line with the current state and then calls initLoader, which
     * reuses a surviving loader or creates a new one through onCreateLoader.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    private void refreshContactsList(boolean forceRestart) {
        final LoaderManager supportLoaderManager = getActivity().getSupportLoaderManager();
        final int loaderId = CONTACTS_UPDATES_LOADER_ID;
        ContactsUpdatesLoader loader = (ContactsUpdatesLoader) supportLoaderManager.getLoader(loaderId);

        // Without contacts permission any loader is dropped and the spinner stays visible; nothing
        // is loaded until a later call finds the permission granted.
        if (!PermissionHelper.INSTANCE.hasAllGroupPermissions(getActivity(), EnumSet.of(PermissionGroup.CONTACTS))) {
            supportLoaderManager.destroyLoader(loaderId);
            setIsLoading(true);
            return;
        }

        // A forced restart always drops the loader; the spinner appears only when the list is
        // empty and there was no old loader or its hasResult flag was false, so existing rows stay
        // visible during the reload.
        if (forceRestart) {
            supportLoaderManager.destroyLoader(loaderId);
            if (mAdapter.getItemCount() == 0) {
                setIsLoading(loader == null || !loader.hasResult);
            }
        } else if (loader == null) {
            setIsLoading(true);
        } else if (loader.isDirty()) {
            if (mAdapter.getItemCount() == 0) {
                setIsLoading(true);
            }
            supportLoaderManager.destroyLoader(loaderId);
        }


        final ContactsUpdatesFragment contactsUpdatesFragment = this;
        // initLoader creates a new loader only when none exists under the id, which is why the
        // branches above destroy it whenever a fresh read is needed.
        supportLoaderManager.initLoader(loaderId, null, new LoaderCallbacks<ArrayList<SyncDeviceContact>>() {
            @SuppressLint("MissingPermission")
            @RequiresPermission(Manifest.permission.READ_CONTACTS)
            @Override
            public Loader<ArrayList<SyncDeviceContact>> onCreateLoader(int id, Bundle args) {
                return new ContactsUpdatesLoader(getActivity());
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onLoadFinished(Loader<ArrayList<SyncDeviceContact>> loader, ArrayList<SyncDeviceContact> data) {
                final Activity activity = getActivity();
                if (!contactsUpdatesFragment.isAdded() || ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // A result that became stale while loading is discarded and
                // refreshContactsList(false) is called, whose dirty branch destroys the loader and
                // starts a new read.
                if (((ContactsUpdatesLoader) loader).isDirty()) {
                    refreshContactsList(false);
                } else {
                    // Publishes rows, hides the spinner, enables search and tells the parent
                    // whether the result is empty so it can update its search UI.
                    mAdapter.setData(data);
                    setIsLoading(false);
                    mIsReadyToSearch = true;

                    ((ContactsFragment) getParentFragment()).updateSearchUi(data.isEmpty());
                }
            }

        });
    }

    /**
     * Reacts to address-book changes while the fragment is resumed: reloads at once when there is
     * no loader or its hasResult flag is set, otherwise marks the running loader dirty so its
     * result is rejected on arrival.
     */
    private final DeviceContactsManager.ContactsChangeListener mABChangesListener
            = new DeviceContactsManager.ContactsChangeListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onABUpdated() {
            final FragmentActivity activity = getActivity();
            if (!isAdded() || ActivityUtils.isDestroyed(activity)) {
                return;
            }

            final LoaderManager loaderManager = activity.getSupportLoaderManager();
            ContactsUpdatesLoader loader = (ContactsUpdatesLoader) loaderManager.getLoader(CONTACTS_UPDATES_LOADER_ID);
            // Loader lookups go through the activity's support LoaderManager, the same one
            // refreshContactsList uses, so both see the same loader.
            if (loader == null || loader.hasResult) {
                refreshContactsList(true);
            } else {
                loader.markedAsDirty = true;
            }
        }
    };

    /**
     * Unregisters the listener so no reloads are triggered while paused; onResume registers it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();

        DeviceContactsManager.INSTANCE.removeContactsChangeListener(mABChangesListener);
    }

    /**
     * Registers the listener before the forced refresh so changes made during the reload are not
     * missed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();

        DeviceContactsManager.INSTANCE.addContactsChangeListener(mABChangesListener);

        // A forced refresh on every resume makes the list reflect contacts changed while the
        // fragment was paused.
        refreshContactsList(true);
    }

    /**
     * Shuts down the thread pool used for contact photo loading when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAsyncTaskThreadPool.shutdown(true);
    }

    /**
     * Filters the list by the query and can scroll back to the top; queries that arrive before the
     * first load finishes are ignored.
     */
    @Override
    public void performSearch(String query, boolean scrollToTop) {
        if (mIsReadyToSearch) {
            mAdapter.filter(query);

            if (scrollToTop) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

}
