/*
 * A list row for one social network profile suggested as a match for a device contact, showing the
 * profile's name, network icon, photo and a check mark. A tap on the row wrapper goes to the group
 * controller given through setGroupController, which decides the checked state. A tap on the photo
 * opens the profile. The photo comes from the image cache when present. Otherwise a placeholder,
 * coloured from contact and profile data, is shown until an asynchronous download replaces it and
 * notifies the loading listener.
 */
package com.dormezo.activities.sync.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormezo.activities.sync.fragment.ContactMatcherFragment;
import com.dormezo.activities.sync.matching.NetworkSuggestionsGroupController;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import app.contacts.util.SocialProfileOpener;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import socialprofile.SocialNetworkTypeBase;
import com.dormezo.syncmecore.ui.ViewAnimationHelper;
import com.dormezo.tools.ui.customViews.DormeZoCheckableRelativeLayout;
import com.dormezo.ui.CircularContactView;
import com.dormezo.ui.utils.DownloadImageTask;
import com.dormezo.ui.utils.DormeZoCheckableImageView;
import com.dormezo.utils.images.CircularImageLoader;
import com.dormezo.utils.images.ImageAccessHelper;

import me.sync.callerid.R;

/**
 * View for the display of a SocialNetwork (represented by an icon,and a profile image, name and check box)
 */
public class DormeZoSocialNetworkSuggestionView extends DormeZoCheckableRelativeLayout {
    /**
     * Kept so removeTasks can cancel the download; stays null when the thumbnail was found in the
     * cache.
     */
    private DownloadImageTask mDownloadImageTask;
    private final DormeZoCheckableImageView mCheckbox;
    private final CircularContactView mImage;
    private final SocialNetworkType mNetworkType;
    private final SocialNetwork mNetworkEntity;
    /**
     * Set from the cache or from a finished download; null until one of them provides an image.
     */
    private Bitmap mImageBitmap;
    /**
     * Null until the view is added to a group; row taps made before then are ignored.
     */
    private NetworkSuggestionsGroupController mGroupController;
    private final ContactMatcherFragment.INetworkFriendsImagesFinishedLoadingListener mNetworkFriendsImagesFinishedLoadingListener;

    public DormeZoSocialNetworkSuggestionView(Context context,
                                             SyncDeviceContact syncDeviceContact,
                                             SocialNetwork networkEntity,
                                             ContactMatcherFragment.INetworkFriendsImagesFinishedLoadingListener networkFriendsImagesFinishedLoadingListener) {
        super(context);

        mNetworkEntity = networkEntity;
        mNetworkFriendsImagesFinishedLoadingListener =networkFriendsImagesFinishedLoadingListener;
        mNetworkType = mNetworkEntity.getType();
        // Inflates with this view as the parent, so the findViewById calls below find the row's
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_contact_matcher__listview_item_old, this);

        TextView nameTextView = (TextView) findViewById(R.id.fragment_contact_matcher__listview_item__friendNameTextView);
        ImageView networkIconImage = (ImageView) findViewById(R.id.fragment_contact_matcher__listview_item__networkIconImage);
        mCheckbox = (DormeZoCheckableImageView) findViewById(R.id.fragment_contact_matcher__listview_item__isMatchView);
        mImage = (CircularContactView) findViewById(R.id.fragment_contact_matcher__listview_item__friendPhotoImageView);

        nameTextView.setText(mNetworkEntity.getFullName());
        networkIconImage.setImageResource(mNetworkType.socialNetworkResources.getSmallContactMatcherFragmentSideSocialNetworkResId());

        findViewById(R.id.fragment_contact_matcher__listview_item__Wrapper).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGroupController != null) {
                    mGroupController.onCheckBoxPressed(DormeZoSocialNetworkSuggestionView.this);
                }
            }
        });

        mImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                SocialNetworkTypeBase socialNetworkType = mNetworkEntity.getType().socialNetworkTypeBase;
                // Casts the context to Activity, so the row must be built with an Activity context
                // or a tap on the photo throws ClassCastException.
                SocialProfileOpener.INSTANCE.open( (Activity) getContext(), socialNetworkType, mNetworkEntity);
            }
        });

        // A cache hit skips the download entirely.
        mImageBitmap = ImageAccessHelper.INSTANCE.getBitmapFromCache(mNetworkEntity.getThumbnail());
        if (mImageBitmap != null) {
            setImageBitmap(mImageBitmap);
        } else {
            // The placeholder colour is derived from the contact's phone number and key plus the
            // profile's thumbnail and name.
            mImage.setImageResource(R.drawable.ic_identity_white,
                    CircularImageLoader.getBackgroundColorToUse(syncDeviceContact.getContactPhoneNumber(),
                            syncDeviceContact.getContactKey(),
                            mNetworkEntity.getThumbnail(),
                            mNetworkEntity.getFullName()));

            downloadImage();
        }
    }

    /**
     * Changes only the check image view and does not call the superclass.
     */
    @Override
    public void setChecked(boolean isChecked) {
        mCheckbox.setChecked(isChecked);
    }

    private void downloadImage() {
        mDownloadImageTask = new DownloadImageTask(mNetworkEntity.getThumbnail()) {
            @Override
            public void onPostExecute(Bitmap bitmap) {
                // A null bitmap leaves the placeholder in place and does not notify the loading
                // listener.
                if (bitmap != null) {
                    if (mNetworkFriendsImagesFinishedLoadingListener!=null) {
                        // Called once for each successful download of this row, before the image
                        // is shown.
                        mNetworkFriendsImagesFinishedLoadingListener.onNetworkFriendsImagesFinishedLoading();
                    }
                    mImageBitmap = bitmap;
                    setImageBitmap(bitmap);
                    ViewAnimationHelper.animateIn(mImage);
                }
            }
        };
        mDownloadImageTask.execute();
    }

    private void setImageBitmap(Bitmap bitmap) {
        mImage.setImageBitmap(bitmap);
    }

    public void removeTasks() {
        // Does nothing when no download was started, as on a cache hit.
        if (mDownloadImageTask != null) {
            mDownloadImageTask.cancel(true);
        }
    }

    public SocialNetworkType getNetworkType() {
        return mNetworkType;
    }

    /**
     * May be null while the download is pending or after it returned no bitmap.
     */
    public Bitmap getProfileImageBitmap() {
        return mImageBitmap;
    }

    public void setGroupController(NetworkSuggestionsGroupController groupController) {
        mGroupController = groupController;
    }

    public SocialNetwork getNetworkEntity() {
        return mNetworkEntity;
    }
}
