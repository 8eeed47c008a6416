/*
 * Shows one contact, whether plain or conflicted, and lets the user confirm, reject or add
 * social-network profile matches for it. A caller hands in the contact through setContact, or the
 * saved-state bundle restores it. Each resume then rebuilds the whole screen in refreshUI. The
 * rebuild makes a fresh SuggestionsGroupControllersManager, fills three containers (offered
 * matches, user-chosen extras and per-network search rows), and registers every suggestion view
 * with that manager. The manager reports selection changes back through a listener, which updates
 * contactExtraData, the "wrong match" button and a photo mosaic built on a one-task background
 * pool.
 */
package com.dormezo.activities.sync.fragment.fragment_single_contact_matcher

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.contacts.util.PhoneNumbers
import app.contacts.util.SocialNetworkOrder
import app.listing.util.BaseBindingFragment
import app.listing.util.viewBinding
import app.prefs.AppPreferences
import app.sync.manager.SocialNetworkManagers
import app.ui.binding.ContactMatcherBinding
import app.ui.binding.SocialNetworkItemBinding
import app.util.KeyboardUtils
import app.util.StatusBarUtils
import app.util.isActivityInvalid
import com.dormezo.activities.friend_chooser.FriendChooserActivity
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.activities.sync.fragment.OnBackPressListener
import com.dormezo.activities.sync.list_adapters.ContactExtraData
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.ui.ViewFader
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.images.ImageAccessHelper
import com.dormezo.utils.tryStartActivity

/**
 * this fragment concerns about a contact or a conflicted contact
 */
@SuppressLint("UseRequireInsteadOfGet")
class SingleContactMatcherFragment : BaseBindingFragment(R.layout.fragment_contact_matcher), OnBackPressListener {

    /**
     * View binding for the contact matcher layout; it is used only between view creation and
     * destruction.
     */
    private val binding by viewBinding(ContactMatcherBinding::bind)

    private val snSupplier = SocialNetworkManagers

    /**
     * The contact being matched; every lifecycle method here dereferences it with !!, so
     * setContact or state restoration must fill it before onViewCreated.
     */
    private var contactExtraData: ContactExtraData? = null

    /**
     * Picks the label of the wrong-match button: "no match" when true, "wrong match" otherwise.
     */
    private var isFromConflictFragment: Boolean = false

    /**
     * Pixel size used as both width and height when decoding each thumbnail for the mosaic.
     */
    private var mosaicViewSize: Int = 0

    /**
     * Replaced on every refreshUI; the old instance has its tasks cancelled first so stale
     * callbacks stop.
     */
    private var suggestionsGroupControllersManager: SuggestionsGroupControllersManager? = null

    /**
     * Recomputed by loadOriginalProfileSuggestions; when false, the wrong-match button stays
     * hidden even if profiles are chosen.
     */
    private var hasAtLeastOneNonMeCardNetwork: Boolean = false

    /**
     * Runs the mosaic decode task; all its tasks are cancelled in onDestroy.
     */
    private val asyncTaskThreadPool = AsyncTaskManager(1, 1, 10)
    /**
     * Kept so that a newer mosaic update can cancel the one still running.
     */
    private var mosaicViewUpdateTask: AsyncTaskEx<Void, Void, Void>? = null

    /**
     * Latest selection reported by the manager listener; the mosaic background task reads it.
     */
    private var chosenNetworks = arrayListOf<SocialNetwork>()


    /**
     * Restores state when the fragment is recreated, then sizes the mosaic and sets up the
     * dismissible matching tip.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A field already set through setContact wins over the bundle; only the conflict flag is
        // always taken from the bundle.
        if (savedInstanceState != null) {
            //restore from state
            if (contactExtraData == null) {
                // The typed getSerializable overload is used only above TIRAMISU; older levels use
                // the untyped call with a safe cast.
                contactExtraData = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getSerializable(
                        EXTRA_CONTACT_EXTRA_DATA, ContactExtraData::class.java
                    ) as ContactExtraData?
                } else {
                    savedInstanceState.getSerializable(EXTRA_CONTACT_EXTRA_DATA) as? ContactExtraData
                }
            }
            isFromConflictFragment = savedInstanceState.getBoolean(EXTRA_IS_FROM_CONFLICT_FRAGMENT)

        }

        val activity = this.activity!!
        mosaicViewSize =
            activity.resources.getDimensionPixelSize(R.dimen.fragment_contact_matcher__mosaic_view_size)

        val cornersRadiusInPx = KeyboardUtils.convertDpToPixels(this.activity!!, 42.5f)
        binding.friendUpperSection.contactPhotoMosaicView.setRoundedCornersRadius(cornersRadiusInPx)

        // Throws if contactExtraData is still null here, meaning neither setContact nor the saved
        // state supplied it.
        binding.manualMatchingBottomTip.descriptionTextView.text = getString(
            R.string.fragment_contact_matcher__desc, contactExtraData!!.contactEntity.contact.displayName
        )
        // The tip shows until the user closes it once; the preference keeps that choice across
        // launches.
        binding.manualMatchingBottomTip.root.visibility = if (!AppPreferences.matchingTipInSingleContactMatcherDismissed) View.VISIBLE else View.GONE
        binding.manualMatchingBottomTip.closeDescriptionButton.setOnClickListener {
            binding.manualMatchingBottomTip.root.animate().cancel()
            // Slides the tip down by its own height and hides it only after the animation ends, so
            // it never leaves a blank gap mid-slide.
            binding.manualMatchingBottomTip.root.animate()
                .translationY(binding.manualMatchingBottomTip.root.height.toFloat()).withEndAction {
                binding.manualMatchingBottomTip.root.visibility = View.GONE
            }.start()
            AppPreferences.matchingTipInSingleContactMatcherDismissed = true
        }
    }

    /**
     * Each start sets the action bar to show this screen's title with an up arrow in place of the
     * home icon.
     */
    override fun onStart() {
        super.onStart()

        val activity = this.activity as AppCompatActivity
        val supportActionBar = activity.supportActionBar!!
        supportActionBar.setDisplayShowHomeEnabled(false)
        supportActionBar.setDisplayShowTitleEnabled(true)
        supportActionBar.setTitle(R.string.fragment_single_contact_matcher_title)
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        supportActionBar.show()
    }

    /**
     * Saves the same two keys that onViewCreated reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_IS_FROM_CONFLICT_FRAGMENT, isFromConflictFragment)
        outState.putSerializable(EXTRA_CONTACT_EXTRA_DATA, contactExtraData)
    }

    /**
     * The cast assumes the host is SyncActivity. The screen is rebuilt on every resume, so changes
     * made elsewhere show up on return.
     */
    override fun onResume() {
        super.onResume()
        val activity = this.activity as SyncActivity

        activity.binding.appBarLayout.setHasDefaultElevation(true)

        StatusBarUtils.setStatusBarColorFromAttr(
            androidx.appcompat.R.attr.colorBackgroundFloating, activity, true, false
        )

        refreshUI()
    }

    /**
     * Stops background work so no callback touches the binding after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        asyncTaskThreadPool.cancelAll(true)
        suggestionsGroupControllersManager?.cancelAllTasks()
    }

    /**
     * Rebuilds the screen from contactExtraData. The manager must exist before the suggestion
     * views are created, because createSuggestionView registers each one with it.
     */
    private fun refreshUI() {
        suggestionsGroupControllersManager?.cancelAllTasks()
        suggestionsGroupControllersManager =
            SuggestionsGroupControllersManager(initSuggestionsManagerListener())

        val contactEntity = contactExtraData!!.contactEntity

        val contact = contactEntity.contact
        val name = contact.displayName
        val number = contact.contactPhoneNumber
        val formatedNumber = PhoneNumbers.format(number) ?: ""

        // With no display name, the formatted number becomes the title and the separate number row
        // is hidden. A missing format result shows as an empty string.
        if (name.isNullOrEmpty()) {
            binding.friendUpperSection.contactNameTextView.text = formatedNumber
            binding.friendUpperSection.phoneNumberTextView.visibility = View.GONE
        } else {
            binding.friendUpperSection.phoneNumberTextView.visibility = View.VISIBLE
            binding.friendUpperSection.contactNameTextView.text = name
            binding.friendUpperSection.phoneNumberTextView.text = formatedNumber
        }

        // The contact info row appears only when an intent to open the contact in the native app
        // can be built; the photo and info row share one click handler.
        val nativeContactIntent = ThirdPartyIntentsUtil.prepareContactIntent(
            activity!!, contact.id!!, contact.contactKey!!, true
        )
        binding.friendUpperSection.contactInfoView.visibility =
            if (nativeContactIntent != null) View.VISIBLE else View.GONE

        val onNativeContactClickListener = View.OnClickListener {
            if (nativeContactIntent != null && !activity.isActivityInvalid) {
                activity!!.tryStartActivity(nativeContactIntent)
            }
        }
        binding.friendUpperSection.contactPhotoMosaicView.setOnClickListener(onNativeContactClickListener)
        binding.friendUpperSection.contactInfoView.setOnClickListener(onNativeContactClickListener)

        // Order matters: loading offered matches resets hasAtLeastOneNonMeCardNetwork, which
        // initWrongProfileLayout reads at the end.
        loadOriginalProfileSuggestions()

        //add the user's chosen network (the user may select a network from the "search for %s" list)
        loadAdditionalUserChosenSuggestions()

        //add button to find matches for additional networks
        addSearchSocialNetworkItems(contactEntity)

        // Called only after every suggestion view is registered, so the manager can mark the
        // initially active ones among them.
        suggestionsGroupControllersManager!!.setInitialActiveSuggestions(contactExtraData!!)

        initWrongProfileLayout()
    }

    /**
     * Bridges the manager's callbacks to this fragment: active additions and removals go into
     * contactExtraData, and selection updates replace chosenNetworks.
     */
    private fun initSuggestionsManagerListener() =
        object : SuggestionsGroupControllersManager.SuggestionsGroupControllersManagerListener {
            // Only stores the selection; unlike onNetworkSelectionChanged, it does not refresh the
            // button or the mosaic.
            override fun onSetNetworkSelection(chosenNetworks: java.util.ArrayList<SocialNetwork>) {
                this@SingleContactMatcherFragment.chosenNetworks = chosenNetworks
            }

            override fun onActiveNetworkAdded(networkEntity: SocialNetwork) {
                contactExtraData!!.addActiveNetworkEntity(networkEntity)
            }

            override fun onActiveNetworkRemoved(networkEntity: SocialNetwork) {
                contactExtraData!!.removeActiveNetworkEntity(networkEntity)
            }

            override fun onNetworkSelectionChanged(chosenNetworks: java.util.ArrayList<SocialNetwork>) {
                this@SingleContactMatcherFragment.chosenNetworks = chosenNetworks
                updateNetworksOnNetworkSelectionChange()
            }
        }

    /**
     * Clicking the wrong-match button clears every active item through the manager, which reports
     * the new selection back through the listener.
     */
    private fun initWrongProfileLayout() {
        binding.wrongMatchView.setOnClickListener {
            suggestionsGroupControllersManager!!.removeAllActiveItems()
        }

        // Visible only when something is chosen and at least one offered match is not MECARD. For
        // example, two MECARD-only matches keep the button hidden.
        val anyChosenFriendsItem =
            suggestionsGroupControllersManager!!.chosenNetworks.isNotEmpty()
        binding.wrongMatchView.visibility =
            if (anyChosenFriendsItem && hasAtLeastOneNonMeCardNetwork) View.VISIBLE else View.GONE

        binding.wrongMatchView.setText(
            if (isFromConflictFragment) R.string.fragment_contact_matcher__no_match else R.string.fragment_contact_matcher__wrong_match
        )
    }

    /**
     * Shows profiles the user picked through the friend chooser, skipping networks whose manager
     * is inactive.
     */
    private fun loadAdditionalUserChosenSuggestions() {
        binding.userChosenSuggestionsContainer.removeAllViews()

        contactExtraData!!.extraChosenNetworks.forEach {
            if (snSupplier.isManagerActive(it.type)) {
                // Each view is inserted at index 0, so the container shows the extras in reverse
                // list order.
                binding.userChosenSuggestionsContainer.addView(createSuggestionView(it.type, it), 0)
            }
        }

        // Hides the container when no active extras were added.
        binding.userChosenSuggestionsContainer.visibility =
            if (binding.userChosenSuggestionsContainer.childCount > 0) View.VISIBLE else View.GONE
    }

    /**
     * Lists the matches offered for the contact, sorted by the first element of each pair, which
     * is the network type.
     */
    private fun loadOriginalProfileSuggestions() {
        binding.profileSuggestionsContainer.removeAllViews()

        val matchesToOffer = contactExtraData!!.getMatchesToOffer()
        matchesToOffer.sortWith { o, o1 -> o.first.compareTo(o1.first) }

        // Reset before the loop so a MECARD-only list leaves the flag false after a rebuild.
        hasAtLeastOneNonMeCardNetwork = false
        for (suggestion in matchesToOffer) {
            if (suggestion.first != SocialNetworkType.MECARD) {
                hasAtLeastOneNonMeCardNetwork = true
            }
            binding.profileSuggestionsContainer.addView(
                createSuggestionView(
                    suggestion.first, suggestion.second
                )
            )
        }
    }

    /**
     * Handles the friend chooser result: the picked network becomes both an extra choice and an
     * active one, then the screen is rebuilt to show it.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHOOSE_FRIEND && resultCode == Activity.RESULT_OK) {
            // data is assumed non-null whenever the result code is OK.
            val chosenNetwork = FriendChooserActivity.getChosenNetwork(data!!)
            contactExtraData!!.addExtraChosenNetwork(chosenNetwork)
            contactExtraData!!.addActiveNetworkEntity(chosenNetwork)
            refreshUI()
        }
    }

    /**
     * Adds one "search for" row per social network, ordered by SocialNetworkOrder; every row opens
     * the friend chooser for its type.
     */
    private fun addSearchSocialNetworkItems(syncContactHolder: SyncContactHolder) {
        binding.socialNetworkItemsContainer.removeAllViews()

        val sortedSocialNetworks =
            SocialNetworkOrder.sortByNetworkType(snSupplier.getSocialNetworksByType().values)

        for (network in sortedSocialNetworks) {
            binding.socialNetworkItemsContainer.addView(
                createSearchNetworkItem(syncContactHolder, network.type)
            )
        }
    }

    /**
     * Builds a search row from the network type's filled-circle icon and its search label.
     */
    private fun createSearchNetworkItem(
        syncContactHolder: SyncContactHolder, nt: SocialNetworkType
    ): View {
        val resources = nt.socialNetworkResources
        val iconResId = resources.filledCircleIcon
        val res = resources.contactMatcherSearchTextResId

        val rowItemView = SocialNetworkItemBinding.inflate(layoutInflater)
        rowItemView.optionImageView.setImageResource(iconResId)
        rowItemView.optionTextView.setText(res)

        rowItemView.root.setOnClickListener {
            openFriendChooserFragment(syncContactHolder, nt)
        }

        return rowItemView.root
    }

    /**
     * The intent goes to FriendChooserActivity.createLaunchIntent together with the network type
     * and contact. The result comes back in onActivityResult under REQUEST_CHOOSE_FRIEND.
     */
    private fun openFriendChooserFragment(
        syncContactHolder: SyncContactHolder, nt: SocialNetworkType
    ) {
        val intent = Intent(activity, FriendChooserActivity::class.java).apply {
            FriendChooserActivity.createLaunchIntent(this, nt, syncContactHolder)
        }
        startActivityForResult(intent, REQUEST_CHOOSE_FRIEND)
    }

    /**
     * Rebuilds the header photo mosaic from the chosen profiles' thumbnails, cancelling any
     * earlier build still in flight.
     */
    private fun updateMosaicView() {
        mosaicViewUpdateTask?.cancel(true)

        // A background decode runs only if at least one chosen profile has a thumbnail. Otherwise
        // an already filled mosaic is cleared, and an empty one is left alone.
        if (chosenNetworks.isNotEmpty() && chosenNetworks.any { !it.thumbnail.isNullOrEmpty() }) {
            val task = object : AsyncTaskEx<Void, Void, Void>() {
                val bitmaps = arrayListOf<Bitmap>()

                override fun doInBackground(vararg params: Void?): Void? {
                    // Decodes every chosen profile on the pool thread at the mosaic size. Null or
                    // recycled bitmaps are dropped, so three profiles with one missing thumbnail
                    // give two cells.
                    for (chosenNetwork in chosenNetworks) {
                        val bitmap =
                            ImageAccessHelper.INSTANCE.getBitmap(
                                chosenNetwork.thumbnail,
                                mosaicViewSize,
                                mosaicViewSize,
                                true,
                                true,
                                true,
                                true
                            )
                        if (bitmap != null && !bitmap.isRecycled) {
                            bitmaps.add(bitmap)
                        }
                    }
                    return null
                }

                // Runs after the background work and hands the collected bitmaps to the mosaic
                // with a fade-in.
                override fun onPostExecute(result: Void?) {
                    super.onPostExecute(result)

                    binding.friendUpperSection.contactPhotoMosaicView.setImages(bitmaps)
                    ViewFader.fadeIn(binding.friendUpperSection.contactPhotoMosaicView)
                }
            }
            mosaicViewUpdateTask = task
            asyncTaskThreadPool.executeTask(task, null)
        } else if (binding.friendUpperSection.contactPhotoMosaicView.hasAtLeastOneCellContent) {
            binding.friendUpperSection.contactPhotoMosaicView.setImages(null)
            ViewFader.fadeIn(binding.friendUpperSection.contactPhotoMosaicView)
        }
    }

    /**
     * Shared path for selection changes and finished image loads: it applies the wrong-match
     * visibility rule from initWrongProfileLayout, then refreshes the mosaic.
     */
    private fun updateNetworksOnNetworkSelectionChange() {
        val anyChosenFriendsItem = chosenNetworks.isNotEmpty()
        binding.wrongMatchView.visibility =
            if (anyChosenFriendsItem && hasAtLeastOneNonMeCardNetwork) View.VISIBLE else View.GONE
        updateMosaicView()
    }

    /**
     * Drops extra chosen networks that are no longer active, then pops this fragment. Returning
     * true tells the caller the back press was handled.
     */
    override fun onBackPressed(): Boolean {
        contactExtraData!!.removeNonActiveExtraChosenNetworks()
        activity!!.supportFragmentManager.popBackStack()
        return true
    }

    /**
     * Creates a suggestion view and adds it to the group controller the manager keeps for that
     * network entity. When its friend images finish loading, it triggers the same refresh as a
     * selection change.
     */
    private fun createSuggestionView(
        socialNetworkType: SocialNetworkType, networkEntity: SocialNetwork
    ): DormeZoSocialNetworkSuggestionView {
        val suggestionView = DormeZoSocialNetworkSuggestionView(
            activity!!,
            contactExtraData!!.contactEntity,
            socialNetworkType,
            networkEntity,
            INetworkFriendsImagesFinishedLoadingListener {
                updateNetworksOnNetworkSelectionChange()
            })

        suggestionsGroupControllersManager!!.getSuggestionGroupController(networkEntity)
            .addViewToGroup(suggestionView)

        return suggestionView
    }

    /**
     * Must be called before the fragment's view is created. Returns the fragment itself so it can
     * be chained right after construction.
     */
    fun setContact(
        contactExtraData: ContactExtraData, isFromConflictFragment: Boolean
    ): SingleContactMatcherFragment {
        this.contactExtraData = contactExtraData
        this.isFromConflictFragment = isFromConflictFragment

        return this
    }

    /**
     * Callback a suggestion view fires once its network friends' images have loaded.
     */
    fun interface INetworkFriendsImagesFinishedLoadingListener {
        fun onNetworkFriendsImagesFinishedLoading()
    }

    companion object {
        /**
         * Request code sent with the friend chooser launch and checked in onActivityResult.
         */
        private const val REQUEST_CHOOSE_FRIEND = 1
        /**
         * Bundle keys shared by onSaveInstanceState and onViewCreated.
         */
        private const val EXTRA_CONTACT_EXTRA_DATA = "EXTRA_CONTACT_EXTRA_DATA"
        private const val EXTRA_IS_FROM_CONFLICT_FRAGMENT = "EXTRA_IS_FROM_CONFLICT_FRAGMENT"
    }
}
