/*
 * Binds the manual-matching rows: each row gets the contact's name, one small icon per active
 * network except MECARD, and a circular photo loaded on this adapter's own thread pool. The
 * constructor registers a sticky-header decoration that groups rows by the uppercased first letter
 * of the display name, and the same letter is used as the fast-scroller bubble text. The item list
 * is held by reference, and positions serve as item ids. The owner calls cancelAllTasks to stop
 * pending image loads.
 */
package com.dormezo.activities.sync.fragment.fragment_manual_matching;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.overlay.StickyHeaderAdapter;
import app.overlay.StickyHeaderDecoratorBuilder;
import app.overlay.StickyHeaderDecorator;
import com.dormezo.activities.sync.list_adapters.ContactExtraData;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sync.utils.SocialNetworksUtils;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.syncmeapp.App;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool;
import com.dormezo.tools.ui.customViews.RecyclerViewFastScroller;
import com.dormezo.tools.ui.customViews.pinned_header_listview.HeaderViewHolder;
import com.dormezo.ui.CircularContactView;
import com.dormezo.utils.images.CircularImageLoader;
import com.dormezo.utils.images.ContactImagesManager;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import me.sync.callerid.R;

class ManualMatchingFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {
    private final CircularImageLoader mCircularImageLoader = new CircularImageLoader();
    private final ContactImagesManager mContactImagesManager = ContactImagesManager.INSTANCE;
    /**
     * Every photo load from this adapter runs on this pool, and cancelAllTasks cancels all of them
     * together.
     */
    private final AsyncTaskThreadPool mImageLoadingAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 3, 10);

    /**
     * The photo size is read in pixels once, from a dimension resource, in the constructor.
     */
    private final int CONTACT_PHOTO_IMAGE_SIZE;
    private LayoutInflater mInflater;
    private List<ContactExtraData> mItems;
    private StickyHeaderDecorator overlay;
    private final OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ContactExtraData contactExtraData);
    }

    public ManualMatchingFragmentAdapter(Context context, RecyclerView recyclerView, List<ContactExtraData> items, OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        // Ids are stable only in that getItemId returns the position, so they hold while the list
        // is unchanged.
        setHasStableIds(true);

        CONTACT_PHOTO_IMAGE_SIZE = context.getResources().getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size);
        mItems = items;
        mInflater = LayoutInflater.from(App.instance);

        // The decoration is built around this adapter and the header callbacks below, then added
        // to the RecyclerView at the end of the constructor.
        overlay = new StickyHeaderDecoratorBuilder()
                .adapter(this)
                .recyclerView(recyclerView)
                .headerAdapter(new StickyHeaderAdapter() {
                    @Override
                    public HeaderViewHolder onCreateViewHolder(ViewGroup parent) {
                        View view = mInflater.inflate(R.layout.recyclerview_side_header, parent, false);
                        return new HeaderViewHolder(view, (TextView) view.findViewById(R.id.header_text));
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int headerPosition) {
                        // The header text comes from the row at headerPosition, so it matches that
                        // row's first letter.
                        ContactExtraData adapterPositionModel = getItem(headerPosition);
                        final String header = getHeader(adapterPositionModel);
                        ((HeaderViewHolder) holder).headerTextView.setText(header);
                    }

                    @Override
                    public long getHeaderId(int pos) {
                        ContactExtraData adapterPositionModel = getItem(pos);
                        final String header = getHeader(adapterPositionModel);
                        // An empty header gets id 0, and otherwise the id is the letter's char
                        // code plus one, so "A" (65) gives 66. The plus one keeps every letter id
                        // apart from the empty-name id 0. Rows sharing a first letter share an id,
                        // so each run of the sorted list gets one header.
                        return TextUtils.isEmpty(header) ? 0 : header.charAt(0) + 1;
                    }
                }, true)
                .build();
        recyclerView.addItemDecoration(overlay);
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // The bubble shows the same letter as the sticky header for that row.
        return getHeader(getItem(pos));
    }

    private String getHeader(ContactExtraData adapterPositionModel) {
        final String header;
        Locale locale = Locale.getDefault();
        String displayName = adapterPositionModel.getContactEntity().getContact().getDisplayName();
        // TextUtils.isEmpty treats null and "" alike, so both give an empty header.
        if (TextUtils.isEmpty(displayName)) {
            header = "";
        } else {
            // Only the first character is kept and then uppercased in the default locale, so
            // "emma" gives "E".
            header = displayName.substring(0, 1).toUpperCase(locale);
        }
        return header;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeId) {
        View mainView = mInflater.inflate(R.layout.fragment_manual_matching__listview_item, parent, false);

        final ContactsAdapterViewHolder holder = new ContactsAdapterViewHolder(mainView);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at click time, so the listener gets the
                // item the row shows now rather than the one it was created for.
                final ContactExtraData item = getItem(holder.getAdapterPosition());
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(item);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final ContactsAdapterViewHolder viewHolder = (ContactsAdapterViewHolder) holder;
        final ContactExtraData item = getItem(pos);
        updateHolderData(viewHolder, item);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(mItems);
    }

    ContactExtraData getItem(int position) {
        return mItems.get(position);
    }

    private void updateHolderData(ContactsAdapterViewHolder holder, ContactExtraData adapterPositionModel) {
        final String displayName = adapterPositionModel.getContactEntity().getContact().getDisplayName();
        holder.friendNameTextView.setText(displayName);

        final Collection<SocialNetwork> notMatchedSocialNetworks = adapterPositionModel.getActiveNetworksCollection();
        // With no active networks, the icon row is cleared and the photo loader gets no thumbnail
        // URL, only the display name.
        if (CollectionUtils.isEmpty(notMatchedSocialNetworks)) {
            holder.networkIconsLayout.removeAllViews();
            mCircularImageLoader.load(mContactImagesManager, mImageLoadingAsyncTaskThreadPool, "", "", null, displayName, CONTACT_PHOTO_IMAGE_SIZE, holder);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Recycled holders still carry icons from their previous row, so the layout is cleared
            // before new icons are added.
            holder.networkIconsLayout.removeAllViews();
            for (SocialNetwork socialNetwork : notMatchedSocialNetworks) {
                // MECARD networks get no icon, but they remain in the collection used to pick the
                // primary network below.
                if (socialNetwork.getType() == SocialNetworkType.MECARD) {
                    continue;
                }

                // A new ImageView is created for every network on every bind, sharing one set of
                // wrap-content layout params.
                ImageView iconImageView = new ImageView(App.instance.getApplicationContext());
                iconImageView.setLayoutParams(layoutParams);
                iconImageView.setImageResource(socialNetwork.getType().socialNetworkResources.getSmallMatchIconResId());
                holder.networkIconsLayout.addView(iconImageView);
            }

            // The thumbnail URL comes from the primary network when one is found and is null
            // otherwise.
            SocialNetwork socialNetworkWithThumbnailPicture = SocialNetworksUtils.findPrimaryNetwork(notMatchedSocialNetworks);
            String thumbnailPictureUrl = socialNetworkWithThumbnailPicture == null ? null : socialNetworkWithThumbnailPicture.getThumbnail();
            mCircularImageLoader.load(mContactImagesManager, mImageLoadingAsyncTaskThreadPool, "", null, thumbnailPictureUrl, displayName, CONTACT_PHOTO_IMAGE_SIZE, holder);
        }
    }

    public void cancelAllTasks() {
        // Cancels every load queued on or running in the image pool, used when the owning fragment
        // is destroyed.
        mImageLoadingAsyncTaskThreadPool.cancelAll(true);
    }

    /**
     * Passes the circular photo view to CircularViewHolder so the image loader can draw into it.
     */
    protected class ContactsAdapterViewHolder extends CircularImageLoader.CircularViewHolder {
        public TextView headerView;
        public View dividerView;
        public TextView friendNameTextView;
        public LinearLayout networkIconsLayout;

        public ContactsAdapterViewHolder(View itemView) {
            super(itemView, (CircularContactView) itemView.findViewById(R.id.fragment_manual_matching__listview_item__friendPhotoImageView));

            headerView = (TextView) itemView.findViewById(R.id.header_text);
            dividerView = itemView.findViewById(R.id.list_divider);
            friendNameTextView = (TextView) itemView.findViewById(R.id.fragment_manual_matching__listview_item__friendNameTextView);
            networkIconsLayout = (LinearLayout) itemView.findViewById(R.id.fragment_manual_matching__listview_item_network_icons_layout);
        }
    }
}
