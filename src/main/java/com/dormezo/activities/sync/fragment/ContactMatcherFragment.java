/*
 * Shows one device contact with its matched social-network profiles, lets the user change which
 * matches are active, and lets them search each network for a further match. refreshUI runs on
 * every resume and after a friend is picked. Each run replaces the
 * SuggestionsGroupControllersManager and rebuilds the three containers. The manager's listener
 * writes activation changes back into mContactExtraData and keeps mChosenNetworks, the wrong-match
 * button and the photo mosaic current. setContact or a restored bundle must supply
 * mContactExtraData before the fragment resumes, because refreshUI, the options menu and back
 * handling read it without a null check.
 */
package com.dormezo.activities.sync.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormezo.activities.custom_views.mosaic_view.MosaicView;
import com.dormezo.activities.friend_chooser.FriendChooserActivity;
import com.dormezo.activities.sync.list_adapters.ContactExtraData;
import com.dormezo.activities.sync.matching.SuggestionsGroupControllersManager;
import com.dormezo.activities.sync.views.DormeZoSocialNetworkSuggestionView;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.helpers.PhoneNumberHelper;
import app.sync.manager.SocialNetworkManagers;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.sync.sync_model.SyncContactHolder;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool;
import com.dormezo.syncmecore.concurrency.BackgroundTask;
import com.dormezo.syncmecore.utils.ActivityUtils;
import com.dormezo.syncmecore.utils.DialIntentFactory;
import com.dormezo.syncmecore.utils.StringUtils;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.syncmecore.ui.ViewAnimationHelper;
import com.dormezo.ui.BaseSyncFragment;
import com.dormezo.utils.images.ImageAccessHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import me.sync.callerid.R;

public class ContactMatcherFragment extends BaseSyncFragment implements OnBackPressListener {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String EXTRA_CONTACT_EXTRA_DATA = "EXTRA_CONTACT_EXTRA_DATA";
    private static final String EXTRA_IS_FROM_CONFLICT_FRAGMENT = "EXTRA_IS_FROM_CONFLICT_FRAGMENT";

    /**
     * Matched in onActivityResult to pick up the friend chosen in FriendChooserActivity.
     */
    private static final int REQUEST_CHOOSE_FRIEND = 1;

    private final SocialNetworkManagers mSnSupplier = SocialNetworkManagers.INSTANCE;
    /**
     * Runs the mosaic bitmap loads; everything still queued is cancelled in onDestroy.
     */
    private AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool( 1, 1, 10 );
    private ViewGroup mUserchosenSuggestionsContainer;
    private ViewGroup mProfileSuggestionsContainer;
    private ViewGroup mContactMatcherSocialNetworkItemsContainer;
    private TextView mContactMatcherWrongMatchButton;
    private TextView mContactPhoneTextView;
    private TextView mContactNameTextView;
    private MosaicView mMosaicView;
    private int mMosaicViewSize;

    private boolean mIsFromConflictFragment;
    private ContactExtraData mContactExtraData;
    private SuggestionsGroupControllersManager mSuggestionsGroupControllersManager;

    /**
     * Replaced, not merged, by the manager's listener callbacks; the mosaic task reads it when it
     * runs.
     */
    private ArrayList<SocialNetwork> mChosenNetworks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // set the fragment to have options menu.
        setHasOptionsMenu( true );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored data is used only when setContact has not already supplied it, but the conflict
        // flag is always taken from the bundle when one exists.
        if(savedInstanceState != null){
            if(mContactExtraData == null) {
                mContactExtraData = (ContactExtraData) savedInstanceState.getSerializable( EXTRA_CONTACT_EXTRA_DATA );
            }
            mIsFromConflictFragment = savedInstanceState.getBoolean( EXTRA_IS_FROM_CONFLICT_FRAGMENT );
        }

        // Used as both the width and the height requested for each thumbnail bitmap.
        mMosaicViewSize = getActivity().getResources().getDimensionPixelSize( R.dimen.fragment_contact_matcher__mosaic_view_size );

        View view = inflater.inflate( R.layout.fragment_contact_matcher,container,false );

        mProfileSuggestionsContainer = (ViewGroup) view.findViewById( R.id.contactMatcherProfileSuggestionsContainer );
        mUserchosenSuggestionsContainer = (ViewGroup) view.findViewById( R.id.contactMatcherUserChosenSuggestionsContainer );
        mContactMatcherSocialNetworkItemsContainer = (ViewGroup) view.findViewById( R.id.contactMatcherSocialNetworkItemsContainer );
        mContactMatcherWrongMatchButton = (TextView) view.findViewById( R.id.contactMatcherOptionItemTextView );
        mContactNameTextView = (TextView) view.findViewById( R.id.contactMatcherContactNameTextView );
        mContactPhoneTextView = (TextView) view.findViewById( R.id.fragment_contact_matcher__phoneNumberTextView );
        mMosaicView = (MosaicView) view.findViewById( R.id.contactMatcherContactPhotoMosaicView );
        mMosaicView.setRoundedCornersRadius( ViewUtils.dpToPx( getActivity(), 42.5f ) );

        return view;
    }

    private void refreshUI() {
        // The old manager's tasks are cancelled before it is discarded, so they do not keep
        // working for views that are about to be removed.
        if( mSuggestionsGroupControllersManager != null ) {
            mSuggestionsGroupControllersManager.cancelAllTasks();
        }
        mSuggestionsGroupControllersManager = new SuggestionsGroupControllersManager();
        // The listener is attached before any suggestion view or initial selection is registered
        // with the new manager.
        initSuggestionsManagerListener();

        SyncContactHolder contactHolder = mContactExtraData.getContactEntity();
        String chosenContactName = contactHolder.getContact().getDisplayName();
        String contactPhoneNumber = PhoneNumberHelper.formatPhoneNumber( contactHolder.getContact().getContactPhoneNumber() );


        // The formatted number can be null, so it is turned into empty text before use.
        contactPhoneNumber = StringUtils.nullToEmpty((CharSequence) contactPhoneNumber);

        // With no display name, the number moves into the name slot and the separate phone row is
        // hidden.
        if(TextUtils.isEmpty( chosenContactName )) {
            mContactNameTextView.setText( contactPhoneNumber );
            mContactPhoneTextView.setVisibility( View.GONE );
        }
        else{
            mContactPhoneTextView.setVisibility( View.VISIBLE );
            mContactNameTextView.setText( chosenContactName );
            mContactPhoneTextView.setText( contactPhoneNumber );
        }


        // Suggestion views must exist first, because createSuggestionView registers each one with
        // its group controller. setInitialActiveSuggestions then marks the active ones, and
        // initWrongProfileLayout reads the resulting chosen networks, so it runs last.
        loadOriginalProfileSuggestions();

        loadAdditionalUserChosenSuggestions();
        addSearchSocialNetworkItems( contactHolder );


        mSuggestionsGroupControllersManager.setInitialActiveSuggestions( mContactExtraData );

        initWrongProfileLayout();
    }

    private void loadAdditionalUserChosenSuggestions() {
        mUserchosenSuggestionsContainer.removeAllViews();
        for (SocialNetwork extra : mContactExtraData.getExtraChoosenNetworks()) {
            if (mSnSupplier.isSupported( extra.getType() )) {
                // Only networks with a supported type are shown. Each view is inserted at index 0,
                // so the container ends up in reverse iteration order: extras A, B, C display as
                // C, B, A.
                mUserchosenSuggestionsContainer.addView( createSuggestionView( extra ), 0 );
            }
        }

        // The whole section is hidden when no supported extra network was added.
        boolean showAdditionalSuggestionsContainer = mUserchosenSuggestionsContainer.getChildCount() > 0;
        mUserchosenSuggestionsContainer.setVisibility( showAdditionalSuggestionsContainer ? View.VISIBLE : View.GONE );
    }

    private void initSuggestionsManagerListener() {
        mSuggestionsGroupControllersManager.setSuggestionsGroupControllersManagerListener( new SuggestionsGroupControllersManager.SuggestionsGroupControllersManagerListener() {
            @Override
            public void onNetworkSelectionChanged(ArrayList<SocialNetwork> chosenNetworks) {
                mChosenNetworks = chosenNetworks;
                updateNetworksOnNetworkSelectionChange();
            }

            @Override
            public void onActiveNetworkRemoved(SocialNetwork socialNetworkData) {
                // Active-network changes are mirrored into the contact data so they are kept in
                // saved state and when going back.
                mContactExtraData.removeActiveNetworkEntity( socialNetworkData );
            }

            @Override
            public void onActiveNetworkAdded(SocialNetwork socialNetworkData) {
                mContactExtraData.addActiveNetworkEntity( socialNetworkData );
            }

            @Override
            public void onSetNetworkSelection(ArrayList<SocialNetwork> chosenNetworks) {
                mChosenNetworks = chosenNetworks;
            }
        } );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu( menu, inflater );

        SyncDeviceContact deviceContact = mContactExtraData.getContactEntity().getContact();
        final Intent openAndroidContactPageIntent = DialIntentFactory.createViewContactIntent( getActivity(),
                deviceContact.getId(), deviceContact.getContactKey(), true );
        // The contact-info action appears only when an intent to view the contact could be built.
        if (openAndroidContactPageIntent != null) {
            MenuItem menuItem = menu.add( R.string.activity_sync__action_item_contact_info );
            menuItem.setIcon( R.drawable.ic_action_contact_info );
            menuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

            // The activity is captured when the menu is built and checked again at click time,
            // since it may be finishing by then.
            final Activity activity = getActivity();
            ViewUtils.setActionClickListener( menuItem, new Runnable() {
                @Override
                public void run() {
                    if( !ActivityUtils.isActivityDestroyedOrFinishing( activity  )) {
                        activity.startActivity( openAndroidContactPageIntent );
                    }
                }
            } );
        }
    }

    private void updateNetworksOnNetworkSelectionChange() {
        boolean areThereExtraOptions = !CollectionUtils.isEmpty( mChosenNetworks );
        // Shown only while at least one network is chosen; null and empty lists both hide it.
        mContactMatcherWrongMatchButton.setVisibility( !areThereExtraOptions ? View.GONE : View.VISIBLE );

        updateMosaicView();
    }

    protected void updateMosaicView() {
        // Any earlier mosaic load is cancelled before a new one is started for the current
        // selection.
        if(mMosaicViewUpdateTask != null) {
            mMosaicViewUpdateTask.cancel( true );
        }

        // Stops at the first chosen network with a non-empty thumbnail. If there is none, the
        // mosaic is cleared and animated only when it currently shows content, so an already empty
        // mosaic is left untouched.
        boolean atleastOneChosenNetworkWithThumbnail = false;
        if(!CollectionUtils.isEmpty( mChosenNetworks )) {
            for(SocialNetwork chosenNetwork : mChosenNetworks) {
                if (!TextUtils.isEmpty( chosenNetwork.getThumbnail() )) {
                    atleastOneChosenNetworkWithThumbnail = true;
                    break;
                }
            }
        }

        if(!atleastOneChosenNetworkWithThumbnail) {
            if( mMosaicView.getHasAtLeastOneCellContent() ) {
                mMosaicView.setImages( null );
                ViewAnimationHelper.animateVisibility( mMosaicView );
            }
        }
        else {
            mMosaicViewUpdateTask = new BackgroundTask<Void, Void, Void>() {
                // Filled on the background thread and handed to the mosaic in onPostExecute.
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                @Override
                public Void doInBackground(Void... voids) {
                    for(SocialNetwork chosenNetwork : mChosenNetworks) {
                        Bitmap bitmap = ImageAccessHelper.INSTANCE.getBitmap( chosenNetwork.getThumbnail(), mMosaicViewSize, mMosaicViewSize, true, true, true, true );
                        // Null or recycled bitmaps are skipped, so the mosaic can get fewer images
                        // than there are chosen networks: three chosen, one unloadable, gives two
                        // images.
                        if(bitmap != null && !bitmap.isRecycled()) {
                            bitmaps.add( bitmap );
                        }
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute( aVoid );

                    mMosaicView.setImages( bitmaps );
                    ViewAnimationHelper.animateVisibility( mMosaicView );
                }
            };
            mAsyncTaskThreadPool.execute( mMosaicViewUpdateTask );
        }
    }
    /**
     * Holds the most recently scheduled mosaic load so the next update can cancel it.
     */
    private BackgroundTask<Void , Void, Void> mMosaicViewUpdateTask;

    private void initWrongProfileLayout() {
        mContactMatcherWrongMatchButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the manager to drop all active suggestions.
                mSuggestionsGroupControllersManager.removeAllActiveItems();
            }
        } );

        // Initial visibility comes from the manager's selection after the initial activation.
        // Later changes go through updateNetworksOnNetworkSelectionChange.
        boolean areThereExtraOptions = !CollectionUtils.isEmpty( mSuggestionsGroupControllersManager.getChosenNetworks() );
        mContactMatcherWrongMatchButton.setVisibility( areThereExtraOptions ? View.VISIBLE : View.GONE );

        mContactMatcherWrongMatchButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.match_info_ic_wrong_profile, 0,0,0 );
        // Wording depends on whether the screen was opened from the conflict flow.
        int textResId = mIsFromConflictFragment ?
                R.string.fragment_contact_matcher__no_match :
                R.string.fragment_contact_matcher__wrong_match;

        mContactMatcherWrongMatchButton.setText( textResId );
    }

    private void addSearchSocialNetworkItems(SyncContactHolder contactHolder) {
        mContactMatcherSocialNetworkItemsContainer.removeAllViews();

        // One search row is built for each manager entry, using that value's network type.
        for(SocialNetwork network : mSnSupplier.getManagers().values()) {
            View view = createSearchNetworkItem( contactHolder, network.getType() );
            mContactMatcherSocialNetworkItemsContainer.addView( view );
        }
    }

    private void loadOriginalProfileSuggestions() {
        mProfileSuggestionsContainer.removeAllViews();
        // The copy is sorted by the type string so the order is stable between refreshes; MECARD
        // entries are then left out.
        Set<SocialNetwork> copy = mContactExtraData.getOriginalMatchedNetworksCopy();

        List<SocialNetwork> matchedNetworks = new ArrayList<>( copy );
        Collections.sort( matchedNetworks, new Comparator<SocialNetwork>() {
            @Override
            public int compare(SocialNetwork o1, SocialNetwork o2) {
                return o1.getType().getSocialNetworkTypeStr().compareTo( o2.getType().getSocialNetworkTypeStr() );
            }
        } );

        for (SocialNetwork matchedNetwork : matchedNetworks) {
            if (matchedNetwork.getType() != SocialNetworkType.MECARD) {
                mProfileSuggestionsContainer.addView( createSuggestionView( matchedNetwork ) );
            }
        }
    }


    private View createSearchNetworkItem(final SyncContactHolder syncContactHolder, final SocialNetworkType networkType) {
        // The icon and label come from the network type's resources.
        final int imageResId = networkType.socialNetworkResources.getContactMatcherSearchImageResId();
        final int textResId = networkType.socialNetworkResources.getContactMatcherSearchTextResId();

        View view = View.inflate( getActivity(), R.layout.contact_matcher_option_item, null );
        TextView textView = (TextView) view.findViewById( R.id.contactMatcherOptionItemTextView );
        textView.setCompoundDrawablesWithIntrinsicBounds( imageResId, 0, 0, 0 );
        textView.setText( textResId );

        view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFriendChooserFragment( syncContactHolder, networkType );
            }
        } );
        return view;
    }

    private void openFriendChooserFragment(SyncContactHolder syncContactHolder, @NonNull SocialNetworkType networkType) {
        Intent intent = new Intent( getActivity(), FriendChooserActivity.class );
        FriendChooserActivity.putSearchExtras( intent, networkType, syncContactHolder );
        // Started from the fragment, so the result arrives in this fragment's onActivityResult.
        startActivityForResult( intent, REQUEST_CHOOSE_FRIEND );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        if( requestCode == REQUEST_CHOOSE_FRIEND && resultCode == Activity.RESULT_OK ) {
            SocialNetwork chosenNetwork = FriendChooserActivity.getChosenNetwork( data );
            // The picked network is recorded as both an extra choice and an active one. refreshUI
            // then rebuilds everything, so it appears in the user-chosen container.
            if(chosenNetwork != null) {
                mContactExtraData.addExtraChoosenNetwork( chosenNetwork );
                mContactExtraData.addActiveNetworkEntity( chosenNetwork );
                refreshUI();
            }
        }
    }

    private DormeZoSocialNetworkSuggestionView createSuggestionView(SocialNetwork networkItem) {
        SyncDeviceContact syncDeviceContact = mContactExtraData.getContactEntity().getContact();
        // Recomputes the button and mosaic when this view's friend images finish loading.
        DormeZoSocialNetworkSuggestionView socialNetworkSuggestionView = new DormeZoSocialNetworkSuggestionView( getActivity(), syncDeviceContact, networkItem, new INetworkFriendsImagesFinishedLoadingListener() {
            @Override
            public void onNetworkFriendsImagesFinishedLoading() {
                updateNetworksOnNetworkSelectionChange();
            }
        } );

        // Each view joins the group controller for its network, which is how selections are
        // tracked.
        mSuggestionsGroupControllersManager.getSuggestionGroupController( networkItem ).addViewToGroup( socialNetworkSuggestionView );

        return socialNetworkSuggestionView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the whole screen from mContactExtraData on every resume.
        refreshUI();
    }

    /**
     * Must be called before the fragment resumes; the flag selects the wording of the wrong-match
     * button.
     */
    public void setContact(ContactExtraData contactCustomData, boolean isFromConflictFragment) {
        mContactExtraData = contactCustomData;
        mIsFromConflictFragment = isFromConflictFragment;
    }

    public interface INetworkFriendsImagesFinishedLoadingListener {
        void onNetworkFriendsImagesFinishedLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );

        outState.putBoolean( EXTRA_IS_FROM_CONFLICT_FRAGMENT, mIsFromConflictFragment );
        // The contact data is saved as a Serializable so onCreateView can restore it when
        // setContact was not called again.
        outState.putSerializable( EXTRA_CONTACT_EXTRA_DATA, mContactExtraData );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels queued mosaic loads and the manager's tasks so neither outlives the fragment.
        mAsyncTaskThreadPool.cancelAll( true );
        if( mSuggestionsGroupControllersManager != null ) {
            mSuggestionsGroupControllersManager.cancelAllTasks();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Extra networks the user picked but left inactive are dropped before leaving. Returning
        // true consumes the back press after popping the back stack.
        mContactExtraData.removeNonActiveExtraChosenNetworks();
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }
}
