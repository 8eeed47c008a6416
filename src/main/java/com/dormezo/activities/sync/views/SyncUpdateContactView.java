/*
 * A progress panel for one contact during a sync. It shows the contact's name, a progress text and
 * bar, an "updated" label and one icon per kind of updated field. init inflates the layout, maps
 * each field type to an icon, and then hides the icons, the name and the label. Callers reveal
 * them with showContactNameView, showUpdatedText and updateContactUpdatesIconsViews; the last one
 * always starts from all icons hidden. In the layout editor only inflation runs, so the other
 * methods depend on the views bound at runtime.
 */
package com.dormezo.activities.sync.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormezo.sync.sync_model.SyncField;
import com.dormezo.sync.sync_model.SyncFieldType;

import java.util.HashMap;
import java.util.List;

import me.sync.callerid.R;

/**
 * Displays the current synced contact updates<br>
 * * Each view has a photo and a progress bar showing the contact sync progress<br>
 * * The view also has several icons that are shown if the contact's correlated update has occured
 */
public class SyncUpdateContactView extends LinearLayout {

    /**
     * Static, so the format string is loaded once and shared by all instances. It is filled by the
     * first init that is not in edit mode.
     */
    private static String PROGRESS_TEXT_FORMAT;


    /**
     * Several field types can share one icon: COMPANY and JOB_TITLE both map to the job icon.
     */
    private HashMap<SyncFieldType, ImageView> mIconImageViews = new HashMap<SyncFieldType, ImageView>();

    private TextView mContactFullNameText;
    private ImageView mPhotoUpdateImageView;
    private TextView mSyncProgressText;
    private ProgressBar mSyncProgressBar;

    private ImageView mAddressUpdateImageView;
    private ImageView mBirthdayUpdateImageView;
    private ImageView mJobUpdateImageView;
    private ImageView mEmailUpdateImageView;
    private ImageView mWebsiteUpdateImageView;
    private ImageView mPhoneUpdateImageView;

    private TextView mSyncUpdatedTextView;


    public SyncUpdateContactView(Context context) {
        this(context, null);
    }

    public SyncUpdateContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // Inflated with attachToRoot false and then added by hand, so the layout's root becomes a
        // child of this LinearLayout.
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_sync__updating_contact, this, false);
        addView(rootView);

        // The editor preview skips the string lookup and the view binding.
        if (!isInEditMode()) {

            if (PROGRESS_TEXT_FORMAT == null) {
                PROGRESS_TEXT_FORMAT = getContext().getResources().getString(R.string.fragment_sync__progress_format);
            }

            mContactFullNameText = (TextView) findViewById(R.id.sync_updating_contact_fullname_text);
            mSyncProgressText = (TextView) findViewById(R.id.sync_progress_text);
            mSyncProgressBar = (ProgressBar) findViewById(R.id.sync_progressBar);
            mPhotoUpdateImageView = (ImageView) findViewById(R.id.photoUpdateImageView);

            mAddressUpdateImageView = (ImageView) findViewById(R.id.addressUpdateImageView);
            mBirthdayUpdateImageView = (ImageView) findViewById(R.id.birthdayUpdateImageView);
            mEmailUpdateImageView = (ImageView) findViewById(R.id.emailUpdateImageView);
            mJobUpdateImageView = (ImageView) findViewById(R.id.jobUpdateImageView);
            mWebsiteUpdateImageView= (ImageView) findViewById(R.id.websiteUpdateImageView);
            mPhoneUpdateImageView = (ImageView) findViewById(R.id.phoneUpdateImageView);
            mSyncUpdatedTextView = (TextView) findViewById(R.id.fragment_sync_updating_contact__updatesTextView);

            mIconImageViews.put(SyncFieldType.ADDRESS, mAddressUpdateImageView);
            mIconImageViews.put(SyncFieldType.BIRTHDATE, mBirthdayUpdateImageView);
            mIconImageViews.put(SyncFieldType.COMPANY, mJobUpdateImageView);
            mIconImageViews.put(SyncFieldType.JOB_TITLE, mJobUpdateImageView);

            mIconImageViews.put(SyncFieldType.EMAIL, mEmailUpdateImageView);
            mIconImageViews.put(SyncFieldType.PHOTO, mPhotoUpdateImageView);
            mIconImageViews.put(SyncFieldType.WEBSITE, mWebsiteUpdateImageView);
            mIconImageViews.put(SyncFieldType.PHONE, mPhoneUpdateImageView);

            // Icons start hidden, so only fields passed to updateContactUpdatesIconsViews appear.
            hideIconViews();
            //keep the contact name and the updates text hidden until they are shown explicitly
            mContactFullNameText.setVisibility(View.INVISIBLE);
            mSyncUpdatedTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void setContactName(String contactFullName) {
        mContactFullNameText.setText(contactFullName);
    }

    /**
     * Hides all icons first, so the visible icons match only the latest list, and a null list
     * leaves them all hidden. Field types with no entry in the map are skipped. For example, a
     * list holding COMPANY and JOB_TITLE shows the single job icon.
     */
    public void updateContactUpdatesIconsViews(List<SyncField> updatedFields) {
        hideIconViews();
        if (updatedFields != null) {
            for (SyncField updatedField : updatedFields) {
                View iconImageView = mIconImageViews.get(updatedField.getType());
                if (iconImageView != null) {
                    iconImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Uses GONE, so hidden icons take no space, while the name and the label are hidden with
     * INVISIBLE and keep theirs.
     */
    private void hideIconViews() {
        mAddressUpdateImageView.setVisibility(View.GONE);
        mBirthdayUpdateImageView.setVisibility(View.GONE);
        mJobUpdateImageView.setVisibility(View.GONE);
        mEmailUpdateImageView.setVisibility(View.GONE);
        mPhotoUpdateImageView.setVisibility(View.GONE);
        mWebsiteUpdateImageView.setVisibility(View.GONE);
        mPhoneUpdateImageView.setVisibility(View.GONE);
    }

    /**
     * The format receives the current count and then the max. The bar's max is set before its
     * progress, so a progress above the old max is not clamped to that max. For example,
     * setProgress(30, 50) after a max of 20 shows 30 of 50.
     */
    public void setProgress(int currentProgress, int max) {
        final String text = String.format(PROGRESS_TEXT_FORMAT, currentProgress, max);
        mSyncProgressText.setText(text);
        mSyncProgressBar.setMax(max);
        mSyncProgressBar.setProgress(currentProgress);
    }

    public void showContactNameView() {
        mContactFullNameText.setVisibility(View.VISIBLE);
    }

    public void showUpdatedText() {
        mSyncUpdatedTextView.setVisibility(View.VISIBLE);
    }
}
