/*
 * List adapter for the conflict screen. Each row shows a contact's display name and a tick or
 * question-mark indicator, depending on whether the contact has active social networks. It also
 * shows a small icon for each network other than MECARD and a circular photo loaded in the
 * background. The adapter wraps the caller's list without copying it and builds an alphabet
 * section indexer from the names, in list order, when it is constructed. Photos load on a thread
 * pool owned by this adapter, which cancelAllTasks cancels. Search filtering matches a lowercased
 * query against display names and hides the pinned header while a query is present.
 */
package com.dormezo.activities.sync.fragment.fragment_resolve_conflicts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormezo.activities.sync.list_adapters.ContactExtraData;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sync.utils.SocialNetworkUtils;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.syncmeapp.App;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool;
import com.dormezo.syncmecore.utils.StringUtils;
import com.dormezo.tools.ui.customViews.pinned_header_listview.SearchablePinnedHeaderListViewAdapter;
import com.dormezo.tools.ui.customViews.pinned_header_listview.StringArrayAlphabetIndexer;
import com.dormezo.ui.CircularContactView;
import com.dormezo.utils.images.CircularImageLoader;
import com.dormezo.utils.images.ContactImagesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import me.sync.callerid.R;

public class ResolveConflictsFragmentAdapter extends SearchablePinnedHeaderListViewAdapter<ContactExtraData> {

    /**
     * Shared singleton image manager handed to every photo load.
     */
    private final ContactImagesManager mContactImagesManager = ContactImagesManager.INSTANCE;

    /**
     * Each adapter owns its own pool, so cancelAllTasks affects only this list's image loads.
     */
    private final AsyncTaskThreadPool mImageLoadingAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 3, 10);

    /**
     * Read once from a dimension resource in the constructor and used as the size of every photo
     * load.
     */
    private final int CONTACT_PHOTO_IMAGE_SIZE;

    private final CircularImageLoader mCircularImageLoader = new CircularImageLoader();
    private final LayoutInflater mLayoutInflater;

    /**
     * The same list object the caller holds; getOriginalList casts it to ArrayList, so callers
     * must pass an ArrayList or null, and any other List type would make that cast throw.
     */
    private final List<ContactExtraData> mConflictedMatches;

    public ResolveConflictsFragmentAdapter(Context context, List<ContactExtraData> conflictedMatches) {
        mLayoutInflater = LayoutInflater.from(context);

        this.mConflictedMatches = conflictedMatches;

        CONTACT_PHOTO_IMAGE_SIZE = context.getResources().getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size);

        setPinnedHeaderBackgroundColor(App.instance.getResources().getColor(R.color.side_pinned_header_background));
        setPinnedHeaderTextColor(App.instance.getResources().getColor(R.color.side_pinned_header_text));
        // The indexer reflects the list order at this moment, and nothing in this class rebuilds
        // it, so the list must already be sorted when the adapter is created.
        updateSectionIndexer();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactsAdapterViewHolder holder;
        // Standard view recycling: a new row stores its holder in the tag, and a reused row takes
        // its holder back from the tag.
        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.fragment_solve_match__listview_item, parent, false);

            holder = new ContactsAdapterViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ContactsAdapterViewHolder) convertView.getTag();
        }

        ContactExtraData contactData = getItem(position);
        // Every field is rebound on each call, because a recycled row still carries the previous
        // contact's name, icons and photo.
        updateHolderData(holder, contactData);

        // Lets the base class set the pinned-header text and divider for this position.
        bindSectionHeader(holder.headerView, holder.dividerView, position);

        return convertView;
    }

    // update the section indexer with the names found
    private void updateSectionIndexer() {
        // A null list still gets an empty indexer, so the base class always has one; getCount
        // reports zero in this case.
        if (mConflictedMatches == null) {
            setSectionIndexer(new StringArrayAlphabetIndexer(new String[0], true));
            return;
        }

        // Word i is the name at list index i, so the sections follow list order and come out
        // alphabetical only if the list was sorted first.
        String[] sectionWords = new String[mConflictedMatches.size()];
        int i = 0;
        for (ContactExtraData contactData : mConflictedMatches) {
            sectionWords[i++] = contactData.getContactEntity().getContact().getDisplayName();
        }

        setSectionIndexer(new StringArrayAlphabetIndexer(sectionWords, true));
    }

    private void updateHolderData(ContactsAdapterViewHolder holder, ContactExtraData contactData) {
        String contactName = contactData.getContactEntity().getContact().getDisplayName();
        holder._friendNameTextView.setText(contactName);

        // Fill social network icons and contact thumbnail
        Collection<SocialNetwork> supportedNetworks = contactData.getActiveNetworksCollection();
        String defaultThumbnailUrl;
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Icons are cleared on each bind; otherwise a recycled row would keep adding icons to the
        // ones from earlier contacts.
        holder.networkIconsLayout.removeAllViews();
        // For a null or empty network collection, no thumbnail URL is passed, only the name and
        // size, and the row gets the question-mark indicator.
        if (CollectionUtils.isEmpty(supportedNetworks)) {
            //draw default image
            mCircularImageLoader.load(mContactImagesManager,
                    mImageLoadingAsyncTaskThreadPool,
                    "",
                    "",
                    null,
                    contactName,
                    CONTACT_PHOTO_IMAGE_SIZE,
                    holder);
            holder._matchIndicatorImageView.setImageResource(R.drawable.solve_matches_ic_question);

        } else {
            // Any non-empty collection gets the tick, so a contact whose only network is MECARD
            // shows the tick but no network icons.
            holder._matchIndicatorImageView.setImageResource(R.drawable.solve_matches_ic_tick);
            //fill icons
            for (SocialNetwork network : supportedNetworks) {
                if (network.getType() != SocialNetworkType.MECARD) {
                    // Every icon in the row shares this single LayoutParams object.
                    LinearLayout.LayoutParams layoutParams = iconLayoutParams;
                    ImageView imageView = new ImageView(App.instance.getApplicationContext());
                    imageView.setLayoutParams(layoutParams);
                    imageView.setImageResource(network.getType().socialNetworkResources.getSmallMatchIconResId());
                    holder.networkIconsLayout.addView(imageView);
                }
            }
            SocialNetwork defaultNetwork = SocialNetworkUtils.getDefaultNetwork(supportedNetworks);
            // Uses the thumbnail of the network SocialNetworkUtils.getDefaultNetwork returns, or
            // null if it returns none.
            defaultThumbnailUrl = defaultNetwork == null ? null : defaultNetwork.getThumbnail();

            //get thumbnail
            mCircularImageLoader.load(mContactImagesManager,
                    mImageLoadingAsyncTaskThreadPool,
                    "",
                    null,
                    defaultThumbnailUrl,
                    contactName,
                    CONTACT_PHOTO_IMAGE_SIZE,
                    holder);
        }
    }

    public void cancelAllTasks() {
        // Called from the fragment's onPause to cancel this adapter's pending image tasks.
        mImageLoadingAsyncTaskThreadPool.cancelAll(true);
    }

    @Override
    public boolean doFilter(ContactExtraData item, CharSequence constraint) {
        // Runs for each item checked, so any non-empty constraint hides the header and an empty
        // one shows it again.
        setHeaderViewVisible(TextUtils.isEmpty(constraint));

        // Lowercases the query with the device's default locale before looking for it within the
        // display name.
        String query = constraint.toString().toLowerCase(Locale.getDefault());
        return StringUtils.contains(item.getContactEntity().getContact().getDisplayName(), query);
    }

    @Override
    public ArrayList<ContactExtraData> getOriginalList() {
        // Returns the backing list itself rather than a copy.
        return (ArrayList<ContactExtraData>) mConflictedMatches;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of delegating to the base class.
        return mConflictedMatches == null ? 0 : super.getCount();
    }

    /**
     * Extends CircularViewHolder with the row's photo view, so the holder passed to
     * CircularImageLoader.load tells it which view to fill.
     */
    protected class ContactsAdapterViewHolder extends CircularImageLoader.CircularViewHolder {
        public ImageView _matchIndicatorImageView;
        public TextView _friendNameTextView;

        public LinearLayout networkIconsLayout;

        public TextView headerView;
        public View dividerView;

        public ContactsAdapterViewHolder(View rootView) {
            super(rootView, (CircularContactView) rootView.findViewById(R.id.fragment_solve_match__listview_item__friendPhotoImageView));

            _matchIndicatorImageView = (ImageView) rootView.findViewById(R.id.fragment_solve_match__listview_item__matchIndicatorImageView);
            _friendNameTextView = (TextView) rootView.findViewById(R.id.fragment_solve_match__listview_item__contactNameTextView);

            // The name color is forced to black in code, whatever the layout sets.
            _friendNameTextView.setTextColor(App.instance.getResources().getColor(android.R.color.black));

            // pinned header
            headerView = (TextView) rootView.findViewById(R.id.header_text);
            dividerView = rootView.findViewById(R.id.list_divider);

            this.networkIconsLayout = (LinearLayout) rootView.findViewById(R.id.networksContainer);
        }
    }
}
