/*
 * Shows the user's own card in the shared contact-details screen: name, phones, a header image and
 * a grid of social networks to log into or out of. Card data comes from MeCardRepository and is
 * bound by populateFromEntity, which also rebuilds the network adapter and starts the header image
 * loader. A refresh runs MeCardSavingLoader on a worker thread to prefetch network data and sync
 * and save the card, then re-reads the card and rebuilds the grid. Between onStart and onStop,
 * save events from EventBus and MeCardManager sync callbacks keep the spinner, image and data
 * current. Request codes 1, 2 and 3 come back from the card editor, login and logout flows.
 */
package app.mecard.viewer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.collections.collectionSize
import model.Address2
import app.contactdetails.JobAndCompanyInfo
import model.LabeledValue
import app.dialogs.NetworkLogoutDialogs
import app.events.AppEvent
import app.events.EventBus
import lifecycle.LifecycleEvent
import loaders.MeCardImageLoader
import loaders.MeCardLoader
import app.prefs.AppPreferences
import app.sync.manager.SocialNetworkManagers
import app.util.StatusBarUtils
import app.util.isActivityInvalid
import app.util.isFragmentGone
import app.util.runOnMainThread
import com.dormezo.activities.contact_details.BaseContactDetailsFragment
import com.dormezo.activities.mecard_activity.MeCardActivity
import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity
import com.dormezo.entities.MeCardEntity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.job_task.MeCardSavingWorker
import com.dormezo.sn_managers.base.SMSNManager
import com.dormezo.sn_managers.no_access_fb.FacebookRestrictions
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.SNLoginManager
import java.util.Date
import kotlin.concurrent.thread
import mecard.events.MeCardSavingEnded
import mecard.events.MeCardSavingType
import mecard.sync.MeCardManager
import socialnetwork.SocialNetworkSelector
import socialprofile.SocialNetworkWebpageDetails
import sync.trigger.MeCardRepository

/**
 * The lint suppression covers the getContext()!! and getActivity()!! calls used throughout in
 * place of requireContext() and requireActivity().
 */
@SuppressLint("UseRequireInsteadOfGet")
class MeCardViewerFragment : BaseContactDetailsFragment() {
    /**
     * Null until a load delivers a card; replaced from the repository by save events and by
     * populateFromEntity.
     */
    private var meCardEntity: MeCardEntity? = null
    /**
     * Reset to false when a load starts and set true once its callback stores the result;
     * populateFromEntity does nothing while it is false.
     */
    private var meCardLoaded: Boolean = false
    /**
     * Created once by rebuildAdapter and reused afterwards; until then setAdapterEnabled does
     * nothing.
     */
    private var networkAdapter: SocialNetworkAdapter? = null
    private val cardRepository: MeCardRepository = MeCardRepository
    private val socialNetworkManager: SocialNetworkManagers = SocialNetworkManagers
    private val socialNetworkLoader: EventBus = EventBus
    /**
     * Registered in onStart only for the saving started, ended and failed types, so the final
     * fall-through handles the started type by rebinding the image and turning the spinner on.
     */
    private val saveEventListener: EventBus.EventListener2 =
        object : EventBus.EventListener2 {
            public override fun onEventDispatched(event: AppEvent) {
                if (isActivityInvalid(activity)) {
                    return
                }

                // The card is re-read before any branch so that the image binding below works from
                // the repository's current state.
                meCardEntity = cardRepository.getMeCard(false)
                if (event.type === MeCardSavingType.ME_CARD_SAVING_FAILED) {
                    getContactDetailsView()?.setRefreshing(false)
                    showSaveError()
                    return
                }
                if (event.type === MeCardSavingType.ME_CARD_SAVING_ENDED) {
                    getContactDetailsView()?.setRefreshing(false)
                    // When the ended event says the photo was updated from local storage, the
                    // header image is left as it is; otherwise it is rebound.
                    if (!(event as MeCardSavingEnded).isUpdatedPhotoFromLocalStorage) {
                        bindHeaderImage()
                    }
                    return
                }
                bindHeaderImage()
                getContactDetailsView()?.setRefreshing(true)
            }
        }
    /**
     * Holds only the network types that pass rebuildAdapter's filters; it is cleared at the start
     * of each rebuild.
     */
    private val networkItems: MutableList<SocialNetworkType> = ArrayList<SocialNetworkType>()

    /**
     * One grid cell; showLoading is mutable so setNetworkLoading can toggle a spinner in place
     * without rebuilding the list, and toString gives the type and flag joined by a colon.
     */
    class NetworkItem(val networkType: SocialNetworkType, var showLoading: Boolean) {
        public override fun toString(): String {
            return networkType.toString() + ":" + showLoading
        }
    }

    /**
     * Turns the spinner on and runs MeCardSavingLoader through the activity's LoaderManager; when
     * saving finishes the spinner is turned off, the card is re-read and the network grid is
     * rebuilt.
     */
    private fun restartSaveLoader(loaderManager: LoaderManager) {
        getContactDetailsView()?.setRefreshing(true)
        loaderManager.initLoader<Void?>(saveLoaderId, null, object : LoaderCallbacks<Void?>() {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Void?> {
                // getContext()!! throws if the fragment is detached at the moment the loader is
                // created.
                return MeCardSavingLoader(getContext()!!)
            }

            public override fun onLoadFinished(genericLoader: Loader<Void?>, result: Void?) {
                if (isActivityInvalid(activity)) {
                    return
                }
                getContactDetailsView()?.setRefreshing(false)
                loadMeCardSync()
                rebuildAdapter()
            }
        })
    }

    /**
     * Builds loader callbacks but calls onLoadFinished directly with the repository's card, so the
     * load finishes synchronously on the calling thread and onCreateLoader is not used here.
     * meCardLoaded is cleared first so the callback's true value marks this load as complete for
     * populateFromEntity.
     */
    private fun loadMeCardSync() {
        if (isActivityInvalid(getActivity())) {
            return
        }
        meCardLoaded = false
        val meCardCallbacks: LoaderCallbacks<MeCardEntity?> = object : LoaderCallbacks<MeCardEntity?>() {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<MeCardEntity?> {
                return MeCardLoader(getContext()!!)
            }

            public override fun onLoadFinished(genericLoader: Loader<MeCardEntity?>, result: MeCardEntity?) {
                if (isActivityInvalid(getActivity())) {
                    return
                }

                meCardEntity = result
                meCardLoaded = true
                populateFromEntity()
                getContactDetailsView()?.setRefreshing(false)
            }
        }
        val entity = cardRepository.getMeCard(false)
        meCardCallbacks.onLoadFinished(MeCardLoader(getContext()!!), entity)
    }

    /**
     * Marks the first adapter item of the given type and refreshes the whole adapter; if no item
     * matches, nothing is notified. The cast and items!! throw unless the recycler holds a
     * SocialNetworkAdapter with a non-null item list.
     */
    private fun setNetworkLoading(showLoading: Boolean, networkType: SocialNetworkType) {
        val adp: SocialNetworkAdapter = networksRecyclerView.getAdapter() as SocialNetworkAdapter
        for (item in adp.items!!) {
            if (item.networkType != networkType) {
                continue
            }
            item.showLoading = showLoading
            networksRecyclerView.getAdapter()!!.notifyDataSetChanged()
            break
        }
    }

    /**
     * Offers cancel, retry and edit. Retry re-queues the save worker only when the phone is online
     * and shows a toast otherwise; edit starts the card editor from the host activity with request
     * code 1.
     */
    private fun showSaveError() {
        val builder = AlertDialog.Builder(getContext()!!)
        builder.setTitle(R.string.fragment_me_card__error_saving_mecard_dialog__title)
        builder.setMessage(R.string.fragment_me_card__error_saving_mecard_dialog__desc)
        builder.setNeutralButton(R.string.dialog_option_cancel, null)
        builder.setPositiveButton(
            R.string.dialog_option_retry,
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                val currentActivity = activity
                // A dialog click can arrive after the fragment is gone, so both handlers return
                // before touching the activity in that case.
                if (isFragmentGone(this)) {
                    return@OnClickListener
                }

                if (!PhoneUtil.isInternetOn(currentActivity!!)) {
                    Toast.makeText(currentActivity, R.string.no_internet_connection_toast, Toast.LENGTH_SHORT).show()
                } else {
                    MeCardSavingWorker.Companion.retrySavingMeCard(getContext()!!)
                }
            })
        builder.setNegativeButton(
            R.string.dialog_option_edit,
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                val currentActivity = activity
                if (isFragmentGone(this)) {
                    return@OnClickListener
                }
                val intent = Intent(currentActivity, MeCardActivity::class.java)
                activity!!.startActivityForResult(intent, 1)
            })
        builder.show()
    }

    /**
     * Blocks network taps while a login is under way and unblocks them when a result comes back in
     * onActivityResult.
     */
    private fun setAdapterEnabled(isEnabled: Boolean) {
        networkAdapter?.setTouchEnabled(isEnabled)
        networkAdapter?.notifyDataSetChanged()
    }

    /**
     * Returns true only when a loaded, non-null card was bound. The loaded entity serves only as a
     * null check; the card is then re-read from the repository, and that copy supplies the name,
     * the first phone and all phones.
     */
    private fun populateFromEntity(): Boolean {
        if (!meCardLoaded) {
            return false
        }
        if (isActivityInvalid(getActivity())) {
            return false
        }

        // The spinner stays on while there is a card to bind; the null branch below turns it off.
        getContactDetailsView()?.setRefreshing(meCardEntity != null)

        if (meCardEntity == null) {
            getContactDetailsView()?.setRefreshing(false)
            return false
        }
        meCardEntity = cardRepository.getMeCard(false)
        // The save error dialog appears on every bind after a failed save, unless the preference
        // says to skip it.
        if (!cardRepository.isLastSaveSuccessful() && !AppPreferences.shouldSkipMeCardSaveErrorDialog()) {
            showSaveError()
        }
        setContactData(meCardEntity!!.fullName, meCardEntity!!.getPhoneNumberByIndex(0), meCardEntity!!.allPhones)
        rebuildAdapter()
        bindHeaderImage()
        return true
    }

    /**
     * Uses imageUri, falling back to imageId when imageUri is null or empty. If neither that value
     * nor the temp photo path is non-empty, the header bitmap is cleared and the image loader
     * destroyed.
     */
    private fun bindHeaderImage() {
        // The header height in pixels is handed to MeCardImageLoader with the other inputs.
        val height: Int = getResources().getDimensionPixelSize(R.dimen.floating_action_bar__default_header_height)
        val fragmentActivity: FragmentActivity = getActivity()!!
        val loaderManager: LoaderManager = LoaderManager.getInstance(fragmentActivity)
        val imageUri: String? =
            if ((meCardEntity!!.imageUri == null || meCardEntity!!.imageUri!!.isEmpty()))
                meCardEntity!!.imageId
            else
                meCardEntity!!.imageUri
        val tempPhotoPath: String? = AppPreferences.meCardTempPhotoPath

        if (((imageUri != null && !imageUri.isEmpty()) || (tempPhotoPath != null && !tempPhotoPath.isEmpty()))) {
            // Only a card whose image metadata lists sources starts a loader; with null sources
            // nothing is loaded and the header stays as it was. imageUriMetaData!! throws if that
            // metadata is null.
            if (meCardEntity!!.propertiesMetaData.imageUriMetaData!!.sources != null) {
                // Only the first source decides the origin: any type other than MECARD means the
                // image is loaded from the network.
                val loadFromNetwork: Boolean =
                    SocialNetworkType.Companion.getNetworkTypeFromNetworkTypeStr(
                        meCardEntity!!.propertiesMetaData.imageUriMetaData!!.sources!!.get(0)
                    ) !== SocialNetworkType.MECARD
                val loader: MeCardImageLoader? =
                    loaderManager.getLoader<Bitmap?>(imageLoaderId) as MeCardImageLoader?
                // A running loader with other inputs is dropped so a new one starts
                if (loader != null) {
                    // Kotlin's contentEquals on nullable strings treats two nulls as equal, so an
                    // unchanged null temp path keeps the running loader.
                    if (tempPhotoPath.contentEquals(loader.tempPhotoPath)) {
                        if (!imageUri.contentEquals(loader.imageUri) || loadFromNetwork != loader.loadFromNetwork) {
                            loaderManager.destroyLoader(imageLoaderId)
                        }
                    } else {
                        loaderManager.destroyLoader(imageLoaderId)
                    }
                }
                // initLoader returns a kept loader and redelivers its bitmap, or creates one with
                // the current inputs when it was destroyed above or never existed.
                loaderManager.initLoader<Bitmap?>(
                    imageLoaderId,
                    null,
                    object : LoaderCallbacks<Bitmap?>() {
                        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Bitmap?> {
                            return MeCardImageLoader(
                                getContext()!!,
                                imageUri,
                                tempPhotoPath,
                                loadFromNetwork,
                                height
                            )
                        }

                        public override fun onLoadFinished(genericLoader: Loader<Bitmap?>, result: Bitmap?) {
                            if (isActivityInvalid(getActivity())) {
                                return
                            }
                            getContactDetailsView()?.setFinalContactBitmap(result)
                        }
                    })
            }
            // Returning here skips the clearing below whenever some image source exists.
            return
        }
        getContactDetailsView()?.setFinalContactBitmap(null)
        loaderManager.destroyLoader(imageLoaderId)
    }

    /**
     * Filters the available types (not MECARD, sync available, supported by FacebookRestrictions),
     * then orders them in two passes using the same test negated, so each type appears once.
     * Example: types A, B and C with only B logged in give B, A, C.
     */
    @UiThread
    protected fun rebuildAdapter() {
        networkItems.clear()
        for (networkType in SocialNetworkSelector.availableNetworkTypes) {
            if (networkType == SocialNetworkType.MECARD) {
                continue
            }
            if (!networkType.isSyncAvailable || !FacebookRestrictions.isNetworkSupported(networkType)) {
                continue
            }
            networkItems.add(networkType)
        }

        val list = ArrayList<NetworkItem>()

        // Networks with a logged-in user come first
        for (networkType in networkItems) {
            // Because || short-circuits, getManager(...)!! runs only for types whose manager is
            // active.
            if (!socialNetworkManager.isManagerActive(networkType) || socialNetworkManager
                    .getManager(networkType)!!.cache.currentUser == null
            ) {
                continue
            }
            list.add(NetworkItem(networkType, false))
        }

        for (networkType in networkItems) {
            if (!socialNetworkManager.isManagerActive(networkType) || socialNetworkManager
                    .getManager(networkType)!!.cache.currentUser == null
            ) {
                list.add(NetworkItem(networkType, false))
            }
        }

        // The adapter is built and attached once; later calls only replace its data.
        if (networkAdapter == null) {
            networkAdapter = SocialNetworkAdapter(
                getContext()!!,
                this,
                iconSize,
                spacing,
                columnCount
            )
            networksRecyclerView.setAdapter(networkAdapter)
        }

        LifecycleEvent.ON_ACTIVITY_CREATED
        list.collectionSize()
        networkAdapter!!.setData(list, null)
        // The whole networks section is hidden when no type passes the filters.
        networksContainerView.setVisibility((if (networkAdapter!!.getItemCount() > 0) View.VISIBLE else View.GONE))
        networkAdapter!!.setAllowAccessPersonData(true)
        networkAdapter!!.notifyDataSetChanged()
    }

    /**
     * The card view shows only name and phones, so this and the other section getters below return
     * null.
     */
    override fun getJobAndCompany(): List<LabeledValue<JobAndCompanyInfo>>? {
        return null
    }

    override fun getEmails(): List<LabeledValue<String>>? {
        return null
    }

    override fun getAddresses(): List<LabeledValue<Address2>>? {
        return null
    }

    override fun getWebsites(): List<LabeledValue<String>>? {
        return null
    }

    override fun getBirthday(): LabeledValue<Date>? {
        return null
    }

    override fun onViewFullReportPressed(allowAccessToFullData: Boolean) {
    }

    /**
     * The card is never treated as an address book contact.
     */
    override fun isAddressBookContact(): Boolean {
        return false
    }

    // Returns the primary phone, or the first one when none is primary
    override fun getPhones(): List<LabeledValue<String>>? {
        // With phones a, b (primary) and c, a fills the empty list, then b replaces it and stops
        // the loop, giving [b]. With no primary phone the list keeps only a, since later entries
        // meet a non-empty list.
        val phones = meCardEntity?.phones
        if (phones == null || phones.isEmpty()) {
            return null
        }
        val list: ArrayList<LabeledValue<String>> = ArrayList<LabeledValue<String>>(1)
        for (v in phones) {
            if (v.isPrimary || list.isEmpty()) {
                list.clear()
                list.add(v)
                if (v.isPrimary) {
                    break
                }
            }
        }
        return list
    }

    /**
     * Binds name and phones only if a card is already held; otherwise loadContactData fills them
     * in later.
     */
    @UiThread
    protected override fun initViews() {
        if (meCardEntity != null) {
            setContactData(meCardEntity!!.fullName, meCardEntity!!.getPhoneNumberByIndex(0), meCardEntity!!.allPhones)
        }
    }

    override fun isRefreshSupported(): Boolean {
        return true
    }

    /**
     * Like loadMeCardSync, calls the callbacks synchronously with the repository's card, then also
     * passes the result to showContactDetails and stops the spinner. Called by the sync listener
     * and on an OK result for request code 1.
     */
    @UiThread
    protected override fun loadContactData() {
        if (isActivityInvalid(getActivity())) {
            return
        }

        meCardLoaded = false
        val meCardCallbacks: LoaderCallbacks<MeCardEntity?> = object : LoaderCallbacks<MeCardEntity?>() {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<MeCardEntity?> {
                return MeCardLoader(getContext()!!)
            }

            @UiThread
            public override fun onLoadFinished(genericLoader: Loader<MeCardEntity?>, result: MeCardEntity?) {
                if (isActivityInvalid(getActivity())) {
                    return
                }
                meCardEntity = result
                meCardLoaded = true
                populateFromEntity()
                // A null getContactDetailsView() after population skips both the details update and the refreshing
                // reset.
                if (getContactDetailsView() == null) {
                    return
                }

                if (result != null) {
                    getContactDetailsView()!!.showContactDetails(result)
                }
                getContactDetailsView()!!.setRefreshing(false)
            }
        }
        val entity = cardRepository.getMeCard(false)
        meCardCallbacks.onLoadFinished(MeCardLoader(getContext()!!), entity)
    }

    /**
     * The save loader is destroyed first because initLoader reuses an existing loader with the
     * same id; without this a refresh would only redeliver the old result instead of syncing
     * again.
     */
    @UiThread
    override fun refreshContact() {
        if (isActivityInvalid(getActivity())) {
            return
        }

        val fragmentActivity: FragmentActivity = getActivity()!!
        val loaderManager: LoaderManager = LoaderManager.getInstance(fragmentActivity)
        loaderManager.destroyLoader(saveLoaderId)
        restartSaveLoader(loaderManager)
    }

    /**
     * Taps on a network cell do nothing here; only profile taps act.
     */
    @UiThread
    override fun onNetworkClicked(
        viewClicked: View,
        networkTypeStr: String,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails?,
        allowAccessToPersonData: Boolean
    ) {
    }

    @UiThread
    override fun onNetworkProfileClicked(
        viewClicked: View,
        networkTypeStr: String,
        socialNetworkWebpageDetails: SocialNetworkWebpageDetails?,
        allowAccessToPersonData: Boolean
    ) {
        // The !! throws when the string maps to no known network type.
        val networkType: SocialNetworkType = SocialNetworkType.Companion.getNetworkTypeFromNetworkTypeStr(networkTypeStr)!!
        val isAlreadyLoggedIn: Boolean = socialNetworkManager.isManagerActive(networkType)
        val manager: SMSNManager<*, *, *>? = SocialNetworkManagers.getManager(networkType)
        // When not logged in, login starts with request code 2, and the grid is disabled only if
        // startLogin returns true; onActivityResult enables it again.
        if (!isAlreadyLoggedIn) {
            setAdapterEnabled(
                !SocialNetworkLoginOrLogoutActivity.startLogin(
                    null,
                    this,
                    2,
                    networkType,
                    true,
                    manager != null && manager.isViralAfterLogin
                )
            )
        } else {
            // When logged in with page details, a created logout dialog (request code 3) ends the
            // method. Otherwise the network counts as partially connected: a toast is shown,
            // logout runs on a new thread and the adapter is refreshed on the main thread
            // afterwards.
            if (socialNetworkWebpageDetails != null) {
                val fragmentActivity: FragmentActivity = getActivity()!!
                if (NetworkLogoutDialogs.createLogoutDialog(
                        fragmentActivity,
                        this,
                        networkTypeStr,
                        socialNetworkWebpageDetails,
                        3
                    ) != null
                ) {
                    return
                }
            }
            Toast.makeText(
                getContext(),
                getString(R.string.social_network_partially_connected_error),
                Toast.LENGTH_SHORT
            ).show()
            thread {
                SNLoginManager.logout(networkType)
                runOnMainThread { networkAdapter?.notifyDataSetChanged() }
            }
        }
    }

    /**
     * Makes the edit row a focusable button with the selectable background that opens the card
     * editor with request code 1; since the fragment starts it, an OK result reloads the card in
     * onActivityResult.
     */
    public override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        editContactView.setFocusable(true)
        editContactView.setBackgroundResource(
            StatusBarUtils.resolveAttrResourceId(
                getActivity()!!,
                androidx.appcompat.R.attr.selectableItemBackground
            )
        )
        editContactView.setOnClickListener { button: View? ->
            startActivityForResult(
                Intent(App.getAppContext(), MeCardActivity::class.java),
                1
            )
        }
    }

    /**
     * Both listeners are attached only between onStart and onStop and are detached in onStop.
     */
    public override fun onStart() {
        super.onStart()
        EventBus.register(
            saveEventListener,
            MeCardSavingType.ME_CARD_SAVING_STARTED,
            MeCardSavingType.ME_CARD_SAVING_ENDED,
            MeCardSavingType.ME_CARD_SAVING_FAILED
        )
        MeCardManager.instance.addListener(syncListener)
    }

    public override fun onStop() {
        super.onStop()
        EventBus.unregister(saveEventListener)
        MeCardManager.instance.removeListener(syncListener)
    }

    /**
     * Declared after onStart but set up in the constructor like every property initializer, so it
     * exists before onStart uses it. Each sync notification reloads the card from the repository.
     */
    private val syncListener: MeCardManager.MeCardListener = MeCardManager.MeCardListener {
        loadContactData()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any non-OK result, whatever its code, re-enables the grid and returns without calling
        // super.
        if (resultCode != Activity.RESULT_OK) {
            setAdapterEnabled(true)
            return
        }
        when (requestCode) {
            1 -> loadContactData()
            // Login (2) and logout (3) results carry the network type; when it can be read, the
            // grid is rebuilt so the network moves between the logged-in and other groups, and its
            // spinner flag is cleared. data!! throws on a missing intent.
            2, 3 -> {
                val isTypeFromCookie: SocialNetworkType? =
                    SocialNetworkLoginOrLogoutActivity.readNetworkType(data!!)
                if (isTypeFromCookie != null) {
                    rebuildAdapter()
                    setNetworkLoading(false, isTypeFromCookie)
                }
                setAdapterEnabled(true)
            }
            else -> {}
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs on a worker thread: prefetches the ME data type across the social network managers,
     * then syncs and saves the card; it returns null because callers need only completion.
     */
    private class MeCardSavingLoader(context: Context) : BaseAsyncLoader<Void?>(context) {
        @WorkerThread
        public override fun loadInBackground(): Void? {
            SocialNetworkManagers.prefetchAll(SocialNetworkManagers.DataType.ME)
            MeCardManager.instance.syncAndSave()
            return null
        }
    }

    companion object {
        /**
         * Set once when the companion object is initialized, so every instance of this fragment
         * uses the same two ids in the activity's LoaderManager.
         */
        private val imageLoaderId: Int = BaseAsyncLoader.getNewUniqueLoaderId()
        private val saveLoaderId: Int = BaseAsyncLoader.getNewUniqueLoaderId()
    }
}
