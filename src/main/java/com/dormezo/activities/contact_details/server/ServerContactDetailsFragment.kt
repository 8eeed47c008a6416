/*
 * Shows a caller-ID contact built from an ICEContact passed in the fragment arguments, and lets
 * the user block or unblock it, save it to the address book, suggest a name and open its social
 * profiles. loadContactData reads the contact and an optional device contact Uri, and initViews
 * fills the header from them. onViewCreated then reconnects to any status and save loaders still
 * running and re-binds an open block dialog. Loader results update blockState or the contact and
 * call invalidateOptionsMenu, and onCreateOptionsMenu rebuilds the menu and operation buttons from
 * that state. Loader ids live in the companion object, so a recreated fragment finds the loaders
 * its previous instance started, and onDestroy keeps them alive across configuration changes.
 */
package com.dormezo.activities.contact_details.server

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresPermission
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormezo.syncmecore.utils.ViewUtils
import app.util.StatusBarUtils
import app.util.isFragmentGone
import app.util.resolveFragmentColor
import app.util.setClickCallback
import app.util.setDrawablesRelative
import app.util.setDrawablesRelativeRes
import app.util.setTextOrHide

import loaders.SaveContactLoader
import app.contacts.ContactCache
import app.contacts.util.PhoneNumbers
import app.contacts.util.SocialNetworkOrder
import app.contacts.util.SocialProfileOpener
import app.collections.collectionSize
import app.dialogs.AfterCallBlockDialog
import app.dialogs.ContactNameSaver
import app.dialogs.SuggestNameDialog
import app.contactdetails.JobAndCompanyInfo
import app.contactdetails.SocialNetworkClickListener
import app.contactdetails.SpamReportLoader
import model.Address2
import model.LabeledValue
import app.callerid.convert.SocialNetworkEntityConverter
import socialprofile.SocialNetworkTypeBase
import socialprofile.SocialNetworkWebpageDetails
import networks.picker.NetworkPickerAdapter

import com.dormezo.activities.contact_details.BaseContactDetailsFragment
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.main_activity.fragment_block.BlockedContactEvent
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SocialNetworkEntity
import com.dormezo.general.enums.PreInviteFriendsScreen
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.sn_managers.no_access_fb.FacebookRestrictions
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.syncmecore.ui.DialogListener
import com.dormezo.syncmecore.ui.addToFragmentManager
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.types.AddressTypeUtils
import com.dormezo.utils.types.PhoneTypeUtils
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork

import java.util.Date

/**
 * Acts as the click listener for the social network picker and as the result listener for
 * SuggestNameDialog. blockState moves from INIT to LOADING while a SpamReportLoader runs, then to
 * BLOCKED or UNBLOCKED, and that value decides which block entry the menu and operation bar show.
 */
@SuppressLint("UseRequireInsteadOfGet")
class ServerContactDetailsFragment : BaseContactDetailsFragment(), SocialNetworkClickListener, SuggestNameDialog.OnContactNameListener {

    /**
     * Assigned in loadContactData; any read before that throws. The name dialogs replace
     * contactName on this object, and a finished save sets its device-contact flag.
     */
    private lateinit var iceContact: ICEContact
    /**
     * Comes from the arguments; when it is non-null, loadContactData marks the contact as a device
     * contact.
     */
    private var deviceContactUri: Uri? = null

    /**
     * Created on the first non-empty network list and reused afterwards, so later updates only
     * replace its data.
     */
    private var socialNetworksAdapter: NetworkPickerAdapter? = null
    /**
     * Stays null until the details loader finishes; while it is null, buildSocialNetworkList
     * returns null and the network container stays hidden.
     */
    private var socialNetworks: List<SocialNetworkEntity>? = null
    private var blockState = BlockState.INIT

    private var addressBookResult: Boolean? = null
    /**
     * Kept so the same dialog can be dismissed later; null whenever no progress dialog is held.
     */
    private var progressDialog: Dialog? = null

    /**
     * A single callbacks object, so that both a new save and a save found running after recreation
     * deliver into this fragment. The loader gets the photo path, the formatted main number and
     * the current name, which onContactNameUpdate sets just before the save starts.
     */
    private val saveContactCallbacks = object : LoaderCallbacks<Intent>() {
        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.WRITE_CONTACTS)
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Intent> =
                SaveContactLoader(activity!!,
                        iceContact.photoPath,
                        PhoneNumbers.format(iceContact.contactPhoneNumber),
                        iceContact.contactName,
                        null
                )

        // A non-null Intent means the contact was saved, and its extra carries the new device
        // contact Uri.
        override fun onLoadFinished(genericLoader: Loader<Intent>, result: Intent?) {
            // When the fragment is gone, the loader is left in place. onDestroy removes it unless
            // a configuration change is under way, and in that case the next instance reattaches
            // in onViewCreated.
            if (isFragmentGone()) {
                return
            }

            showProgressDialog(false)
            // Destroying the loader matters because initLoader on an existing id reuses that
            // loader and delivers its old result. It also makes the getLoader checks in
            // onContactNameUpdate and onViewCreated see that no save is pending.
            LoaderManager.getInstance(activity!!).destroyLoader(addContactLoaderId)

            // A null result shows no toast and leaves the contact flags unchanged, but the header
            // below is still refreshed.
            if (result != null) {
                Toast.makeText(activity, com.dormezo.syncmeapp.R.string.toast_contact_saved_to_address_book, Toast.LENGTH_SHORT).show()
                iceContact.setIsDeviceContact(true)
                getContactDetailsView()?.onDeviceContactUriLoaded(
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                            result.getParcelableExtra("extra_device_contact_uri", Uri::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            result.getParcelableExtra<Parcelable>("extra_device_contact_uri") as? Uri
                        })
            }

            // Redraws the header with the name chosen in the add-to-address-book dialog and
            // re-binds the name click target.
            setContactData(iceContact.contactName, iceContact.contactPhoneNumber, iceContact.allPhones)
            setupNameClickListener()
        }
    }

    /**
     * Any address book change discards the old existence check and starts a fresh one for the
     * current number.
     */
    private val contactsChangeListener = ContactCache.AddressBookListener {
        reloadAddressBookStatus()
    }

    //========================================================================================================

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered on attach and removed in onDetach, so the cache calls back only while the
        // fragment is attached.
        ContactCache.addListener(contactsChangeListener)
    }

    override fun onDetach() {
        super.onDetach()
        ContactCache.removeListener(contactsChangeListener)
    }

    //========================================================================================================

    private fun showBlockDialog(block: Boolean?) {
        // With block null, the dialog already showing under AfterCallBlockDialog.TAG is looked up
        // so it can be re-bound after recreation; nothing happens when there is none. True or
        // false creates and shows a new dialog for blocking or unblocking.
        val supportFragmentManager = activity!!.supportFragmentManager

        val afterCallBlockDialog: AfterCallBlockDialog? =
                if (block == null)
                    supportFragmentManager.findFragmentByTag(AfterCallBlockDialog.TAG) as AfterCallBlockDialog?
                else
                    AfterCallBlockDialog().configure(block, iceContact.contactName).also { it.show(supportFragmentManager, AfterCallBlockDialog.TAG) }

        // The listener is set on every call, so a dialog found again after recreation reports to
        // this instance rather than to the destroyed one.
        afterCallBlockDialog?.setDialogListener(object : DialogListener() {
            override fun onPositivePressed(dialog: DialogInterface?) {
                super.onPositivePressed(dialog)
                with(afterCallBlockDialog) {
                    // The dialog's askToMarkAsSpam decides the action, not the argument the dialog
                    // was opened with; this local shadows the outer block parameter.
                    val block = askToMarkAsSpam
                    AnalyticsService.trackContactDetailsEvent(if (block) AnalyticsService.ContactDetailsEvent.BLOCK_PRESSED else AnalyticsService.ContactDetailsEvent.UNBLOCK_PRESSED)

                    if (block) {
                        //block suggested name if chosen
                        applySuggestedName(enteredName, true)
                    }

                    // A non-null value makes loadBlockStatus start a new loader that applies the
                    // change instead of only reading the status.
                    loadBlockStatus(block)
                }
            }
        })
    }

    //========================================================================================================

    private fun loadBlockStatus(block: Boolean?) {
        // With block null the current status is only queried, and a finished loader's cached
        // result is reused. With true or false the old loader is dropped and a new
        // SpamReportLoader applies that action.
        val loaderManager = LoaderManager.getInstance(activity!!)
        // Read once here; the loader constructor asserts it is non-null, so a contact without a
        // main number throws when the loader is created.
        val phoneNumber = mainPhoneNumber

        val existingLoader = if (block != null)
            // The old loader must be destroyed, otherwise initLoader would reuse it, keep its
            // original block argument and never apply the new action.
            null.also { loaderManager.destroyLoader(blockStatusLoaderId) }
        else
            loaderManager.getLoader<Boolean>(blockStatusLoaderId) as SpamReportLoader?

        if (existingLoader != null && existingLoader.hasResult) {
            blockState = if (existingLoader.result == true) BlockState.BLOCKED else BlockState.UNBLOCKED
            activity!!.invalidateOptionsMenu()

        } else {
            // In LOADING the menu and operation bar leave out the block entry, so no second action
            // can start before the result arrives.
            blockState = BlockState.LOADING

            // For a plain query the menu needs no refresh, because INIT and LOADING render the
            // same thing.
            if (block != null)
                activity!!.invalidateOptionsMenu()

            loaderManager.initLoader(blockStatusLoaderId, null, object : LoaderCallbacks<Boolean>() {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> =
                        SpamReportLoader(activity!!, block, iceContact, phoneNumber!!)

                override fun onLoadFinished(genericLoader: Loader<Boolean>, data: Boolean?) {
                    // Dispatched before the isFragmentGone check, so the block change is announced
                    // even if this screen has already closed.
                    if (block != null)
                        BlockedContactEvent().dispatch()

                    if (isFragmentGone())
                        return

                    // The loader is expected to always return a value; a null result throws here.
                    blockState = if (data!!) BlockState.BLOCKED else BlockState.UNBLOCKED
                    activity!!.invalidateOptionsMenu()
                }
            })
        }
    }

    //========================================================================================================

    private fun buildSocialNetworkList(): ArrayList<SocialNetworkWebpageDetails>? {
        // Keyed by the network type string, so when two entities share a type the later one
        // overwrites the earlier and only one icon appears.
        val result = HashMap<String, SocialNetwork>()

        socialNetworks?.forEach { networkEntity ->
            val socialNetworkTypeStr = networkEntity.socialNetworkType!!

            // Both the type string and its lookup are asserted non-null, so an entity with a
            // missing or unknown type throws.
            val socialNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(socialNetworkTypeStr)!!
            // Networks that FacebookRestrictions rejects are left out of the list.
            if (FacebookRestrictions.isNetworkSupported(socialNetworkType)) {
                val netDetails = SocialNetworkEntityConverter().convertSecond(networkEntity)
                result[socialNetworkTypeStr] = netDetails
            }
        }

        // An empty result becomes null, so callers have a single "nothing to show" case;
        // collectionSize and isNullOrEmpty both accept null.
        return when {
            result.isNotEmpty() -> SocialNetworkOrder.sortByNetworkType(result.values)
            else -> null
        }
    }

    private fun onUpgradeCardClicked(v: View) {
        startActivity(InAppBillingActivity.createIntent(activity!!, PrePurchaseScreen.SERVER_CONTACT_DETAILS_FRAGMENT__UPGRADE_CARD_VIEW))
    }

    /**
     * Only opens the name dialog in ADD_TO_AB mode; the actual save starts when the dialog calls
     * onContactNameUpdate. The main number is asserted non-null.
     */
    private fun addToAddressBook() {
        AnalyticsService.trackContactDetailsEvent(AnalyticsService.ContactDetailsEvent.ADD_TO_AB_PRESSED)
        SuggestNameDialog.newInstance(SuggestNameDialog.SuggestNameMode.ADD_TO_AB, iceContact.contactName, iceContact.contactPhoneNumber!!).addToFragmentManager(childFragmentManager)
    }

    private fun onToolbarUpgradeClicked() {
        startActivity(InAppBillingActivity.createIntent(activity!!, PrePurchaseScreen.SERVER_CONTACT_DETAILS_FRAGMENT__TOOLBAR_UPGRADE_BUTTON))
    }

    /**
     * Guards against a menu item left over from an earlier state opening the opposite dialog.
     */
    private fun onBlockMenuClicked() {
        if (blockState == BlockState.UNBLOCKED)
            showBlockDialog(true)
    }

    private fun onUnblockMenuClicked() {
        if (blockState == BlockState.BLOCKED)
            showBlockDialog(false)
    }

    /**
     * The save menu item, the save button and the save bar all lead to the same dialog flow.
     */
    private fun onSaveMenuClicked() {
        addToAddressBook()
    }

    private fun onSaveButtonClicked(v: View) {
        addToAddressBook()
    }

    private fun onSuggestNameButtonClicked(v: View) {
        suggestContactName()
    }

    private fun onSaveBarClicked(v: View) {
        addToAddressBook()
    }

    private fun onInviteClicked(v: View) {
        showInviteFriends(null, PreInviteFriendsScreen.SERVER_CONTACT_DETAILS_FRAGMENT)
    }

    /**
     * The analytics event differs depending on whether a name is already known. The dialog is
     * prefilled with that name, or with null or empty for an unrecognized contact.
     */
    private fun suggestContactName() {
        val suggestedName = iceContact.contactName
        val hasSuggestName = !iceContact.contactName.isNullOrEmpty()
        if (isFragmentGone())
            return

        if (hasSuggestName)
            AnalyticsService.trackContactDetailsEvent(AnalyticsService.ContactDetailsEvent.SERVER_CONTACT_DETAILS_FRAGMENT__CLICKED_TO_SUGGEST_NAME_FOR_RECOGNIZED_CONTACT)
        else
            AnalyticsService.trackContactDetailsEvent(AnalyticsService.ContactDetailsEvent.SERVER_CONTACT_DETAILS_FRAGMENT__CLICKED_TO_SUGGEST_NAME_FOR_UNRECOGNIZED_CONTACT)

        SuggestNameDialog.newInstance(SuggestNameDialog.SuggestNameMode.SUGGEST_NAME, suggestedName, iceContact.contactPhoneNumber!!).addToFragmentManager(childFragmentManager)
    }

    /**
     *
     * @return `true` - if change is suggested otherwise `false`
     */
    private fun applySuggestedName(newSuggestedName: String?, alsoSave: Boolean): Boolean {
        // A null or empty suggestion changes nothing and reports false.
        if (newSuggestedName.isNullOrEmpty())
            return false

        val prevSuggestedName = iceContact.contactName

        //if name wasn't changed - do nothing
        if (prevSuggestedName.isNullOrEmpty() || prevSuggestedName != newSuggestedName) {
            // The block dialog passes true to persist the name; a SUGGEST_NAME result passes false
            // and only updates this screen.
            if (alsoSave)
                ContactNameSaver.trySaveSuggestedName(prevSuggestedName, newSuggestedName, iceContact.contactPhoneNumber)

            iceContact.contactName = newSuggestedName

            // The title and the name click target are refreshed so the header matches the new name
            // at once.
            getContactDetailsView()?.setTitle(newSuggestedName)
            setupNameClickListener()

            return true
        }

        return false
    }

    /**
     * INIT and LOADING leave the button as it was last set up, with its text, icon and listener
     * unchanged.
     */
    private fun updateBlockButton(btn: AppCompatTextView) {
        when (blockState) {
            ServerContactDetailsFragment.BlockState.INIT -> {
            }

            ServerContactDetailsFragment.BlockState.LOADING -> {
            }

            ServerContactDetailsFragment.BlockState.BLOCKED -> {
                // Unblock uses the primary color and block uses the spam color on the same icon.
                setupOperationButton(btn, com.dormezo.syncmeapp.R.string.com_dormezo_unblock, com.dormezo.syncmeapp.R.drawable.do_not_disturb_rounded_sign, com.dormezo.syncmeapp.R.color.colorPrimary, View.OnClickListener(this::onUnblockButtonClicked))
            }

            ServerContactDetailsFragment.BlockState.UNBLOCKED -> {
                setupOperationButton(btn, com.dormezo.syncmeapp.R.string.com_dormezo_block, com.dormezo.syncmeapp.R.drawable.do_not_disturb_rounded_sign, com.dormezo.syncmeapp.R.color.spamColor, View.OnClickListener(this::onBlockButtonClicked))
            }
        }
    }

    /**
     * Re-checks the state at click time because the button may show an older state.
     */
    private fun onUnblockButtonClicked(v: View) {
        if (blockState == BlockState.BLOCKED)
            showBlockDialog(false)
    }

    private fun onBlockButtonClicked(v: View) {
        if (blockState == BlockState.UNBLOCKED)
            showBlockDialog(true)
    }

    /**
     * A null colorId sets the drawable untinted; otherwise the fragment-resolved color tints it
     * through ViewUtils.
     */
    private fun setupOperationButton(btn: AppCompatTextView, @StringRes textId: Int, @DrawableRes drawableTopId: Int, @ColorRes colorId: Int?, onClickListener: View.OnClickListener) {
        btn.setText(textId)

        if (colorId == null)
            btn.setDrawablesRelativeRes(top = drawableTopId)
        else
            btn.setDrawablesRelative(top = resolveFragmentColor(colorId).let { ViewUtils.getTintedDrawable(activity!!, drawableTopId, it) })

        btn.setOnClickListener(onClickListener)
    }

    //========================================================================================================

    private fun loadAddressBookStatus(forceRefresh: Boolean) {
        // forceRefresh drops the previous loader so that initLoader builds a new one; without it,
        // initLoader reuses the existing loader and its last result.
        val ldrMngr = LoaderManager.getInstance(activity!!)
        if (forceRefresh)
            ldrMngr.destroyLoader(addressBookCheckLoaderId)

        // The number is captured when the loader is created, and onViewCreated later compares the
        // loader's copy with the contact's number.
        val phoneNumber = iceContact.contactPhoneNumber

        ldrMngr.initLoader(addressBookCheckLoaderId, null, object : LoaderCallbacks<Boolean>() {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> = ExistsInAddressBookLoader(activity!!, phoneNumber)

            override fun onLoadFinished(genericLoader: Loader<Boolean>, existsInAddressBook: Boolean?) {
                if (isFragmentGone())
                    return

                // The boolean itself is not stored here; the result only triggers a menu rebuild.
                activity!!.invalidateOptionsMenu()
            }
        })
    }

    //========================================================================================================

    private fun setupNameClickListener() {
        // Makes the name view a focusable click target with the theme's selectable background. It
        // is called after initViews, after a save finishes and after a rename.
        with(getNameView()) {
            setOnClickListener(this@ServerContactDetailsFragment::onNameClicked)
            isFocusable = true
            activity?.let {
                StatusBarUtils.resolveAttrResourceId(it, androidx.appcompat.R.attr.selectableItemBackground).let {
                    setBackgroundResource(it)
                }
            }
        }
    }

    private fun onNameClicked(view: View) {
        suggestContactName()
    }

    private fun showProgressDialog(show: Boolean) {
        if (show) {
            // A new dialog is created only when none is held or the held one is no longer showing.
            // It is indeterminate and cancelable.
            if (progressDialog == null || !progressDialog!!.isShowing)
                progressDialog = ProgressDialog.show(activity, null, getString(com.dormezo.syncmeapp.R.string.please_wait_), true, true)
        } else {
            // Dismissing and clearing the reference lets the next show call create a new dialog.
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    private fun reloadAddressBookStatus() {
        loadAddressBookStatus(true)
    }

    /**
     * At most one entry, the main number labelled MAIN; an empty list when the contact has no
     * number.
     */
    override fun getPhones(): List<LabeledValue<String>> {
        val list = arrayListOf<LabeledValue<String>>()

        if (!iceContact.contactPhoneNumber.isNullOrEmpty())
            list.add(LabeledValue(iceContact.contactPhoneNumber, false, PhoneTypeUtils.PhoneType.MAIN.phoneTypeName))

        return list
    }

    @UiThread
    override fun initViews() {
        recyclerView.layoutManager = object : LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) {
            // Scrolling is enabled only when there is more than one network icon, so a single icon
            // stays still.
            override fun canScrollHorizontally(): Boolean = recyclerView.adapter != null && recyclerView.adapter!!.itemCount > 1
        }

        with(iceContact) {
            setContactData(contactName, contactPhoneNumber, allPhones)
        }
        setupNameClickListener()

        getUpgradeCard().setOnClickListener(this::onUpgradeCardClicked)
    }

    override fun shouldHideSocialNetworks(): Boolean = false

    @UiThread
    override fun loadContactData() {
        // The arguments are required; a missing bundle or a missing contact throws, because of the
        // cast and the trailing assertion.
        val args = arguments as Bundle

        iceContact = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            args.getSerializable("extra_contact_details_object", ICEContact::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getSerializable("extra_contact_details_object") as? ICEContact
        }!!
        // Stays null when the number cannot be parsed.
        normalizedPhone = PhoneNumbers.parse(iceContact.contactPhoneNumber)?.normalizedNumber

        // Optional; when present, the contact is treated as already being in the address book.
        deviceContactUri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            args.getParcelable("extra_device_contact_uri", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable<Parcelable>("extra_device_contact_uri") as? Uri
        }

        if (deviceContactUri != null)
            iceContact.setIsDeviceContact(true)
    }

    /**
     * Holds at most one address, built from formattedGeoLocation and labelled OTHER; an empty list
     * when there is no location.
     */
    override fun getAddresses(): MutableList<LabeledValue<Address2>>? = arrayListOf<LabeledValue<Address2>>().apply {
        if (!iceContact.formattedGeoLocation.isNullOrEmpty())
            add(LabeledValue(Address2().apply { formattedAddress = iceContact.formattedGeoLocation }, false, AddressTypeUtils.AddressType.OTHER.addressTypeName))
    }

    /**
     * Returns null for birthday, emails, job and nicknames, because this screen supplies none of
     * these sections.
     */
    override fun getBirthday(): LabeledValue<Date>? = null

    override fun getEmails(): MutableList<LabeledValue<String>>? = null

    override fun getJobAndCompany(): MutableList<LabeledValue<JobAndCompanyInfo>>? = null

    override fun getNicknameItems(): MutableList<LabeledValue<String>>? = null

    //============================================================================================================

    @UiThread
    override fun onDetailsLoaded(loader: BaseContactDetailsFragment.DetailsLoader) {
        super.onDetailsLoaded(loader)

        // The cast holds because createDetailsLoader always returns a SocialNetworksLoader.
        socialNetworks = (loader as SocialNetworksLoader).socialNetworkEntities
        updateSocialNetworks()
    }

    // Shows the spam report count, or a "no more details" note for unknown non-device contacts
    override fun updateSubtitle(): Boolean {
        // When the base class has already set the subtitle, that result is kept.
        if (super.updateSubtitle())
            return true

        if (isFragmentGone())
            return true

        // For example, reportedAsSpam of 3 shows the spam text with 3. A zero count, no name and
        // no device contact shows the no-more-details text. Anything else passes null, which hides
        // the subtitle.
        val subtitle: String? = if (iceContact.reportedAsSpam > 0)
            getString(com.dormezo.syncmeapp.R.string.com_dormezo_reported_as_spam, iceContact.reportedAsSpam)
        else if (iceContact.contactName.isNullOrEmpty() && !iceContact.isDeviceContact)
            getString(com.dormezo.syncmeapp.R.string.activity_contact_details__no_more_details_title)
        else
            null

        getSubtitleView().setTextOrHide(subtitle)
        return true
    }

    override fun createDetailsLoader(activity: FragmentActivity, mainContactPhoneNumber: String?, allContactPhoneNumbers: MutableList<String>?): BaseContactDetailsFragment.DetailsLoader =
            SocialNetworksLoader(activity, mainContactPhoneNumber, allContactPhoneNumbers)

    override fun onSocialNetworkClicked(viewClicked: View, networkTypeStr: String, socialNetworkWebpageDetails: SocialNetworkWebpageDetails?, allowAccessToPersonData: Boolean) {

    }

    override fun onSocialNetworkAccessChanged(viewClicked: View, networkTypeStr: String, socialNetworkWebpageDetails: SocialNetworkWebpageDetails?, allowAccessToPersonData: Boolean) {
        // When access is allowed, both the looked-up type and the details are asserted non-null.
        // When it is not allowed, the purchase screen opens with prePurchaseScreen, which must be
        // set.
        val socialNetworkType = SocialNetworkTypeBase.getByNetworkTypeStr<SocialNetworkTypeBase>(networkTypeStr)

        if (allowAccessToPersonData) {
            SocialProfileOpener.open(context as Activity, socialNetworkType!!, socialNetworkWebpageDetails!!)
            AnalyticsService.trackContactDetailsEvent(AnalyticsService.ContactDetailsEvent.OPEN_SOCIAL_PROFILE_PRESSED)

        } else {
            startActivity(InAppBillingActivity.createIntent(activity!!, prePurchaseScreen!!))
        }
    }

    @UiThread
    protected fun updateSocialNetworks() {
        val networks = buildSocialNetworkList()

        val showFullData = PremiumFeatures.isShowFullData(mainPhoneNumber)

        with(getSocialNetworksContainer()) {
            // A null or empty list hides the container, and nothing else below runs.
            visibility = if (networks.collectionSize() > 0) View.VISIBLE else View.GONE
        }

        if (!networks.isNullOrEmpty()) {
            if (socialNetworksAdapter == null)
                socialNetworksAdapter = NetworkPickerAdapter(activity!!, this@ServerContactDetailsFragment, iconSize, spacing, columnCount)

            socialNetworksAdapter!!.setAllowAccessPersonData(showFullData)
            socialNetworksAdapter!!.setData(networks, null)

            with(recyclerView) {
                // With fewer than two networks overscroll is turned off, matching the layout
                // manager, which does not scroll then.
                overScrollMode = if (networks.size < 2) View.OVER_SCROLL_NEVER else View.OVER_SCROLL_ALWAYS
                // The adapter is assigned the first time; after that only a change notification is
                // needed, since setData already replaced the items.
                if (adapter !== socialNetworksAdapter)
                    adapter = socialNetworksAdapter
                else
                    socialNetworksAdapter!!.notifyDataSetChanged()
            }
        }
    }


    override fun onViewFullReportPressed(allowAccessToFullData: Boolean) {
        AnalyticsService.trackFullReportEvent(AnalyticsService.FullReportEvent.SERVER_CONTACT_DETAILS_FRAGMENT__PRESSED_ON_VIEW_FULL_REPORT, "allowAccessToFullData:$allowAccessToFullData", 0)
    }

    /**
     * SUGGEST_NAME only renames the contact on this screen. ADD_TO_AB stores the name and starts
     * the save loader with it.
     */
    override fun onContactNameUpdate(newSuggestedName: String, suggestNameMode: SuggestNameDialog.SuggestNameMode) {
        if (isFragmentGone())
            return

        when (suggestNameMode) {
            SuggestNameDialog.SuggestNameMode.SUGGEST_NAME -> applySuggestedName(newSuggestedName, false)

            SuggestNameDialog.SuggestNameMode.ADD_TO_AB -> {
                iceContact.contactName = newSuggestedName

                LoaderManager.getInstance(activity!!).run {
                    // If a save loader already exists, no second save starts; return@run leaves
                    // only the run block.
                    if (getLoader<Any>(addContactLoaderId) != null)
                        return@run

                    // The progress dialog stays up until saveContactCallbacks hides it when the
                    // save finishes.
                    showProgressDialog(true)
                    initLoader(addContactLoaderId, null, saveContactCallbacks)
                }
            }
        }
    }

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The upgrade item appears for any user who is not full premium.
        if (!PremiumFeatures.isFullPremium()) {
            menu.add(com.dormezo.syncmeapp.R.string.upgrade)
                    .setIcon(com.dormezo.syncmeapp.R.drawable.upgrade_icon)
                    .setClickCallback(this::onToolbarUpgradeClicked)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

        if (iceContact.isBigSpammer || iceContact.reportedAsSpam > 0) {
            with(binding.operationsBar.root) {
                visibility = View.GONE
            }

            // While the status is INIT or LOADING no block item is added; the rebuild after the
            // result adds it.
            when (blockState) {
                ServerContactDetailsFragment.BlockState.INIT -> {
                }

                ServerContactDetailsFragment.BlockState.LOADING -> {
                }

                ServerContactDetailsFragment.BlockState.BLOCKED -> {
                    menu.add(com.dormezo.syncmeapp.R.string.com_dormezo_unblock)
                            .setClickCallback(this::onUnblockMenuClicked)
                }

                ServerContactDetailsFragment.BlockState.UNBLOCKED -> {
                    menu.add(com.dormezo.syncmeapp.R.string.com_dormezo_block)
                            .setIcon(com.dormezo.syncmeapp.R.drawable.do_not_disturb_rounded_sign)
                            .setClickCallback(this::onBlockMenuClicked)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                }
            }

            menu.add(com.dormezo.syncmeapp.R.string.com_dormezo_after_call_action_save)
                    .setClickCallback(this::onSaveMenuClicked)

        } else {
            // Without a full name, the bar offers a name suggestion in place of the invite button.
            if (iceContact.fullName == null) {
                with(binding.operationsBar.root) {
                    visibility = View.VISIBLE
                }

                with(binding.operationsBar.button1) {
                    setupOperationButton(this, com.dormezo.syncmeapp.R.string.com_dormezo_after_call_action_save, com.dormezo.syncmeapp.R.drawable.contact, null, View.OnClickListener(this@ServerContactDetailsFragment::onSaveButtonClicked))
                }

                with(binding.operationsBar.button2) {
                    val icon = com.dormezo.syncmeapp.R.drawable.pencil
                    setupOperationButton(this, com.dormezo.syncmeapp.R.string.suggest_a_name, icon, null, View.OnClickListener(this@ServerContactDetailsFragment::onSuggestNameButtonClicked))
                }

                with(binding.operationsBar.button3) {
                    updateBlockButton(this)
                }

            } else {
                with(binding.operationsBar.root) {
                    visibility = View.VISIBLE
                }

                with(binding.operationsBar.button1) {
                    setupOperationButton(this, com.dormezo.syncmeapp.R.string.com_dormezo_after_call_action_save, com.dormezo.syncmeapp.R.drawable.contact, null, View.OnClickListener(this@ServerContactDetailsFragment::onSaveBarClicked))
                }

                with(binding.operationsBar.button2) {
                    updateBlockButton(this)
                }

                with(binding.operationsBar.button3) {
                    setupOperationButton(this, com.dormezo.syncmeapp.R.string.invite, com.dormezo.syncmeapp.R.drawable.paper_plane, null, View.OnClickListener(this@ServerContactDetailsFragment::onInviteClicked))
                }
            }
        }
    }

    enum class BlockState {
        INIT, BLOCKED, UNBLOCKED, LOADING
    }

    /**
     * The progress dialog is dismissed before super so its window does not outlive the activity.
     * Loaders are destroyed only when the activity is not changing configuration, so a rotation
     * keeps them for the next instance.
     */
    override fun onDestroy() {
        showProgressDialog(false)
        super.onDestroy()

        val act = activity
        if (act != null && !act.isChangingConfigurations) {
            LoaderManager.getInstance(act).apply {
                destroyLoader(saveContactLoaderId)
                destroyLoader(addressBookCheckLoaderId)
                destroyLoader(addContactLoaderId)
                destroyLoader(blockStatusLoaderId)
            }
        }
    }

    @UiThread
    override fun onResume() {
        super.onResume()

        updateSocialNetworks()

        val showFull = PremiumFeatures.isFullPremium()
        // For example, a contact reported as spam once by a user who is not full premium shows the
        // card; full premium users and non-spam contacts never see it.
        getUpgradeCard().visibility = if (showFull || !(iceContact.isBigSpammer || iceContact.reportedAsSpam > 0)) View.GONE else View.VISIBLE
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // A surviving address book loader is kept only if it checked the same number; otherwise it
        // is destroyed so it cannot report on another contact.
        var loader = with(LoaderManager.getInstance(activity!!)) {
            var ldr = getLoader<Boolean>(addressBookCheckLoaderId) as ExistsInAddressBookLoader?

            if (ldr != null) {
                if (ldr.phoneNumber != iceContact.contactPhoneNumber) {
                    destroyLoader(addressBookCheckLoaderId)
                    ldr = null

                } else {
                    if (ldr.hasResult)
                        addressBookResult = ldr.result
                }
            }

            return@with ldr
        }

        // Reattaches only to a matching check that is still running; a finished check's result was
        // already copied above.
        if (loader != null && !loader.hasResult) {
            loadAddressBookStatus(false)
        }

        // Queries the block status, or reuses a cached one, and re-binds a block dialog left open
        // by the previous instance.
        loadBlockStatus(null)
        showBlockDialog(null)

        // Re-attaches this instance's callbacks to a save left running by a previous instance.
        LoaderManager.getInstance(activity!!).run {
            if (getLoader<Any>(addContactLoaderId) != null) {
                // The progress dialog is shown again because onDestroy of the previous instance
                // dismissed it.
                showProgressDialog(true)
                initLoader(addContactLoaderId, null, saveContactCallbacks)
            }
        }
    }

    /**
     * Before the base loading work, reads the stored social network entities for the main number;
     * onDetailsLoaded then reads them from socialNetworkEntities.
     */
    private class SocialNetworksLoader(context: Context, mainContactPhoneNumber: String?, allContactPhoneNumbers: List<String>?)
                                    : BaseContactDetailsFragment.DetailsLoader(context, mainContactPhoneNumber, allContactPhoneNumbers) {

        var socialNetworkEntities: List<SocialNetworkEntity>? = null
            private set

        init {
            hasResult = false
        }

        override fun onLoadInBackground(): Void? {
            socialNetworkEntities = CallerIdDBManager.getSocialNetworksByPhone(mainPhoneNumber)
            return super.onLoadInBackground()
        }
    }

    /**
     * Reports true when ContactCache finds a contact for the number. phoneNumber is public so
     * onViewCreated can tell whether a surviving loader checked the same number.
     */
    private class ExistsInAddressBookLoader(context: Context, val phoneNumber: String?) : BaseAsyncLoader<Boolean>(context) {

        @WorkerThread
        override fun loadInBackground(): Boolean = ContactCache.loadContactByPhone(phoneNumber, false) != null
    }

    companion object {

        /**
         * Each id is generated once when the class is initialized and shared by all instances,
         * which is what lets a recreated fragment find loaders started by the previous one.
         */
        private val addContactLoaderId = BaseAsyncLoader.getNewUniqueLoaderId()
        private val saveContactLoaderId = BaseAsyncLoader.getNewUniqueLoaderId()
        private val blockStatusLoaderId = BaseAsyncLoader.getNewUniqueLoaderId()
        private val addressBookCheckLoaderId = BaseAsyncLoader.getNewUniqueLoaderId()
    }
}
