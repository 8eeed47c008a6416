/*
 * Shows the details screen for one address-book contact and keeps it current as social network
 * matches and caller ID themes change. loadContactData resolves the contact from one of three
 * argument sources, converts it to a SyncContactHolder and stores it through setContactHolder; the
 * getters then feed its fields to the base fragment. Device lookups run on loadExecutor and post
 * back to the main thread into updateContactUi, which can start a loader that refreshes matched
 * networks and computes themes before the contact is reloaded without cache. Network tile clicks
 * lead to login, the friend chooser or a match dialog, and their results return through
 * onActivityResult. Theme changes arrive as ContactThemeUpdate events. contactHolder is the shared
 * state, and many members dereference it with !!, so they must run only after a load has set it.
 */
package app.contactdetails2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.ContactsContract
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.core.view.OneShotPreDrawListener
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.callerid.convert.AddressFieldConverter
import app.callerid.convert.EmailFieldConverter
import app.callerid.convert.PhoneFieldConverter
import app.callerid.convert.WebsiteFieldConverter
import app.collections.collectionSize
import app.contacts.ContactCache
import app.contacts.util.PhoneNumbers
import app.contacts.util.SocialProfileOpener
import app.contactdetails.ContactDetails
import app.contactdetails.ContactDetailsView
import app.contactdetails.JobAndCompanyInfo
import app.events.AppEvent as BaseEvent
import app.events.EventBus
import lifecycle.LifecycleEvent
import model.Address2
import model.LabeledValue
import app.permissions.groups.PhoneDataGroup
import app.prefs.AppPreferences
import sync.ContactConverter
import sync.DataSourceUpdater
import app.sync.manager.SocialNetworkManagers
import sync.trigger.ContactSyncDelegate
import app.util.BitmapUtils
import app.util.StatusBarUtils
import app.util.StringUtils2
import com.dormezo.syncmecore.utils.ViewUtils
import app.util.isActivityInvalid
import app.util.isFragmentGone
import app.util.runOnMainThread
import app.util.setClickCallback
import callerid.theme.ContactThemeUpdate
import com.dormezo.activities.birthday.greeting_card_chooser.GreetingCardChooserActivity
import com.dormezo.activities.caller_id_theme_chooser.CallerIdThemeChooserActivity
import com.dormezo.activities.caller_id_theme_chooser.CallerIdThemeChooserViewModel
import com.dormezo.activities.contact_details.BaseContactDetailsFragment
import com.dormezo.activities.friend_chooser.FriendChooserActivity
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity
import com.dormezo.birthdays.objects.BirthdayObject
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdResourcesManager
import com.dormezo.caller_id.full_screen_caller_id.Theme
import com.dormezo.db.DBProvider
import com.dormezo.device.update.ContactUpdatesHolder
import com.dormezo.device.update.ContactsUpdatersManager
import com.dormezo.dialogs.CustomBounceDialog
import com.dormezo.dialogs.ViewSwitcherDialogCustomLinearLayout
import com.dormezo.general.enums.PreInviteFriendsScreen
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.sn_managers.premium.BrataLorManager
import com.dormezo.sn_managers.no_access_fb.FacebookRestrictions
import com.dormezo.sync.sync_model.Match
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks as BaseLoaderCallbacks
import com.dormezo.syncmecore.concurrency.SignalLatch
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.utils.NamesHelper
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.concurrency.ThreadPoolScheduler
import com.dormezo.utils.images.AutoTaskManager
import com.dormezo.utils.images.ImageAccessHelper
import com.dormezo.utils.tryStartActivity
import logging.Logger
import socialprofile.SocialNetworkWebpageDetails
import socialnetwork.SocialNetworkSelector
import java.util.Date
import java.util.EnumSet
import java.util.Stack
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

/**
 * contactHolder stays null until the first successful load, so every path that uses !! on it
 * depends on being reached only after updateContactUi or loadContactData has run.
 */
@SuppressLint("UseRequireInsteadOfGet")
class ContactDetailsFragment : BaseContactDetailsFragment() {

    /**
     * Decides how handleNetworkClick treats a tap on a matched network.
     * ASK_FOR_BUYING_BEFORE_DETAILS_DIALOG goes straight to billing.
     * ASK_FOR_BUYING_IN_DETAILS_DIALOG_VIA_VIEW_PROFILE_BUTTON opens the dialog with a lock icon
     * and sends its view-profile button to billing. ALLOW_FULL_ACCESS opens the profile.
     */
    private enum class PersonDataGrantType {
        ASK_FOR_BUYING_BEFORE_DETAILS_DIALOG,
        ASK_FOR_BUYING_IN_DETAILS_DIALOG_VIA_VIEW_PROFILE_BUTTON,
        ALLOW_FULL_ACCESS
    }

    /**
     * One tile in the network list. isLoading is the only mutable field; setNetworkLoading flips
     * it while a sync for that network runs, and every rebuild in updateNetworkList starts it at
     * false again.
     */
    class NetworkLoadingItem(val contactHolder: SyncContactHolder, val networkType: SocialNetworkType, var isLoading: Boolean)

    /**
     * Current contact. It is assigned only through setContactHolder, and a failed reload never
     * sets it back to null.
     */
    private var contactHolder: SyncContactHolder? = null
    /**
     * Set from the details object or the "extra_contact_key" argument. eventSubscriber checks it
     * before contactHolder's key when deciding whether a theme event belongs to this screen, and
     * the theme chooser receives it.
     */
    private var contactKey: String? = null
    private var contactId: String? = null
    /**
     * Copy of the matched list taken just before a match or an update starts. updateContactUi
     * compares it with the reloaded list to find which network changed. While it is null, every
     * reload just rebuilds the list.
     */
    private var matchedNetworks: List<Match>? = null
    /**
     * Created on the first updateNetworkList call and reused afterwards, so onResume only touches
     * it once the list exists.
     */
    private var networksAdapter: NetworkAdapter? = null
    /**
     * The open match dialog. While it is non-null, handleNetworkClick ignores taps. The dismiss
     * listener and onDestroyView clear it.
     */
    private var dialog: CustomBounceDialog? = null
    /**
     * Every contact load is submitted here. onActivityResult also uses it to defer result handling
     * until contactHolder exists.
     */
    private val loadExecutor = AsyncTaskManager(1, 1, 10)
    private val contactRepository = ContactCache
    /**
     * Tasks run after an authorization result: a cancelled result clears all of them, and an OK
     * result pops and runs only the most recent one.
     */
    private val pendingTasks = Stack<Runnable>()
    private val contactUpdater = ContactSyncDelegate()
    /**
     * Given to the AutoTaskManager that the theme adapter uses in onViewCreated.
     */
    private val dataExecutor = AsyncTaskManager(1, 6, 10)

    /**
     * Initial loads always allow the cache. Reloads after a sync call loadContactDetails directly
     * with useCache false.
     */
    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    private fun loadContactInternal(uri: Uri?, key: String?, syncId: String?, phoneNumber: String?, syncAnimationEnabled: Boolean) {
        loadContactDetails(uri, key, syncId, phoneNumber, syncAnimationEnabled, true)
    }

    /**
     * Lookup order: the given uri alone; otherwise key plus syncId, then the lookup URI built from
     * key, then the phone number. The photo is read on this worker thread, keyed by the found
     * contact's converted key, or by the raw key when nothing was found. The result is then
     * applied on the main thread.
     */
    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    private fun loadContactDetails(uri: Uri?, key: String?, syncId: String?, phoneNumber: String?, syncAnimationEnabled: Boolean, useCache: Boolean) {
        var contact = if (uri != null) contactRepository.loadContactByUri(uri) else contactRepository.loadContact(key, syncId, useCache)

        // Contact with this ID was not found - try the lookup uri, then the phone
        if (uri == null) {
            if (contact == null && key != null) {
                contact = contactRepository.loadContactByUri(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, key))
            }

            if (contact == null) {
                contact = contactRepository.loadContactByPhone(phoneNumber, useCache)
            }
        }

        val contactBitmap = contactRepository.getContactPhoto(contact?.let { ContactConverter().convertFirst(it).contact.contactKey } ?: key, true)

        contact.let {
            runOnMainThread {
                // The fragment may have been detached while the worker ran, and touching views or
                // the activity then would fail.
                if (isFragmentGone(this@ContactDetailsFragment)) return@runOnMainThread

                // A null result leaves any earlier holder in place. Because of this, a failed
                // reload refreshes the UI with the previous contact and does not close the screen.
                if (it != null) setContactHolder(ContactConverter().convertFirst(it))
                updateContactUi(syncAnimationEnabled, contactBitmap)
            }
        }
    }

    /**
     * Applies a finished load to the screen: name and phones, the network list, the device photo,
     * and possibly a network refresh. It closes the activity when no contact was ever found.
     */
    @UiThread
    @SuppressLint("MissingPermission", "StaticFieldLeak")
    private fun updateContactUi(syncAnimationEnabled: Boolean, contactBitmapFromDevice: Bitmap?) {
        val activity = activity ?: return
        if (isActivityInvalid(activity)) {
            return
        }

        val contactHolder = contactHolder

        // Contact does not exists
        if (contactHolder == null) {
            Toast.makeText(context, R.string.activity_contact_details__toast_contact_not_found, Toast.LENGTH_SHORT).show()
            activity.finish()
            return
        }

        // onCreateOptionsMenu adds nothing while contactHolder is null, so the menu is rebuilt
        // here once a contact exists.
        activity.invalidateOptionsMenu()

        // Update local contact data
        contactHolder.let {
            setContactData(it.contact.displayName, it.contact.contactPhoneNumber, it.contact.allPhones)

            val matchedBefore = matchedNetworks.collectionSize()
            val matchedAfter = it.matchedNetworks.collectionSize()

            //how many and which networks should be loaded
            val previousNetworks = this.matchedNetworks
            // Example: the snapshot holds FACEBOOK and the reload holds FACEBOOK and LINKEDIN.
            // Before 1 is less than after 2, so the shorter snapshot is excluded from the longer
            // reload, giving [LINKEDIN]. The list is rebuilt and LINKEDIN's spinner is cleared.
            // When a network was removed, the arguments swap so the removed match is found
            // instead.
            if (previousNetworks != null && matchedBefore != matchedAfter) {
                val loadingNetworks: List<Match> = if (matchedBefore > matchedAfter) {
                    excludeMatchedNetworks(it.matchedNetworks, previousNetworks)
                } else {
                    excludeMatchedNetworks(previousNetworks, it.matchedNetworks)
                }

                // Only the first changed network is looked at. When it is MECARD or nothing
                // differs by type, this branch leaves the list as it was.
                if (loadingNetworks.isNotEmpty() && loadingNetworks[0].networkType != SocialNetworkType.MECARD) {
                    updateNetworkList()
                    setNetworkLoading(loadingNetworks[0].networkType, false)
                }
            } else {
                // Equal counts or no snapshot: a full rebuild, which also clears every loading
                // flag.
                updateNetworkList()
            }

            adapter?.setContactBitmap(contactBitmapFromDevice)

            // Only the initial loads pass true. Reloads after a sync or a loader finish pass
            // false, so a finished loader does not start another one. The callbacks get false
            // here, so no refresh spinner is shown.
            if (syncAnimationEnabled) {
                LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, ContactLoaderCallbacks(activity, false, it, adapter))
            }
        }
    }

    /**
     * Gives BrataLorManager the contact's phone values before a login or a network selection. With
     * no phones, the earlier value is left unchanged.
     */
    private fun updatePriorityPhones() {
        val phones = phoneNumbersListFromLabeledValues
        if (phones != null && phones.isNotEmpty()) {
            val phoneStrings = ArrayList<String>()
            for (phoneNumber in phones) {
                phoneStrings.add(phoneNumber.value)
            }
            BrataLorManager.priorityPhones = phoneStrings
        }
    }

    /**
     * Birthday, uid and photos come only from a FACEBOOK match; without one, the birthday keeps
     * its default, and a match with no date gives 0. The first and last name always come from
     * splitting the display name. Requires contactHolder; only the greeting menu item calls this,
     * and that item is added after a null check.
     */
    private fun buildBirthdayObject(): BirthdayObject {
        val facebook = contactHolder!!.matchedNetworksMap[SocialNetworkType.FACEBOOK]

        val birthdayObject = BirthdayObject()
        birthdayObject.contactKey = contactHolder!!.contact.contactKey
        if (facebook != null) {
            birthdayObject.birthday = facebook.birthdate?.birthdate?.time ?: 0
            birthdayObject.networkType = SocialNetworkType.FACEBOOK.socialNetworkTypeStr
            birthdayObject.uid = facebook.uId
        }

        val holder = NamesHelper.generateContactName(contactHolder!!.contact.displayName)
        birthdayObject.firstName = holder.firstName
        birthdayObject.lastName = holder.lastName

        if (facebook != null) {
            birthdayObject.smallPhotoUrl = facebook.thumbnail
            birthdayObject.bigPhotoUrl = facebook.bigPhoto?.url
        }

        return birthdayObject
    }

    /**
     * Returns the entries of longerList whose network type does not appear in shorterList, keeping
     * their order. Only the type is compared. Example: shorter [FACEBOOK], longer [FACEBOOK,
     * LINKEDIN] gives [LINKEDIN]. Any duplicates in longerList are all kept.
     */
    private fun excludeMatchedNetworks(shorterList: List<Match>, longerList: List<Match>): List<Match> {
        val shortedListTypes = EnumSet.noneOf(SocialNetworkType::class.java)
        for (match in shorterList) {
            shortedListTypes.add(match.networkType)
        }

        val result = ArrayList<Match>()
        for (matchLong in longerList) {
            if (!shortedListTypes.contains(matchLong.networkType)) {
                result.add(matchLong)
            }
        }

        return result
    }

    /**
     * A contact with no phones cannot get a caller ID theme, so nothing opens. The chosen theme
     * comes back under REQUEST_CODE_CALLER_ID_THEME_CHOOSER, and onActivityResult then dispatches
     * fresh themes.
     */
    private fun showCallerIdThemeChooser(currentTheme: Theme? = null) {
        val contact = contactHolder!!.contact
        val phones = contact.allPhones

        // Empty contact cannot be edited
        if (phones.isEmpty()) {
            return
        }

        // StringUtils2.firstNonEmpty chooses between the display name and the first phone.
        val contactName = StringUtils2.firstNonEmpty(contact.displayName, phones[0])

        val formattedPhone = PhoneNumbers.format(getContactPhoneNumber())

        startActivityForResult(CallerIdThemeChooserActivity.createIntent(activity!!, CallerIdThemeChooserActivity.PreCallerIdThemeChooserScreen.CONTACT_DETAILS, ArrayList(phones), contactName, currentTheme, contactKey, formattedPhone), REQUEST_CODE_CALLER_ID_THEME_CHOOSER)
    }

    /**
     * The chosen friend returns under REQUEST_CODE_FRIEND_CHOOSER and is handed to
     * applyNetworkMatch.
     */
    private fun openFriendChooser(networkType: SocialNetworkType, contactEntity: SyncContactHolder) {
        val friendChooserIntent = Intent(activity, FriendChooserActivity::class.java)
        FriendChooserActivity.createLaunchIntent(friendChooserIntent, networkType, contactEntity)
        startActivityForResult(friendChooserIntent, REQUEST_CODE_FRIEND_CHOOSER)
    }

    @UiThread
    private fun updateCallerIdVisibility() {
        // Hidden first so the warning stays hidden when there is no contact.
        this.simContactWarningView.visibility = View.GONE

        val contactHolder = contactHolder ?: return
        val contactRef = contactHolder.contact
        if (contactRef == null) {
            return
        }

        // Shown only for SIM contacts, and only while the old sync is off.
        this.simContactWarningView.visibility = if (contactRef.isSimContact && !AppPreferences.isUseOldSync) View.VISIBLE else View.GONE
    }

    /**
     * Links the friend picked in the chooser to this contact, then reloads the contact without
     * cache once the sync reports back.
     */
    private fun applyNetworkMatch(match: SocialNetwork) {
        // Save state when network is chosen.
        matchedNetworks = ArrayList(contactHolder!!.matchedNetworks)

        ThreadPoolScheduler.addRunnable {
            contactUpdater.syncContact(contactHolder!!, match, object : ContactsUpdatersManager.ContactUpdatesListener {
                override fun onContactError(syncContactHolder: SyncContactHolder) {}

                @SuppressLint("MissingPermission")
                override fun onContactProcessed(isSuccess: Boolean, syncContactHolder: SyncContactHolder, contactUpdatesHolder: ContactUpdatesHolder) {
                    // Runs on success and on failure alike. The reload bypasses the cache so the
                    // new match is read, and it passes false so no loader restart follows.
                    loadExecutor.submitRunnable { this@ContactDetailsFragment.loadContactDetails(null, syncContactHolder.contact.contactKey, syncContactHolder.contact.id, null, false, false) }
                }

                override fun onContactUpdated(syncContactHolder: SyncContactHolder, contactUpdatesHolder: ContactUpdatesHolder) {}

                override fun onProcessFinished() {}
            })
        }

        // The list is rebuilt before the spinner is set, because a rebuild resets every isLoading
        // to false.
        updateNetworkList()
        setNetworkLoading(match.type, true)
    }

    /**
     * Finds the first tile of the given type by a linear scan and sets its flag, then redraws the
     * whole list. No matching tile means no change. It reads the adapter currently on the
     * recycler, so it requires the list to have been built.
     */
    private fun setNetworkLoading(networkType: SocialNetworkType?, isLoading: Boolean) {
        val networks = (networksRecyclerView.adapter as NetworkAdapter).items!!
        var loadingItem: NetworkLoadingItem? = null
        var position = 0
        for (item in networks) {
            if (item.networkType == networkType) {
                loadingItem = item
                break
            }
            position++
        }

        if (loadingItem != null) {
            networks[position].isLoading = isLoading
            this.networksRecyclerView.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * onContactLoaded fires only for the first holder. Later reloads swap the object silently.
     */
    private fun setContactHolder(contactHolder: SyncContactHolder) {
        val firstTime = this.contactHolder == null
        this.contactHolder = contactHolder
        if (firstTime) {
            onContactLoaded()
        }
    }

    /**
     * Handles a tap on a network tile. Unmatched networks lead to login or to selection. A matched
     * network either goes to billing or opens a dialog offering the profile or removal of the
     * match.
     */
    private fun handleNetworkClick(chosenNetworkType: String, personDataGrantType: PersonDataGrantType) {
        if (dialog != null) {
            return
        }

        // The string must name a known SocialNetworkType; an unknown one makes the !! throw.
        val selectedNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(chosenNetworkType)!!
        if (selectedNetworkType == SocialNetworkType.MECARD) {
            return
        }

        val network = contactHolder!!.matchedNetworksMap[selectedNetworkType]
        if (network == null) {
            // For SYNC_PREMIUM, selection goes ahead only with full premium and an active
            // BrataLorManager. Otherwise login starts for the premium network.
            if (selectedNetworkType === SocialNetworkType.SYNC_PREMIUM) {
                if (PremiumFeatures.isFullPremium() && BrataLorManager.isActive) {
                    onNetworkSelected(selectedNetworkType, contactHolder!!)
                } else {
                    updatePriorityPhones()
                    SocialNetworkLoginOrLogoutActivity.startLogin(activity, this, REQUEST_CODE_SOCIAL_NETWORK_LOGIN_OR_LOGOUT, selectedNetworkType, false, SocialNetworkManagers.getManager(selectedNetworkType)?.isViralAfterLogin == true)
                }
            } else {
                onNetworkSelected(selectedNetworkType, contactHolder!!)
            }
            return
        }

        val goToInAppBilling = Runnable { startActivity(InAppBillingActivity.createIntent(activity!!, PrePurchaseScreen.AB_CONTACT_DETAILS_FRAGMENT)) }

        if (personDataGrantType === PersonDataGrantType.ASK_FOR_BUYING_BEFORE_DETAILS_DIALOG) {
            goToInAppBilling.run()

            return
        }

        // The avatar is fetched synchronously at the dimension size. The blurred copy is made only
        // if a usable, unrecycled bitmap came back; otherwise null is passed.
        val size = activity!!.resources.getDimensionPixelSize(R.dimen.social_login_avatar_size)
        val personImage = ImageAccessHelper.INSTANCE.getBitmap(network.smallImageUrl, size, size, true, false, false, false)

        val bluredImage = if (personImage != null && !personImage.isRecycled) BitmapUtils.blur(activity!!, personImage) else null

        val dialogView = ViewSwitcherDialogCustomLinearLayout(activity!!)

        val dataBundle = Bundle()

        // ViewSwitcherDialogCustomLinearLayout reads these keys. The wrong-profile option and the
        // title use the same string.
        dataBundle.putString("param_wrong_profile_or_logout", getString(R.string.activity_contact_details__network_chosen_option__wrong_match))
        dataBundle.putString("param_title", getString(R.string.activity_contact_details__network_chosen_option__wrong_match))
        dataBundle.putString("param_content", getString(R.string.fragment_ab_social_network_unmatch, selectedNetworkType.networkName))
        dataBundle.putString("param_positive_button_text", getString(R.string.dialog_option_remove))
        dataBundle.putString("param_negative_button_text", getString(R.string.dialog_option_cancel))

        if (personDataGrantType === PersonDataGrantType.ASK_FOR_BUYING_IN_DETAILS_DIALOG_VIA_VIEW_PROFILE_BUTTON) {
            // The lock icon marks the positive button when full data access has not been granted.
            dataBundle.putInt("param_positive_button_icon", R.drawable.after_call_premium_ic_lock)
        }

        val name = NamesHelper.getFullName(network.firstName, network.middleName, network.lastName)
        dataBundle.putString("param_person_name", name)

        dataBundle.putInt("param_network_logo", selectedNetworkType.socialNetworkResources.networkLogoRounded)

        dialog = CustomBounceDialog(activity!!, dialogView)
        dialog!!.setContentLayout(dialogView)

        // The listener drives all outcomes. Each branch except the view switch ends by dismissing
        // the dialog, and that clears the dialog field.
        dialogView.setData(dataBundle, personImage, bluredImage, object : ViewSwitcherDialogCustomLinearLayout.ViewSwitcherDialogClickListener {

            override fun onPositiveClick(v: View) {
                updateContactWithNetwork()
            }

            override fun onViewProfileClick(v: View) {
                if (personDataGrantType === PersonDataGrantType.ASK_FOR_BUYING_IN_DETAILS_DIALOG_VIA_VIEW_PROFILE_BUTTON) {
                    goToInAppBilling.run()
                    dialog!!.dismissDialog()
                } else {
                    openSocialProfile()
                }
            }

            override fun onNegativeClick(v: View) {
                dialog!!.dismissDialog()
            }

            // Switches the dialog to its other view. This is turned off below for SYNC_PREMIUM.
            override fun onWrongProfileClick(v: View) {
                dialogView.switchView()
            }

            // The network type is read again from the match itself rather than from the tapped
            // string. The match list is saved before the sync so updateContactUi can compare, and
            // the tile spins until the reload arrives.
            private fun updateContactWithNetwork() {
                val selectedNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(network.type.socialNetworkTypeStr)
                val selectedSocialNetwork = contactHolder!!.matchedNetworksMap[selectedNetworkType]

                // Save state when network is chosen.
                matchedNetworks = ArrayList<Match>(contactHolder!!.matchedNetworks)

                if (selectedSocialNetwork != null) {
                    ThreadPoolScheduler.addRunnable {
                        contactUpdater.syncContactUpdate(contactHolder!!, selectedSocialNetwork, object : ContactsUpdatersManager.ContactUpdatesListener {
                            override fun onContactError(syncContactHolder: SyncContactHolder) {}

                            @SuppressLint("MissingPermission")
                            override fun onContactProcessed(isSuccess: Boolean, syncContactHolder: SyncContactHolder, contactUpdatesHolder: ContactUpdatesHolder) {
                                loadExecutor.submitRunnable { loadContactDetails(null, syncContactHolder.contact.contactKey, syncContactHolder.contact.id, null, false, false) }
                            }

                            override fun onContactUpdated(syncContactHolder: SyncContactHolder, contactUpdatesHolder: ContactUpdatesHolder) {}

                            override fun onProcessFinished() {}
                        })
                    }
                }

                // Unlike applyNetworkMatch, the list is not rebuilt first, so the existing tile
                // gets the flag.
                setNetworkLoading(selectedNetworkType, true)

                dialog!!.dismissDialog()
            }

            private fun openSocialProfile() {
                SocialProfileOpener.open(activity!!, network.type.socialNetworkTypeBase, network)

                AnalyticsService.trackContactDetailsEvent(AnalyticsService.ContactDetailsEvent.OPEN_SOCIAL_PROFILE_PRESSED)

                dialog!!.dismissDialog()
            }
        })

        // Clearing the field on dismiss lets handleNetworkClick accept taps again.
        dialog!!.setOnDismissListener { dialog = null }

        if (selectedNetworkType === SocialNetworkType.SYNC_PREMIUM) {
            dialogView.setViewSwitchingEnabled(false)
        }

        dialog!!.show()
    }

    /**
     * Starts login when the network's manager is inactive; the result arrives under
     * REQUEST_CODE_SOCIAL_NETWORK_LOGIN_OR_LOGOUT. When the contact already has a match of that
     * type, its profile opens. Otherwise the friend chooser lets the user pick one.
     */
    private fun onNetworkSelected(selectedNetworkType: SocialNetworkType, contactEntity: SyncContactHolder) {
        updatePriorityPhones()
        if (!SocialNetworkManagers.isManagerActive(selectedNetworkType)) {
            SocialNetworkLoginOrLogoutActivity.startLogin(null, this, REQUEST_CODE_SOCIAL_NETWORK_LOGIN_OR_LOGOUT, selectedNetworkType, true, SocialNetworkManagers.getManager(selectedNetworkType)?.isViralAfterLogin == true)
            return
        }
        for (existingMatch in contactEntity.matchedNetworksMap.values) {
            if (selectedNetworkType === existingMatch.type) {
                //open profile
                val networkMatch = contactEntity.matchedNetworksMap[selectedNetworkType]
                if (networkMatch == null) {
                    return
                }

                SocialProfileOpener.open(activity!!, networkMatch.type.socialNetworkTypeBase, networkMatch)

                return
            }
        }
        //allow choose the networktosync
        openFriendChooser(selectedNetworkType, contactEntity)
    }

    /**
     * Expects the themes list to already have its ThemeAdapter, which onViewCreated installs on
     * the card's first pre-draw.
     */
    private fun updateThemesAdapter(themes: ArrayList<Theme>) {
        val myAdapter = binding.themesRecyclerView.adapter as ThemeAdapter
        myAdapter.themes = themes
        myAdapter.notifyDataSetChanged()
    }

    /**
     * Builds the tiles from the available types: matched ones first, then unmatched ones, each
     * group in the selector's order. MECARD passes the filter but is listed only when matched.
     * Example: available [FACEBOOK, MECARD, LINKEDIN] with matches {MECARD, LINKEDIN} gives
     * [MECARD, LINKEDIN, FACEBOOK].
     */
    @UiThread
    protected fun updateNetworkList() {
        val matchedNetworksMap = contactHolder!!.matchedNetworksMap
        // The types this app can match, as in the sync tab; a matched me-card is listed too.
        val networkTypes = SocialNetworkSelector.availableNetworkTypes.filter {
            it == SocialNetworkType.MECARD || (it.isSyncAvailable && FacebookRestrictions.isNetworkSupported(it))
        }
        val items = ArrayList<NetworkLoadingItem>()

        // Matched networks first
        for (networkType in networkTypes) {
            if (!matchedNetworksMap.containsKey(networkType)) {
                continue
            }
            items.add(NetworkLoadingItem(contactHolder!!, networkType, false))
        }

        // Then the networks that are not matched
        for (networkType in networkTypes) {
            if (!matchedNetworksMap.containsKey(networkType) && networkType != SocialNetworkType.MECARD) {
                items.add(NetworkLoadingItem(contactHolder!!, networkType, false))
            }
        }

        val lifecycleEvent = LifecycleEvent.ON_ACTIVITY_CREATED
        items.collectionSize()

        // Whether full person data is shown depends on the contact's phone number. The flag is
        // passed on every rebuild, and onResume checks it again.
        val showFullData = PremiumFeatures.isShowFullData(contactHolder!!.contact.contactPhoneNumber)
        if (networksAdapter == null) {
            networksAdapter = NetworkAdapter(context!!, this, iconSize, spacing, columnCount)
            networksAdapter!!.setData(items, null)
            networksAdapter!!.setAllowAccessPersonData(showFullData)
            networksRecyclerView.adapter = networksAdapter
        } else {
            networksAdapter!!.setData(items, null)
            networksAdapter!!.setAllowAccessPersonData(showFullData)
        }

        // The container is hidden when no network tile is left.
        networksContainerView.visibility = if (networksAdapter!!.itemCount > 0) View.VISIBLE else View.GONE
        networksAdapter!!.notifyDataSetChanged()
    }

    ////////////////////////////////////////
    //                                    //
    //            Overrides               //
    //                                    //
    ////////////////////////////////////////

    override fun getPhones(): List<LabeledValue<String>> {
        // Like the other field getters below, this requires contactHolder and converts the device
        // field into labeled values for the base view.
        return PhoneFieldConverter().convertFirst(contactHolder!!.contact.phones)
    }

    @UiThread
    override fun initViews() {
        // Listens only for caller ID theme updates. onDestroy unregisters, not onDestroyView.
        EventBus.register(eventSubscriber, ContactThemeUpdate.ContactThemeEventType.CONTACT_CALLER_ID_THEME_UPDATED)

        val callerIdThemeCardView = binding.callerIdThemeCardView
        val menu = binding.toolbar.menu

        // The edit item works as a tap on the theme card, so it shares the card's null check and
        // opens the chooser with no preselected theme.
        val item = menu.add(R.string.com_dormezo_edit)
        item.setClickCallback {
            if (contactHolder != null) {
                callerIdThemeCardView.performClick()
            }
        }.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

        callerIdThemeCardView.setOnClickListener { v: View? ->
            if (contactHolder != null) {
                showCallerIdThemeChooser()
            }
        }

        // Reset deletes the saved phone-to-theme rows on a background thread and then broadcasts
        // the recomputed list, which eventSubscriber applies.
        val itemReset = menu.add(R.string.reset_to_default)
        itemReset.setClickCallback {
            val contactHolder = contactHolder ?: return@setClickCallback
            AnalyticsService.trackCallerIdThemeEvent(AnalyticsService.CallerIdThemeEvent.CHOSEN_TO_RESET_CALLER_ID_THEME_FOR_CONTACT)

            saveThemes(contactHolder.contact)
        }.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)

        this.simContactWarningView.visibility = View.GONE
        // The holder may already exist when views are recreated, so the header is filled at once.
        contactHolder?.contact?.let {
            this.setContactData(it.displayName, it.contactPhoneNumber, it.allPhones)
        }
    }

    override fun isAddressBookContact(): Boolean {
        return true
    }

    @UiThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    protected override fun loadContactData() {
        val args = arguments ?: return

        val contactDetails: ContactDetails?
        if (Build.VERSION.SDK_INT > 33) {
            contactDetails = args.getSerializable("extra_contact_details_object", ContactDetails::class.java)
        } else {
            contactDetails = args.getSerializable("extra_contact_details_object") as? ContactDetails
        }

        if (contactDetails != null) {
            setContactHolder(ContactConverter().convertFirst(contactDetails))

            contactKey = contactHolder!!.contact.contactKey

            // A refresh is started only when the contact already has matched networks. Its
            // callbacks get false, so no spinner shows.
            if (contactHolder!!.matchedNetworks.isNotEmpty()) {
                LoaderManager.getInstance(activity!!).restartLoader(LOADER_ID, null, ContactLoaderCallbacks(context!!, false, contactHolder!!, this.adapter))
            }

            // A details object without a key closes the screen, even though a loader may already
            // be running.
            if (contactKey == null) {
                Toast.makeText(context, R.string.activity_contact_details__toast_contact_not_found, Toast.LENGTH_SHORT).show()
                activity!!.finish()

                return
            }
        } else {
            val contactUri: Uri?
            if (Build.VERSION.SDK_INT > 33) {
                contactUri = args.getParcelable("extra_device_contact_uri", Uri::class.java)
            } else {
                val tempUri = args.getParcelable<Parcelable>("extra_device_contact_uri")
                contactUri = tempUri as? Uri
            }
            if (contactUri != null) {
                // Load contact async
                loadExecutor.submitRunnable { loadContactInternal(contactUri, null, null, null, true) }
            } else {
                // The key and id are stored before the async load, so theme events can be matched
                // while loading.
                contactKey = args.getString("extra_contact_key")
                contactId = args.getString("extra_contact_id")

                val phone = args.getString("extra_contact_phone_number")

                // Load contact async
                loadExecutor.submitRunnable { loadContactInternal(null, contactKey, contactId, phone, true) }
            }
        }
    }

    override fun isRefreshSupported(): Boolean {
        return true
    }

    /**
     * Pull-to-refresh. Offline, with no contact, or with no matched networks, the spinner just
     * stops. Otherwise the loader restarts with the spinner on, and onLoadFinished turns it off
     * again.
     */
    @UiThread
    override fun refreshContact() {
        if (isFragmentGone(this)) return

        val activity = activity!!
        val contact = contactHolder
        if (!PhoneUtil.isInternetOn(activity) || contact == null || contact.matchedNetworks.isEmpty()) {
            this.adapter?.setRefreshing(false)
            return
        }

        LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, ContactLoaderCallbacks(activity, true, contact, this.adapter))
    }

    /**
     * Runs after every base update so the SIM warning follows the current contact.
     */
    protected override fun setContactData(name: String?, defaultPhone: String?, allPhones: MutableList<String>?) {
        super.setContactData(name, defaultPhone, allPhones)
        updateCallerIdVisibility()
    }

    @UiThread
    override fun onNetworkClicked(viewClicked: View, networkTypeStr: String, socialNetworkWebpageDetails: SocialNetworkWebpageDetails?, allowAccessToPersonData: Boolean) {
        // Both tap handlers map access into either the profile path or the purchase path inside
        // the dialog.
        handleNetworkClick(networkTypeStr, if (allowAccessToPersonData) PersonDataGrantType.ALLOW_FULL_ACCESS else PersonDataGrantType.ASK_FOR_BUYING_IN_DETAILS_DIALOG_VIA_VIEW_PROFILE_BUTTON)
    }

    @UiThread
    override fun onNetworkProfileClicked(viewClicked: View, networkTypeStr: String, socialNetworkWebpageDetails: SocialNetworkWebpageDetails?, allowAccessToPersonData: Boolean) {
        handleNetworkClick(networkTypeStr, if (allowAccessToPersonData) PersonDataGrantType.ALLOW_FULL_ACCESS else PersonDataGrantType.ASK_FOR_BUYING_IN_DETAILS_DIALOG_VIA_VIEW_PROFILE_BUTTON)
    }

    override fun getAddresses(): List<LabeledValue<Address2>> {
        return AddressFieldConverter().convertFirst(contactHolder!!.contact.addresses)
    }

    override fun getBirthday(): LabeledValue<Date>? {
        val birthdate = contactHolder!!.contact.birthdate?.birthdate
        // A missing birthdate gives null rather than an empty value.
        return if (birthdate == null) null else LabeledValue<Date>(birthdate, false, null, false)
    }

    override fun getEmails(): List<LabeledValue<String>> {
        return EmailFieldConverter().convertFirst(contactHolder!!.contact.emails)
    }

    override fun getJobAndCompany(): List<LabeledValue<JobAndCompanyInfo>>? {
        //Workplace + title
        val jobAndCompanyInfo = JobAndCompanyInfo().apply {
            jobTitle = contactHolder?.contact?.jobTitle?.jobTitle
            company = contactHolder!!.contact.company?.company
        }

        // Null when both title and company are null or empty; otherwise a single-item list holding
        // both.
        return if (jobAndCompanyInfo.jobTitle.isNullOrEmpty() && jobAndCompanyInfo.company.isNullOrEmpty()) {
            null
        } else {
            ArrayList<LabeledValue<JobAndCompanyInfo>>(1).apply {
                add(LabeledValue(jobAndCompanyInfo, false, null, false))
            }
        }
    }

    override fun getWebsites(): List<LabeledValue<String>> {
        return WebsiteFieldConverter().convertFirst(contactHolder!!.contact.websites)
    }

    override fun getContactPhoneNumber(): String? {
        return contactHolder?.contact?.contactPhoneNumber
    }

    /**
     * Only records analytics, with the access flag in the label.
     */
    override fun onViewFullReportPressed(allowAccessToFullData: Boolean) {
        AnalyticsService.trackFullReportEvent(AnalyticsService.FullReportEvent.AB_CONTACT_DETAILS_FRAGMENT__PRESSED_ON_VIEW_FULL_REPORT, "allowAccessToFullData:$allowAccessToFullData", 0L)
    }

    override fun getContactAllPhones(): MutableList<String>? {
        return contactHolder?.contact?.allPhones
    }

    /**
     * A cancelled authorization drops all pending tasks. An OK result is handled by a runnable
     * that re-posts itself through loadExecutor and then the main thread until contactHolder is
     * set, checking again on each pass, so no case runs before the contact exists.
     */
    @SuppressLint("MissingPermission")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handle cancel event
        if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_AUTHORIZE_FROM_CONTACT_DETAILS) {
            pendingTasks.clear()
            Logger.log("All pending tasks removed")
        }

        if (resultCode == Activity.RESULT_OK) {
            object : Runnable {
                override fun run() {
                    // Wait for the contact to be loaded, then try again
                    if (contactHolder == null) {
                        val pendingRun = this
                        loadExecutor.submitRunnable { runOnMainThread { pendingRun.run() } }
                        return
                    }
                    when (requestCode) {
                        REQUEST_CODE_FRIEND_CHOOSER -> {
                            // A friend-chooser result must carry data, or the !! throws.
                            val matchedSocialNetworkEntity = FriendChooserActivity.getChosenNetwork(data!!)
                            applyNetworkMatch(matchedSocialNetworkEntity)
                        }

                        REQUEST_AUTHORIZE_FROM_CONTACT_DETAILS -> {
                            // Runs only the most recently pushed task, and only if one exists.
                            if (pendingTasks.isNotEmpty()) {
                                pendingTasks.pop().run()
                                Logger.log("Executing facebook confirmation pending task")
                            }
                        }

                        REQUEST_CODE_SOCIAL_NETWORK_LOGIN_OR_LOGOUT -> {
                            // A login result must name its network. A SYNC_PREMIUM login without
                            // full premium stops here, and no chooser opens.
                            val finalNetworkType = SocialNetworkLoginOrLogoutActivity.getNetworkTypeOrNull(data)!!
                            if (finalNetworkType == SocialNetworkType.SYNC_PREMIUM && !PremiumFeatures.isFullPremium()) {
                                return
                            }

                            val socialNetworkResources = finalNetworkType.socialNetworkResources

                            val networkName = getString(socialNetworkResources.nameResId)

                            openFriendChooser(finalNetworkType, contactHolder!!)

                            Toast.makeText(activity, getString(R.string.com_dormezo_activity_contact_details__successful_login_to_network, networkName), Toast.LENGTH_SHORT).show()
                        }

                        REQUEST_CODE_CALLER_ID_THEME_CHOOSER -> {
                            //reload themes if theme was saved
                            val holder = contactHolder ?: return
                            dispatchThemes(holder.contact)
                        }

                        else -> {
                        }
                    }
                }
            }.run()
        }
    }

    /**
     * Called again through invalidateOptionsMenu once the contact loads; before that, only the
     * base items exist. Upgrade appears only without full premium, and invite appears only when
     * there is no MECARD match.
     */
    @UiThread
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        if (contactHolder == null) {
            return
        }

        if (!PremiumFeatures.isFullPremium()) {
            menu.add(R.string.upgrade).setIcon(R.drawable.upgrade_icon).setClickCallback {
                startActivity(InAppBillingActivity.createIntent(activity!!, PrePurchaseScreen.AB_CONTACT_DETAILS_FRAGMENT__TOOLBAR_UPGRADE_BUTTON))
            }.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

        if (contactHolder!!.matchedNetworksMap[SocialNetworkType.MECARD] == null) {
            menu.add(R.string.invite).setClickCallback {
                this.showInviteFriends(contactHolder!!.contact.emails, PreInviteFriendsScreen.AB_CONTACT_DETAILS_FRAGMENT)
            }
        }

        menu.add(R.string.send_greeting).setClickCallback {
            AnalyticsService.trackContactDetailsEvent(AnalyticsService.ContactDetailsEvent.SEND_GIFT_CARD_PRESSED)
            val intent = Intent(App.context, GreetingCardChooserActivity::class.java)
            // The birthday object is built at click time, so it reflects the current holder.
            GreetingCardChooserActivity.putFriendExtra(intent, buildBirthdayObject())
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.unregister(eventSubscriber)
        val activity = activity!!
        // The loader is kept across configuration changes so a running refresh survives
        // recreation. It is destroyed only when the activity is really going away.
        if (!activity.isChangingConfigurations) {
            LoaderManager.getInstance(activity).destroyLoader(LOADER_ID)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dismissing here stops the dialog from outliving the fragment's views.
        dialog?.let {
            it.dismiss()
            dialog = null
        }
    }

    @UiThread
    override fun onResume() {
        super.onResume()

        // The premium state may differ since the list was built. The adapter exists only after
        // updateNetworkList has run, and that requires a holder, so the !! holds whenever this
        // branch runs. The list is redrawn only when the flag changed.
        networksAdapter?.let {
            val premiumFeatureOn = PremiumFeatures.isShowFullData(contactHolder!!.contact.contactPhoneNumber)
            if (it.isAllowAccessPersonData != premiumFeatureOn) {
                it.setAllowAccessPersonData(premiumFeatureOn)
                it.notifyDataSetChanged()
            }
        }
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // This manager, tied to dataExecutor, is given to the theme adapter.
        val dataTypePrioritySelector = AutoTaskManager(null, this, dataExecutor, true)

        // Init themes adapter
        if (PhoneDataGroup.isFullyEnabled(activity!!)) {
            binding.callerIdThemeCardView.visibility = View.VISIBLE

            val themesAdapter = ThemeAdapter(this@ContactDetailsFragment, dataTypePrioritySelector) { theme: Theme ->
                showCallerIdThemeChooser(theme)
            }

            val cardView = binding.callerIdThemeCardView
            // The card's width is known only after measuring, so the row size is set on the first
            // pre-draw. Example: width 1080, item 300×500, and calculateColumns returns 3: height
            // is 500×1080/(300×3) = 600 and the item width is 360, both by integer division.
            OneShotPreDrawListener.add(cardView) {
                val itemWidth = resources.getDimensionPixelSize(R.dimen.activity_caller_id_theme_chooser__list_item_width)
                val itemHeight = resources.getDimensionPixelSize(R.dimen.activity_caller_id_theme_chooser__list_item_height)

                val width = cardView.measuredWidth
                val columns = ViewUtils.calculateColumns(activity!!, R.dimen.activity_caller_id_theme_chooser__list_item_width, width)

                val adaptiveHeight = (itemHeight * width) / (itemWidth * columns)
                binding.themesRecyclerView.layoutParams.height = adaptiveHeight

                themesAdapter.itemWidth = width / columns
                themesAdapter.itemHeight = adaptiveHeight

                binding.themesRecyclerView.adapter = themesAdapter
            }
        }

        editContactView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Ignores taps after detach or before any contact is loaded.
                if (isFragmentGone(this@ContactDetailsFragment) || contactHolder == null) {
                    return
                }

                AnalyticsService.trackContactDetailsEvent(AnalyticsService.ContactDetailsEvent.EDIT_CONTACT_PRESSED)

                // The edit intent needs both the contact id and the key; either being null throws.
                val intent = ThirdPartyIntentsUtil.prepareContactIntent(activity!!, contactHolder!!.contact.id!!, contactHolder!!.contact.contactKey!!, false)
                if (intent != null) {
                    tryStartActivity(intent)
                }
            }
        })

        editContactView.isFocusable = true
        editContactView.setBackgroundResource(StatusBarUtils.resolveAttrResourceId(activity!!, androidx.appcompat.R.attr.selectableItemBackground))
    }

    /**
     * Loader that computes the contact's themes first, so they survive a failure later on. It then
     * refreshes each matched network's data source, runs ContactsUpdatersManager and blocks until
     * that reports an error or a processed result. Returns the last update seen, or null when
     * there are no networks or no update arrived.
     */
    private class ContactThemesLoader(context: Context, var contactHolder: SyncContactHolder) : BaseAsyncLoader<ContactUpdatesHolder>(context) {

        private var updatesHolder: ContactUpdatesHolder? = null
        var themes: ArrayList<Theme>? = null

        @WorkerThread
        override fun loadInBackground(): ContactUpdatesHolder? {
            val contactPhones = contactHolder.contact.allPhones

            themes = getThemesForPhones(contactPhones)

            try {
                // Update status for each network
                val networks = contactHolder.matchedNetworks
                for (network in networks) {
                    // Networks without network logic are skipped.
                    val networkLogic = network.socialNetwork.type.networkLogic
                    if (networkLogic != null) {
                        val contactDataPreloader = networkLogic.getDataSourceProvider()
                        DataSourceUpdater.updateDataSource(listOf(contactHolder), contactDataPreloader)
                    }
                }

                // Update contact with data from networks
                if (networks.isNotEmpty()) {
                    val latch = SignalLatch()
                    ContactsUpdatersManager(contactHolder, object : ContactsUpdatersManager.ContactUpdatesListener {
                        override fun onContactError(syncContactHolder: SyncContactHolder) {
                            latch.signal()
                        }

                        override fun onContactProcessed(isSuccess: Boolean, syncContactHolder: SyncContactHolder, contactUpdatesHolder: ContactUpdatesHolder) {
                            latch.signal()
                        }

                        override fun onContactUpdated(syncContactHolder: SyncContactHolder, contactUpdatesHolder: ContactUpdatesHolder) {
                            updatesHolder = contactUpdatesHolder
                            // Later readers, such as eventSubscriber, see the updated holder.
                            this@ContactThemesLoader.contactHolder = syncContactHolder
                        }

                        override fun onProcessFinished() {}
                    }).update()

                    // Blocks the loader thread until a signal arrives. onContactUpdated alone does
                    // not release it.
                    latch.await()
                }
            } catch (e: Exception) {
                // Any failure is logged and the loader still returns, with themes already set.
                Logger.logThrowable(e)
            }

            return updatesHolder
        }
    }

    /**
     * An inner class, so onLoadFinished can reach loadExecutor, binding and the fragment state.
     * The listener shows and hides the refresh spinner.
     */
    private inner class ContactLoaderCallbacks(private val context: Context, private val syncAnimationEnabled: Boolean, private val contactHolder: SyncContactHolder,
                                               private val listener: ContactDetailsView?) : BaseLoaderCallbacks<ContactUpdatesHolder>() {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<ContactUpdatesHolder> {
            // Show progress view if necessary
            if (syncAnimationEnabled) {
                // Only user refreshes show the spinner; initial loads run silently.
                listener?.setRefreshing(true)
            }
            return ContactThemesLoader(context, contactHolder)
        }

        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        override fun onLoadFinished(loader: Loader<ContactUpdatesHolder>, data: ContactUpdatesHolder?) {
            val themes = (loader as ContactThemesLoader).themes

            // A non-null result means networks changed the contact. It is reloaded without cache
            // and with false, so updateContactUi does not restart this loader.
            if (data != null) {
                // Reload contact
                loadExecutor.submitRunnable { loadContactDetails(null, contactHolder.contact.contactKey, contactHolder.contact.id, contactHolder.contact.contactPhoneNumber, false, false) }
            }

            // Hide progress view if necessary
            listener?.setRefreshing(false)

            val contactPhones = contactHolder.contact.allPhones

            // Check if fragment is still active
            if (isFragmentGone(this@ContactDetailsFragment)) {
                return
            }

            val callerIdThemeCardView = binding.callerIdThemeCardView

            // Hide or show themes card
            if (themes == null || themes.isEmpty() || contactPhones.isEmpty()) {
                callerIdThemeCardView.visibility = View.GONE
            } else {
                if (PhoneDataGroup.isFullyEnabled(activity!!)) {
                    callerIdThemeCardView.visibility = View.VISIBLE
                    updateThemesAdapter(themes)
                } else {
                    callerIdThemeCardView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Registered only for theme updates, so every event is cast to ContactThemeUpdate. The
     * loader's cached themes are replaced so that a later onLoadFinished showing that loader's
     * result uses the new list. The adapter is updated only for this screen's contact.
     */
    private val eventSubscriber = EventBus.EventListener { event: BaseEvent ->
        val contactThemeUpdate = event as ContactThemeUpdate
        var themesLoader: ContactThemesLoader? = null
        if (!isActivityInvalid(activity)) {
            themesLoader = LoaderManager.getInstance(activity!!).getLoader<ContactUpdatesHolder>(LOADER_ID) as ContactThemesLoader?
        }

        val themes = contactThemeUpdate.getThemes()
        val contactKey = contactThemeUpdate.getContactKey()

        if (themesLoader != null && contactKey == themesLoader.contactHolder.contact.contactKey) {
            themesLoader.themes = themes
        }

        // The key from the arguments is checked before the holder's key, so events can match
        // before the contact has loaded.
        if (contactKey == (this.contactKey ?: contactHolder?.contact?.contactKey)) {
            updateThemesAdapter(themes)
        }
    }

    companion object {
        /**
         * A unique id from BaseAsyncLoader, shared by restartLoader, getLoader and destroyLoader.
         */
        private val LOADER_ID: Int = BaseAsyncLoader.getNewUniqueLoaderId()

        /**
         * onActivityResult tells results apart by these request codes.
         */
        private const val REQUEST_CODE_FRIEND_CHOOSER = 1
        private const val REQUEST_CODE_SOCIAL_NETWORK_LOGIN_OR_LOGOUT = 3
        private const val REQUEST_CODE_CALLER_ID_THEME_CHOOSER = 4
        private const val REQUEST_AUTHORIZE_FROM_CONTACT_DETAILS = 64206

        /**
         * Runs on a new thread. It deletes the stored theme rows for all the contact's phones,
         * recomputes themes without them and broadcasts the result. Requires a non-null contact
         * key.
         */
        private fun saveThemes(contact: SyncDeviceContact) {
            val phones = contact.allPhones
            val contactKey = contact.contactKey

            thread {
                DBProvider.instance.database.phoneToThemeDao.deleteByPhoneNumbers(phones)

                val themes = getThemesForPhones(phones)

                // Dispatch updated themes
                ContactThemeUpdate(contactKey!!, themes).dispatch()
            }
        }

        @WorkerThread
        private fun getThemesForPhones(contactPhones: Collection<String>): ArrayList<Theme> {
            val resourcesHolder = FullScreenCallerIdResourcesManager.getThemes()

            val selectedTheme = AtomicReference<Theme?>()
            val selectedThemeIndex = AtomicInteger(0)
            CallerIdThemeChooserViewModel.selectCurrentTheme(contactPhones, resourcesHolder, selectedTheme, selectedThemeIndex)

            // Compose list of themes, the selected one first
            val result = ArrayList<Theme>(resourcesHolder.themes.size)
            result.add(resourcesHolder.themes[selectedThemeIndex.get()])

            var i = 0
            for (theme in resourcesHolder.themes) {
                if (i != selectedThemeIndex.get()) {
                    result.add(theme)
                }

                i++
            }

            return result
        }

        /**
         * Recomputes and broadcasts themes on a new thread without deleting anything. It is used
         * after the chooser has saved a choice.
         */
        private fun dispatchThemes(contact: SyncDeviceContact) {
            val phones = contact.allPhones
            val contactKey = contact.contactKey

            thread {
                val themes = getThemesForPhones(phones)

                ContactThemeUpdate(contactKey!!, themes).dispatch()
            }
        }
    }
}
