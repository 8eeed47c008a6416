/*
 * Shows the user's friends' birthdays as a list, soonest first, grouped under sticky
 * month-and-year headers, with a settings row at the top and a greeting-card flow for each
 * contact. onCreateView builds the views and starts a loader. The loader reads and sorts the
 * birthdays off the main thread, then hands them to FriendAdapter.setData, which turns them into a
 * flat list of rows. The adapter reads every row through an ItemsFilter, so search, item counts,
 * view types and sticky headers all see the filtered view of those rows. Searching is ignored
 * until the first load has finished, and the fragment's fixed "current date" drives both the sort
 * and the status text of each row.
 */
package com.dormezo.activities.main_activity.fragment_contacts.inner_fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.overlay.StickyHeaderAdapter;
import app.overlay.StickyHeaderDecorator;
import app.overlay.StickyHeaderDecoratorBuilder;
import com.dormezo.activities.birthday.greeting_card_chooser.GreetingCardChooserActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.activities.main_activity.fragment_contacts.ContactsFragment;
import com.dormezo.birthdays.config.AppSettings;
import com.dormezo.birthdays.controllers.FriendsBirthdaysController;
import com.dormezo.birthdays.helpers.BirthdateHelper;
import com.dormezo.birthdays.helpers.StringHelper;
import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.birthdays.ui.fragments.NamesHelper;
import com.dormezo.dialogs.Dialogs;
import com.dormezo.general.enums.NotificationType;
import com.dormezo.notifications.SystemNotificationHelper;
import com.dormezo.syncmeapp.App;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool;
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader;
import com.dormezo.syncmecore.concurrency.LoaderCallbacks;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.syncmecore.utils.ActivityUtils;
import app.util.DateUtils;
import com.dormezo.syncmecore.utils.StringUtils;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller;
import com.dormezo.tools.ui.customViews.pinned_header_listview.HeaderViewHolder;
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter;
import com.dormezo.ui.CircularContactView;
import com.dormezo.ui.RecyclerViewEx;
import com.dormezo.utils.PhoneUtil;
import com.dormezo.utils.images.CircularImageLoader;
import com.dormezo.utils.images.ContactImagesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import me.sync.callerid.R;

public class ContactsBirthdaysListFragment extends ContactsFragmentBaseInnerFragment {
    public static final String TAG = ContactsBirthdaysListFragment.class.getCanonicalName();
    /**
     * One id per process, made when the class loads. initLoader on the activity's loader manager
     * reuses a loader that already exists under this id, so a recreated fragment gets the data it
     * already has instead of reading it again.
     */
    private static final int CONTACTS_BIRTHDAYS_LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId();

    /**
     * These five fields are filled from resources at the start of onCreateView and read later when
     * rows are bound. Binding therefore depends on onCreateView having run first.
     */
    private int CONTACT_PHOTO_IMAGE_SIZE;
    private int TEXT_COLOR_BIRTHDAY_TODAY;
    private int STATUS_TEXT_COLOR_BIRTHDAY_NOT_TODAY;
    private int DAY_OF_WEEK_TEXT_COLOR_BIRTHDAY_NOT_TODAY;
    private int TEXT_COLOR_BIRTHDAY_NOT_TODAY;

    /**
     * Created once with the fragment, so "today", "tomorrow" and "in N days" are all measured from
     * the moment the fragment was made, not from when a row is bound.
     */
    private final Date mCurrentDate = new Date();
    /**
     * Scratch date that onBindViewHolder overwrites for each row that is not today. It is shared
     * across rows, which works because binding happens on the main thread.
     */
    private final Date mNextBirthDate = new Date();

    private final FriendAdapter mAdapter = new FriendAdapter();
    /**
     * The pool is handed to the image loader for contact photos. onDestroy cancels whatever is
     * still queued in it.
     */
    private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);

    private View mListContainer;
    private View mEmptyView;
    private ViewSwitcher mViewSwitcher;
    private RecyclerViewFastScroller mFastScroller;
    /**
     * Stays false until the first load finishes, so performSearch does nothing while the list is
     * still empty because it is loading.
     */
    private boolean mIsReadyToSearch;
    private LayoutInflater mInflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Resources resources = getResources();
        CONTACT_PHOTO_IMAGE_SIZE = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size);
        TEXT_COLOR_BIRTHDAY_TODAY = resources.getColor(R.color.fragment_friend_chooser_listview_item__birthday_today_text_color);
        STATUS_TEXT_COLOR_BIRTHDAY_NOT_TODAY = resources.getColor(R.color.fragment_friend_chooser_listview_item__birthday_not_today_status_text_color);
        DAY_OF_WEEK_TEXT_COLOR_BIRTHDAY_NOT_TODAY = resources.getColor(R.color.fragment_friend_chooser_listview_item__birthday_not_today_day_of_week_text_color);
        TEXT_COLOR_BIRTHDAY_NOT_TODAY = resources.getColor(R.color.fragment_friend_chooser_listview_item__birthday_not_today_text_color);

        mInflater = inflater;

        View rootView = mInflater.inflate(R.layout.fragment_contacts_birthdays, container, false);

        View imageView = rootView.findViewById(R.id.fragment_contacts_birthdays__emptyListImageView);
        // The empty-list picture is shown only in portrait and removed from layout in landscape.
        imageView.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);

        ((ContactsFragment) getParentFragment()).onPrepareToolbarFilterMenuItem((Toolbar) rootView.findViewById(R.id.fragment_contacts_birthdays__filterToolbar), MainActivityScreen.BIRTHDAYS);

        mRecyclerView = (RecyclerViewEx) rootView.findViewById(android.R.id.list);
        mEmptyView = rootView.findViewById(android.R.id.empty);
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fragment_birthdays_friend_chooser__viewSwitcher);
        mListContainer = rootView.findViewById(R.id.fragment_contacts_birthdays__list_container);

        View loaderContainer = rootView.findViewById(R.id.fragment_contact__loaderContainer);

        // A chained assignment: the loading container and the empty view both get the parent's
        // expanded content height, so switching between loading, empty and list views keeps the
        // same height.
        loaderContainer.getLayoutParams().height = mEmptyView.getLayoutParams().height = ((ContactsFragment) getParentFragment()).getContentHeightWhenExpanded();

        // Shows the loading view first; the list container replaces it in onLoadFinished.
        updateFriendsDataIfNeeded();

        // Opening this screen dismisses any pending birthday system notification.
        SystemNotificationHelper.clearNotification(inflater.getContext(), NotificationType.BIRTHDAY.id);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);

                // After each layout pass the fast scroller is hidden while a search filter is
                // active. It is shown only when some rows do not fit on screen.
                if (mAdapter.mItemsFilter.isFiltered()) {
                    mFastScroller.setVisibility(View.GONE);
                } else {
                    int visibleItemsFirstPosition = findFirstVisibleItemPosition();

                    if (visibleItemsFirstPosition == RecyclerView.NO_POSITION) {
                        mFastScroller.setVisibility(View.GONE);
                    } else {
                        int visibleItemsLastPosition = findLastVisibleItemPosition();
                        // Example: 12 rows with positions 0 to 7 visible gives 7 - 0 + 1 = 8
                        // visible rows; 12 > 8, so the scroller shows. With every row visible it
                        // stays hidden.
                        int visibleItemsCount = visibleItemsLastPosition - visibleItemsFirstPosition + 1;

                        mFastScroller.setVisibility(mAdapter.getItemCount() > visibleItemsCount ? View.VISIBLE : View.GONE);
                    }
                }
            }
        };

        // The keyboard is hidden once per gesture, on its first event. The flag is reset on UP or
        // CANCEL so the next touch hides it again, and returning false leaves scrolling and clicks
        // to the list.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            boolean hasHandledHidingKeyboard;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!hasHandledHidingKeyboard) {
                    ViewUtils.hideKeyboard(getActivity());
                    hasHandledHidingKeyboard = true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    hasHandledHidingKeyboard = false;
                }
                //Returning false lets the event continue to propagate
                return false;
            }
        });
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mFastScroller = (RecyclerViewFastScroller) rootView.findViewById(R.id.fastscroller);
        // The fast scroller needs the list set before it can track scrolling. It also calls
        // getTextToShowInBubble on the adapter for its label.
        mFastScroller.setRecyclerView(mRecyclerView);
        mFastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        return rootView;
    }

    /**
     * Data comes only from the loader. This method only starts it or reattaches to it and never
     * touches the adapter directly.
     */
    private void updateFriendsDataIfNeeded() {
        setIsLoading(true);

        getActivity().getSupportLoaderManager().initLoader(CONTACTS_BIRTHDAYS_LOADER_ID, null, new LoaderCallbacks<ArrayList<BirthdayObject>>() {
            @Override
            public Loader<ArrayList<BirthdayObject>> onCreateLoader(int id, Bundle args) {
                return new ContactsBirthdaysLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<ArrayList<BirthdayObject>> loader, ArrayList<BirthdayObject> newData) {
                FragmentActivity activity = getActivity();
                // The callback can arrive after the fragment is detached or the activity is
                // closing. Touching views or getParentFragment then would fail, so the result is
                // dropped.
                if (!isAdded() || ActivityUtils.isFinishingOrDestroyed(activity)) {
                    return;
                }

                // setData rebuilds the rows, headers and empty view before the switcher reveals
                // the list, so the list never appears half-filled.
                mAdapter.setData(newData);

                setIsLoading(false);

                if (activity instanceof IBirthdaysChooserListener) {
                    ((IBirthdaysChooserListener) activity).onFriendsLoaded();
                }

                // From here on, performSearch is allowed. The parent is told whether the data set
                // is empty so it can adjust its search UI.
                mIsReadyToSearch = true;
                ((ContactsFragment) getParentFragment()).updateSearchUi(newData.isEmpty());
            }
        });
    }

    /**
     * true shows the loading container and false shows the list container in the same
     * ViewSwitcher.
     */
    private void setIsLoading(boolean value) {
        final int targetLayoutId = value ? R.id.fragment_contact__loaderContainer : R.id.fragment_contacts_birthdays__list_container;
        ViewUtils.setViewToSwitchTo(mViewSwitcher, targetLayoutId);
    }

    @Override
    public void performSearch(String query, boolean scrollToTop) {
        // Queries that come before the first load are dropped rather than queued. The filter runs
        // through android.widget.Filter, so the scroll to the top can happen before the filtered
        // results arrive.
        if(mIsReadyToSearch){
            mAdapter.filter(query);
            if (scrollToTop) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels photo loads still queued for this fragment's rows.
        mAsyncTaskThreadPool.cancelAllTasks(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only rows already laid out are visited, and only the first toolbar row found is updated.
        // A toolbar row that is off screen picks up the setting in onBindViewHolder instead.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (viewHolder instanceof ToolbarViewHolder) {
                ToolbarViewHolder toolbarViewHolder = (ToolbarViewHolder) viewHolder;
                toolbarViewHolder.switchView.setChecked(AppSettings.INSTANCE.isBirthdaysRemindersFeatureEnabled());
                // Puts the switch straight into its new checked state without playing the toggle
                // animation.
                toolbarViewHolder.switchView.jumpDrawablesToCurrentState();
                break;
            }
        }
    }

    //region Enums, Models and Helpers
    private enum ItemType {
        /**
         * The ordinals double as RecyclerView view types and as the sticky-header ids for
         * non-contact rows. Reordering the constants changes both.
         */
        CONTACT,
        TOOLBAR;

        @Nullable
        private static ItemType fromOrdinal(int position) { //returns the enum constant with the given ordinal, or null
            for (ItemType e : values()) {
                if (e.ordinal() == position) {
                    return e;
                }
            }

            return null;
        }
    }

    /**
     * An activity that implements this is notified after each delivered load, once the rows are in
     * the adapter.
     */
    public interface IBirthdaysChooserListener {
        void onFriendsLoaded();
    }

    /**
     * Runs on the loader's background thread. It copies the database collection into a list and
     * sorts it, so the adapter receives rows already in display order.
     */
    private static class ContactsBirthdaysLoader extends BaseAsyncLoader<ArrayList<BirthdayObject>> {
        private final FriendsBirthdaysController mController = new FriendsBirthdaysController();

        public ContactsBirthdaysLoader(Context context) {
            super(context);
        }

        @Override
        public ArrayList<BirthdayObject> loadInBackground() {
            Collection<BirthdayObject> friendsBirthdaysFromDB = mController.getFriendsBirthdaysFromDB();

            ArrayList<BirthdayObject> birthdayObjects = new ArrayList<>(friendsBirthdaysFromDB);
            // A new comparator per load means its "current date" is the moment this load started.
            Collections.sort(birthdayObjects, new FriendBirthdayComparator());
            return birthdayObjects;
        }
    }

    /**
     * Orders birthdays by days until the next occurrence, and by full name when the day counts are
     * equal. Its two scratch dates make one instance unsuitable for use from more than one thread
     * at a time.
     */
    private static final class FriendBirthdayComparator implements Comparator<BirthdayObject> {
        private final Date mNextBirthDate = new Date();
        private final Date mCurrentDate = new Date();

        /**
         * Compares a friend with another
         * If the days until their next birthdays are the same -> compare names
         * else compares the days until their next birthdays
         */
        @Override
        public int compare(BirthdayObject lhs, BirthdayObject rhs) {
            // calculateNextBirthDate writes into mNextBirthDate, so the day count must be read
            // before the same field is reused for rhs.
            BirthdateHelper.calculateNextBirthDate(mNextBirthDate, new Date(lhs.getBirthday()), mCurrentDate);
            long lhsDaysDifference = BirthdateHelper.getDaysDifference(mCurrentDate, mNextBirthDate);

            BirthdateHelper.calculateNextBirthDate(mNextBirthDate, new Date(rhs.getBirthday()), mCurrentDate);
            long rhsDaysDifference = BirthdateHelper.getDaysDifference(mCurrentDate, mNextBirthDate);

            // Example: lhs has 3 days left and rhs has 40, so the result is -1 and lhs sorts
            // first. Equal counts fall through to the name comparison.
            if (lhsDaysDifference != rhsDaysDifference) {
                return lhsDaysDifference > rhsDaysDifference ? 1 : -1;
            }

            String lhsFullName = NamesHelper.getFullName(lhs);
            String rhsFullName = NamesHelper.getFullName(rhs);
            return StringHelper.compareStrings(lhsFullName, rhsFullName);
        }
    }

    /**
     * Holds the views of the single settings row at the top of the list: the reminders switch, a
     * filter toolbar and a title.
     */
    private static class ToolbarViewHolder extends RecyclerView.ViewHolder {
        private final Switch switchView;
        private final Toolbar filterToolbar;
        private final TextView textView;

        public ToolbarViewHolder(View rootView) {
            super(rootView);
            switchView = (Switch) rootView.findViewById(R.id.fragment_contacts_birthdays__toolbar_listview_item__switchView);
            filterToolbar = (Toolbar) rootView.findViewById(R.id.fragment_contact__toolbar_listview_item__filterToolbar);
            textView = (TextView) rootView.findViewById(R.id.fragment_contact__toolbar_listview_item__textView);
        }
    }

    /**
     * One adapter row. header is the month-and-year section label of a contact row and is "" for
     * the toolbar row; data is null for the toolbar row.
     */
    private static class ListItem {
        final BirthdayObject data;
        final String header;
        final ItemType itemType;

        public ListItem(@NonNull ItemType itemType, @NonNull String header, @Nullable BirthdayObject data) {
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
     * Holds the views of one contact row. The photo view goes to CircularViewHolder so
     * CircularImageLoader can fill it.
     */
    private static class BirthdayViewHolder extends CircularImageLoader.CircularViewHolder {
        public TextView dayOfMonthTextView;
        public TextView dayOfWeekTextView;
        public TextView nameTextView;
        public TextView statusTextView;
        public TextView headerView;
        public View dividerView;

        public BirthdayViewHolder(View rootView) {
            super(rootView, (CircularContactView) rootView.findViewById(R.id.friendPhotoImageView));

            dayOfMonthTextView = (TextView) rootView.findViewById(R.id.dayOfMonthTextView);
            dayOfWeekTextView = (TextView) rootView.findViewById(R.id.dayOfWeekTextView);
            nameTextView = (TextView) rootView.findViewById(R.id.nameTextView);
            statusTextView = (TextView) rootView.findViewById(R.id.statusTextView);
            headerView = (TextView) rootView.findViewById(R.id.header_text);
            dividerView = rootView.findViewById(R.id.list_divider);
        }
    }
    //endregion

    //region Adapter and Callbacks
    private class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {
        /**
         * Formats the short weekday name through android.text.format.DateFormat, which follows the
         * device locale.
         */
        private static final String DAY_OF_WEEK_FORMAT = "EEE";

        private StickyHeaderDecorator overlay;

        private final CircularImageLoader mCircularImageLoader = new CircularImageLoader();
        /**
         * Builds section labels such as "March 2025" in the default locale. SimpleDateFormat is
         * not thread-safe, but it is used only from setData on the main thread.
         */
        private final SimpleDateFormat SECTION_DATE_FORMAT = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        private final ContactImagesManager mContactImagesManager = ContactImagesManager.INSTANCE;
        /**
         * The full, unfiltered rows. Position, count and view-type lookups go through
         * mItemsFilter, which reads this list as its original.
         */
        private final ArrayList<ListItem> mItems = new ArrayList<>();
        /**
         * Filtered results come back through notifyDataSetChanged. Sticky headers are rebuilt
         * because recreateHeaders drops them while a filter is active.
         */
        private final ItemsFilter<ListItem> mItemsFilter = new ItemsFilter<ListItem>() {

            @Override
            public void notifyDataSetChanged() {
                ContactsBirthdaysListFragment.this.mAdapter.recreateHeaders();
                ContactsBirthdaysListFragment.this.mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(mItemsFilter.getCount() == 0 ? View.VISIBLE : View.GONE);
                mFastScroller.setVisibility(mItemsFilter.isFiltered() ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean isItemPassesFiltering(ListItem item, CharSequence sequence) {
                // An empty query keeps every row, including the toolbar row, which restores the
                // unfiltered list.
                if (TextUtils.isEmpty(sequence)) {
                    return true;
                }

                // With any query, the toolbar row is filtered out so only contacts can match.
                if (item.itemType != ItemType.CONTACT) {
                    return false;
                }

                // Only the query is lower-cased here; how the name is compared is up to
                // StringUtils.matchesFilter.
                String filterString = sequence.toString().toLowerCase(Locale.getDefault());

                String fullName = NamesHelper.getFullName(item.data);

                return StringUtils.matchesFilter(fullName, filterString);
            }

            @Override
            public ArrayList<ListItem> getOriginalList() {
                return FriendAdapter.this.mItems;
            }
        };

        public FriendAdapter() {
            // Stable ids are turned on, and getItemId returns the row's position in the filtered
            // list.
            setHasStableIds(true);
        }

        /**
         * Replaces all rows. A null or empty list leaves mItems empty, so no toolbar row is added
         * and the empty view shows.
         */
        public void setData(ArrayList<BirthdayObject> list) {
            mItems.clear();

            if (!CollectionUtils.isEmpty(list)) {
                int month = Integer.MIN_VALUE;
                int year = Integer.MIN_VALUE;
                String header = null;

                // The clone starts with the same time zone and calendar settings as today, and is
                // reused for each birthday.
                Calendar todayCalendar = Calendar.getInstance();
                Calendar contactBirthdayCalendar = (Calendar) todayCalendar.clone();

                // The hour, minute, second and millisecond fields are set to 0 on both calendars,
                // so before() compares calendar days only. A birthday that falls today is not
                // "before" today and stays in this year.
                DateUtils.INSTANCE.setCalendarFields(todayCalendar, 0, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND, Calendar.HOUR_OF_DAY);

                int index = 0;
                for (BirthdayObject item : list) {
                    // The toolbar row is added only when there is at least one birthday, and
                    // always sits at position 0.
                    if (index == 0) {
                        mItems.add(new ListItem(ItemType.TOOLBAR, "", null));
                    }

                    contactBirthdayCalendar.setTimeInMillis(item.getBirthday());
                    DateUtils.INSTANCE.setCalendarFields(contactBirthdayCalendar, 0, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND, Calendar.HOUR_OF_DAY);

                    // Moves the birthday into this year, or into next year if it has already
                    // passed. Example: today is 15 March 2024 and the birthday is 10 January 1990.
                    // It becomes 10 January 2024, which is before today, so it moves to 10 January
                    // 2025 and falls under "January 2025".
                    contactBirthdayCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR));
                    if (contactBirthdayCalendar.before(todayCalendar)) {
                        contactBirthdayCalendar.add(Calendar.YEAR, 1);
                    }

                    int currentMonth = contactBirthdayCalendar.get(Calendar.MONTH);
                    int currentYear = contactBirthdayCalendar.get(Calendar.YEAR);

                    // A header string is made only when the month or year changes from the
                    // previous row. Because the input is sorted by days until the birthday, all
                    // rows of one month are next to each other.
                    if (header == null || currentMonth != month || currentYear != year) {
                        header = SECTION_DATE_FORMAT.format(new Date(contactBirthdayCalendar.getTimeInMillis()));

                        month = currentMonth;
                        year = currentYear;
                    }

                    // Every contact row stores its own section label, which the sticky headers and
                    // the fast-scroller bubble read later.
                    mItems.add(new ListItem(ItemType.CONTACT, header, item));

                    index++;
                }
            }

            // Headers must be rebuilt before notifyDataSetChanged so the new decoration reads the
            // new rows.
            recreateHeaders();
            notifyDataSetChanged();
            // getItemCount goes through the filter, so the empty view also shows when every row is
            // filtered out.
            mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // The count is that of the filtered view, not of mItems.
            return mItemsFilter.getCount();
        }

        public void filter(String query) {
            Filter filter = mItemsFilter.getFilter();
            filter.filter(query);
        }

        @Override
        public String getTextToShowInBubble(int pos) {
            // The bubble shows the section label of the row at that position, for example "January
            // 2025". The toolbar row gives "".
            ListItem item = getItem(pos);
            return item.header;
        }

        private ListItem getItem(int position) {
            return mItemsFilter.getItem(position);
        }

        /**
         * Removes the previous sticky-header decoration on every call. A new one is added only
         * when the list is unfiltered and has rows.
         */
        private void recreateHeaders() {
            //remove previous decoration
            if (overlay != null) {
                ContactsBirthdaysListFragment.this.mRecyclerView.removeItemDecoration(overlay);
            }

            // Filtered or empty lists get no sticky headers at all.
            if (mItemsFilter.isFiltered() || CollectionUtils.isEmpty(mItems)) {
                return;
            }

            // Built fresh on each call, so it always reads the current filtered rows through
            // getItem.
            overlay = new StickyHeaderDecoratorBuilder()
                    .adapter(this)
                    .recyclerView(ContactsBirthdaysListFragment.this.mRecyclerView)
                    .headerAdapter(new StickyHeaderAdapter() {
                        @Override
                        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup ViewGroup) {
                            View inflatedView = mInflater.inflate(R.layout.recyclerview_full_width_header, ViewGroup, false);
                            return new HeaderViewHolder(inflatedView, (TextView) inflatedView.findViewById(R.id.header_text));
                        }

                        @Override
                        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                            // Header binding can run after the fragment is detached, so nothing is
                            // drawn in that case.
                            if (!isAdded() || ActivityUtils.isFinishingOrDestroyed(getActivity())) {
                                return;
                            }

                            String title = getItem(position).header;
                            // An empty title hides the header text view.
                            ViewUtils.setTextAndVisibility(((HeaderViewHolder) holder).headerTextView, title, View.GONE);
                        }

                        // Sticky-header ids come from the hash of the whole header text, taken as
                        // unsigned and shifted past the ItemType range so they never meet a
                        // non-contact id. An empty header gets 2.
                        @Override
                        public long getHeaderId(int position) {
                            // The toolbar row at position 0 gets its ordinal, 1, as its own header
                            // id. A non-contact row at any later position takes the id of the row
                            // above it, so it joins that section.
                            ListItem item = getItem(position);

                            long result;
                            if (item.itemType != ItemType.CONTACT) {
                                // Recursion walks back up the list until it reaches a contact row
                                // or position 0.
                                result = position == 0 ? item.itemType.ordinal() : getHeaderId(position - 1);
                            } else {
                                String name = item.header;
                                result = TextUtils.isEmpty(name) ? ItemType.values().length : (name.hashCode() & 0xFFFFFFFFL) + ItemType.values().length + 1;
                            }

                            return result;
                        }
                    }, false).build();

            ContactsBirthdaysListFragment.this.mRecyclerView.addItemDecoration(overlay);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the ordinal of the row's ItemType at that filtered position.
            return mItemsFilter.getItem(position).itemType.ordinal();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Maps the view type back to its ItemType. An unknown type fails fast here instead of
            // producing the wrong holder.
            ItemType itemType = ItemType.fromOrdinal(viewType);
            if (itemType == null) {
                throw new IllegalStateException("Unknown list item type");
            }

            switch (itemType) {
                case TOOLBAR: {
                    final View rootView = mInflater.inflate(R.layout.fragment_contacts_birthdays__toolbar_listview_item, parent, false);
                    final ToolbarViewHolder toolbarViewHolder = new ToolbarViewHolder(rootView);
                    // A tap anywhere in the switch container flips the switch and saves the new
                    // state right away. The switch's checked state and the stored setting are then
                    // kept in sync only through this listener and through binding.
                    rootView.findViewById(R.id.fragment_contacts_birthdays__toolbar_listview_item__switchContainer).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toolbarViewHolder.switchView.toggle();
                            AppSettings.INSTANCE.setBirthdaysRemindersFeatureEnabled(toolbarViewHolder.switchView.isChecked());
                        }
                    });
                    // The row's toolbar is prepared the same way as the fixed filter toolbar in
                    // onCreateView.
                    toolbarViewHolder.textView.setText(R.string.activity_main__action_bar_title__birthdays);
                    ((ContactsFragment) getParentFragment()).onPrepareToolbarFilterMenuItem(toolbarViewHolder.filterToolbar, MainActivityScreen.BIRTHDAYS);
                    viewHolder = toolbarViewHolder;
                    break;
                }

                case CONTACT: {
                    final View rootView = mInflater.inflate(R.layout.fragment_contacts_birthdays__listview_item, parent, false);
                    final BirthdayViewHolder birthdayViewHolder = new BirthdayViewHolder(rootView);
                    viewHolder = birthdayViewHolder;
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentActivity activity = getActivity();
                            if (!isAdded() || ActivityUtils.isFinishingOrDestroyed(activity)) {
                                return;
                            }

                            try {
                                // Without an internet connection a dialog is shown and no activity
                                // is started.
                                if (!PhoneUtil.isInternetOn(activity)) {
                                    new Dialogs.NoInternetConnectionDialogFragment().show(activity, Dialogs.NoInternetConnectionDialogFragment.dialogTag);
                                } else {
                                    // getAdapterPosition finds the row's current position in the
                                    // filtered list, so a holder reused after filtering opens the
                                    // right friend.
                                    BirthdayObject birthdayObject = mItemsFilter.getItem(birthdayViewHolder.getAdapterPosition()).data;
                                    Intent intent = new Intent(activity, GreetingCardChooserActivity.class);
                                    GreetingCardChooserActivity.Companion.putFriendExtra(intent, birthdayObject);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                // Any failure while opening the card chooser is logged and
                                // reported to the user with a general error toast instead of
                                // crashing.
                                ErrorLogger.log(e);
                                Toast.makeText(App.INSTANCE, App.INSTANCE.getString(R.string.global_error_toast_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown list item type");
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The row type is read again from the filtered item, so the holder passed in matches
            // the cast below.
            ItemType itemType = ItemType.fromOrdinal(getItemViewType(position));
            switch (itemType) {
                case TOOLBAR: {
                    final ToolbarViewHolder toolbarHolder = (ToolbarViewHolder) holder;
                    // Recycled toolbar holders are set again from the stored setting each time
                    // they are bound.
                    toolbarHolder.switchView.setChecked(AppSettings.INSTANCE.isBirthdaysRemindersFeatureEnabled());
                    toolbarHolder.switchView.jumpDrawablesToCurrentState();
                    break;
                }
                case CONTACT: {
                    final BirthdayViewHolder birthdayHolder = (BirthdayViewHolder) holder;
                    BirthdayObject birthdayObject = mItemsFilter.getItem(position).data;

                    // getBirthday() is an epoch-millisecond value. Both the day of month and the
                    // weekday are shown in the default time zone.
                    Date birthday = new Date(birthdayObject.getBirthday());
                    String fullName = StringHelper.join(' ', birthdayObject.getFirstName(), birthdayObject.getLastName());

                    birthdayHolder.nameTextView.setText(fullName);
                    // Date.getDate() gives the day of the month, for example 10 for 10 January.
                    birthdayHolder.dayOfMonthTextView.setText(String.format(Locale.getDefault(), "%d", birthday.getDate()));

                    // Holders are recycled, so the "not today" colours are applied first and
                    // overridden below only for today's birthdays. Without this reset a reused row
                    // would keep the highlight colour.
                    birthdayHolder.statusTextView.setTextColor(STATUS_TEXT_COLOR_BIRTHDAY_NOT_TODAY);
                    birthdayHolder.nameTextView.setTextColor(TEXT_COLOR_BIRTHDAY_NOT_TODAY);
                    birthdayHolder.dayOfWeekTextView.setTextColor(DAY_OF_WEEK_TEXT_COLOR_BIRTHDAY_NOT_TODAY);
                    birthdayHolder.dayOfMonthTextView.setTextColor(TEXT_COLOR_BIRTHDAY_NOT_TODAY);

                    //check if its birthday today
                    if (BirthdateHelper.areDatesOfSameMonthAndDayInMonth(birthday, mCurrentDate)) {
                        birthdayHolder.dayOfWeekTextView.setText(DateFormat.format(DAY_OF_WEEK_FORMAT, mCurrentDate));

                        // For a birthday today the age is counted up to the current date and shown
                        // in the "today" status text.
                        int age = BirthdateHelper.calculateAgeInYears(mCurrentDate, birthday);

                        //an age of -1 shows the status text without the age
                        String statusTextFormat;

                        if (age == -1) {
                            statusTextFormat = getString(R.string.fragment_birthdays_friend_chooser__status_birthdate_today_no_age);
                        } else {
                            statusTextFormat = getString(R.string.fragment_birthdays_friend_chooser__status_birthdate_today, age);
                        }

                        birthdayHolder.statusTextView.setText(statusTextFormat);

                        birthdayHolder.statusTextView.setTextColor(TEXT_COLOR_BIRTHDAY_TODAY);
                        birthdayHolder.nameTextView.setTextColor(TEXT_COLOR_BIRTHDAY_TODAY);
                        birthdayHolder.dayOfWeekTextView.setTextColor(TEXT_COLOR_BIRTHDAY_TODAY);
                        birthdayHolder.dayOfMonthTextView.setTextColor(TEXT_COLOR_BIRTHDAY_TODAY);

                        // Bold marks today's birthday rows. The else branch sets the typeface back
                        // to normal for reused holders.
                        birthdayHolder.nameTextView.setTypeface(null, Typeface.BOLD);
                    } else { //not its birthday today
                        birthdayHolder.nameTextView.setTypeface(null, Typeface.NORMAL);

                        // The next occurrence is written into the shared scratch date. The
                        // weekday, the age and the day count below are all taken from it.
                        BirthdateHelper.calculateNextBirthDate(mNextBirthDate, birthday, mCurrentDate);

                        long numOfYears = BirthdateHelper.calculateAgeInYears(mNextBirthDate, birthday);
                        // Example: today is 15 March and the birthday is 18 March, so numOfDays is
                        // 3 and the "in X days" text is used. With 16 March, numOfDays is 1 and
                        // the "tomorrow" text is used.
                        long numOfDays = BirthdateHelper.getDaysDifference(mCurrentDate, mNextBirthDate);
                        boolean isTomorrow = numOfDays == 1;

                        birthdayHolder.dayOfWeekTextView.setText(DateFormat.format(DAY_OF_WEEK_FORMAT, mNextBirthDate));

                        // getString needs the fragment to be attached, so the status text is only
                        // set while it is added and the activity is alive.
                        if (isAdded() && !ActivityUtils.isFinishingOrDestroyed(getActivity())) {

                            //an age of -1 shows the status text without the age
                            if (isTomorrow) {
                                if (numOfYears == -1) {
                                    birthdayHolder.statusTextView.setText(R.string.fragment_birthdays_friend_chooser__status_birthdate_tomorrow_no_age);
                                } else {
                                    birthdayHolder.statusTextView.setText(getString(R.string.fragment_birthdays_friend_chooser__status_birthdate_tomorrow, numOfYears));
                                }
                            } else {
                                if (numOfYears == -1) {
                                    birthdayHolder.statusTextView.setText(getString(R.string.fragment_birthdays_friend_chooser__status_birthdate_in_x_days_no_age, numOfDays));
                                } else {
                                    birthdayHolder.statusTextView.setText(getString(R.string.fragment_birthdays_friend_chooser__status_birthdate_in_x_days, numOfYears, numOfDays));
                                }
                            }
                        }
                    }

                    // The photo load uses the shared thread pool and is sized to the resource
                    // dimension read in onCreateView. fullName is passed along for the initials.
                    String contactKey = birthdayObject.getContactKey();
                    // The photo is loaded only for birthdays tied to a contact key. Without one the
                    // loader still drops the recycled holder's last photo and shows the initials.
                    mCircularImageLoader.load(mContactImagesManager, mAsyncTaskThreadPool, "", contactKey, null, fullName, CONTACT_PHOTO_IMAGE_SIZE, birthdayHolder);
                    break;
                }
            }
        }
    }
    //endregion
}
