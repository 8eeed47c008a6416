/*
 * Fills the shared contact details layout from data that subclasses supply through the open
 * getters. Every row except the phone numbers stays locked unless the contact is an address book
 * one or PremiumFeatures allows full data for the main number. setContactData stores the numbers,
 * sets the title, binds the rows and the subtitle, and then restarts DetailsLoader to find the
 * last call with any of those numbers; onDetailsLoaded shows that call. onResume binds the rows
 * again once a contact has been shown, so a purchase made elsewhere unlocks them on return.
 */
package com.dormezo.activities.contact_details

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CallLog
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.contactdetails.ContactDetails
import app.contactdetails.ContactDetailsView
import app.contactdetails.JobAndCompanyInfo
import app.contactdetails.SocialNetworkClickListener
import app.contacts.util.PhoneNumbers
import app.ui.binding.ContactDetailsBinding
import app.ui.binding.RecentCallBinding
import app.util.isFragmentGone
import app.util.resolveColor
import app.util.resolveThemeColor
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.invite_friends.InviteFriendsActivity
import com.dormezo.general.enums.PreInviteFriendsScreen
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.syncmeapp.R
import model.Address2
import model.LabeledValue
import socialprofile.SocialNetworkWebpageDetails
import java.util.Date

/**
 * Shared body of the contact details screens: header title, rows (phones, emails, addresses, ...),
 * the last call with the contact, and the premium lock for data that is not the user's own.
 * Subclasses supply the data through the open getters.
 */
abstract class BaseContactDetailsFragment : Fragment(), SocialNetworkClickListener {

    /** Told the contact name whenever it changes. */
    interface OnContactNameListener {
        fun setTitle(title: String?)
    }

    /**
     * When set, this listener receives the title instead of the host ContactDetailsView.
     */
    var contactNameListener: OnContactNameListener? = null

    protected lateinit var binding: ContactDetailsBinding

    /**
     * A screen set here before onCreate takes precedence over the one in the arguments.
     */
    var prePurchaseScreen: PrePurchaseScreen? = null
    var mainPhoneNumber: String? = null
        protected set
    /**
     * Only the first non-null parse is stored; a value set from outside beforehand is never
     * replaced.
     */
    var normalizedPhone: String? = null
    private var allPhones: MutableList<String>? = null

    protected var primaryColor = 0
    protected var primaryTextColor = 0
    protected var secondaryTextColor = 0
    protected var iconSize = 0
    protected var spacing = 0
    protected var columnCount = 0

    /**
     * Taken once per instance and reused by every restart in setContactData.
     */
    private val detailsLoaderId = BaseAsyncLoader.getNewUniqueLoaderId()

    val recyclerView get() = binding.socialNetworkRecyclerView
    val networksRecyclerView get() = binding.socialNetworkRecyclerView
    val networksContainerView: View get() = binding.socialNetworksCardView
    /**
     * Looked up in the activity's layout rather than the fragment's; requireActivity throws while
     * the fragment is not attached.
     */
    val simContactWarningView: View get() = requireActivity().findViewById(R.id.com_dormezo_activity_contact_details__sim_card_view)
    val editContactView: View get() = requireActivity().findViewById(R.id.com_dormezo_contact_details_actionbar_header__titleEditImageView)

    /** The hosting screen, when it is a ContactDetailsView. */
    val adapter: ContactDetailsView? get() = activity as? ContactDetailsView

    /**
     * Follows isRefreshSupported, which is false unless a subclass overrides it.
     */
    val isSwipeRefreshAllowed: Boolean get() = isRefreshSupported()

    val phoneNumbersListFromLabeledValues: List<LabeledValue<String>>? get() = getPhones()

    fun getContactDetailsView(): ContactDetailsView? = adapter

    fun getNameView(): TextView = requireActivity().findViewById(R.id.com_dormezo_contact_details_actionbar_header__titleTextView)

    fun getSubtitleView(): TextView = requireActivity().findViewById(R.id.com_dormezo_contact_details_actionbar_header__subtitleTextView)

    fun getSocialNetworksContainer(): View = binding.socialNetworksCardView

    fun getUpgradeCard(): View = binding.upgradeCardView

    // ---- data supplied by subclasses ----

    /** Reads the arguments and starts loading the contact. */
    protected abstract fun loadContactData()

    /** Sets up subclass views once the content view exists. */
    protected open fun initViews() {}

    abstract fun getPhones(): List<LabeledValue<String>>?
    open fun getEmails(): List<LabeledValue<String>>? = null
    open fun getAddresses(): List<LabeledValue<Address2>>? = null
    open fun getBirthday(): LabeledValue<Date>? = null
    open fun getJobAndCompany(): List<LabeledValue<JobAndCompanyInfo>>? = null
    open fun getWebsites(): List<LabeledValue<String>>? = null
    open fun getNicknameItems(): List<LabeledValue<String>>? = null

    /** True for a contact of the device address book; its data is shown without the premium lock. */
    open fun isAddressBookContact(): Boolean = false

    open fun isRefreshSupported(): Boolean = false

    /**
     * The default has nothing to reload, so it only stops the host's refresh indicator.
     */
    open fun refreshContact() {
        adapter?.setRefreshing(false)
    }

    /**
     * By default onViewCreated hides the social networks card.
     */
    open fun shouldHideSocialNetworks(): Boolean = true

    open fun getContactPhoneNumber(): String? = mainPhoneNumber

    open fun getContactAllPhones(): MutableList<String>? = allPhones

    open fun onViewFullReportPressed(allowAccessToFullData: Boolean) {}

    open fun onNetworkClicked(viewClicked: View, networkTypeStr: String, socialNetworkWebpageDetails: SocialNetworkWebpageDetails?, allowAccessToPersonData: Boolean) {}

    open fun onNetworkProfileClicked(viewClicked: View, networkTypeStr: String, socialNetworkWebpageDetails: SocialNetworkWebpageDetails?, allowAccessToPersonData: Boolean) {}

    /**
     * A click is forwarded to onNetworkClicked and an access change to onNetworkProfileClicked.
     */
    override fun onSocialNetworkClicked(viewClicked: View, networkTypeStr: String, socialNetworkWebpageDetails: SocialNetworkWebpageDetails?, allowAccessToPersonData: Boolean) =
        onNetworkClicked(viewClicked, networkTypeStr, socialNetworkWebpageDetails, allowAccessToPersonData)

    override fun onSocialNetworkAccessChanged(viewClicked: View, networkTypeStr: String, socialNetworkWebpageDetails: SocialNetworkWebpageDetails?, allowAccessToPersonData: Boolean) =
        onNetworkProfileClicked(viewClicked, networkTypeStr, socialNetworkWebpageDetails, allowAccessToPersonData)

    // ---- arguments ----

    fun initArguments(isABContact: Boolean, contactDetails: ContactDetails, deviceContactUri: Uri?, prePurchaseScreen: PrePurchaseScreen?) {
        // Reuses the existing arguments bundle or installs a new one, so values put there earlier
        // are kept.
        val args = arguments ?: Bundle().also { arguments = it }
        args.putBoolean("param_is_ab_contact", isABContact)
        args.putSerializable("extra_contact_details_object", contactDetails)
        args.putParcelable("extra_device_contact_uri", deviceContactUri)
        args.putSerializable("extra_pre_purchase_screen", prePurchaseScreen)
    }

    // ---- lifecycle ----

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
        val args = arguments
        // The argument is read only when no screen was set directly.
        if (prePurchaseScreen == null && args != null) {
            prePurchaseScreen = if (Build.VERSION.SDK_INT > 33)
                args.getSerializable("extra_pre_purchase_screen", PrePurchaseScreen::class.java)
            else
                @Suppress("DEPRECATION") (args.getSerializable("extra_pre_purchase_screen") as? PrePurchaseScreen)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_server_contact_details__content, container, false)

    @UiThread
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        val context = requireContext()
        binding = ContactDetailsBinding.bind(rootView)
        // Binding, colors and sizes are set before loadContactData and initViews run, so both can
        // use them. An iconSize of 80 px gives a spacing of 10.
        primaryColor = resolveColor(context, R.color.colorPrimary)
        primaryTextColor = resolveThemeColor(context, android.R.attr.textColorPrimary)
        secondaryTextColor = resolveThemeColor(context, android.R.attr.textColorSecondary)
        iconSize = resources.getDimensionPixelSize(R.dimen.social_login_avatar_size)
        spacing = iconSize / 8
        columnCount = iconSize / 10

        // The operations bar, upgrade card and lock overlay start hidden; bindRows shows the lock
        // when data is withheld.
        binding.operationsBar.root.visibility = View.GONE
        binding.upgradeCardView.visibility = View.GONE
        binding.lockedView.root.visibility = View.GONE
        if (shouldHideSocialNetworks())
            binding.socialNetworksCardView.visibility = View.GONE
        binding.lockedView.fullDetailsButton.setOnClickListener {
            // Falls back to the server-details screen when no pre-purchase screen was given.
            startActivity(InAppBillingActivity.createIntent(requireActivity(), prePurchaseScreen ?: PrePurchaseScreen.SERVER_CONTACT_DETAILS_FRAGMENT_IN_CONTACT_DETAILS_ACTIVITY))
        }

        // initViews runs only after loadContactData returns.
        loadContactData()
        initViews()
    }

    /**
     * Set by setContactData; until then there are no rows to bind again.
     */
    private var contactShown = false

    override fun onResume() {
        super.onResume()
        // Premium may have been bought meanwhile; the rows exist once a contact was shown.
        if (this::binding.isInitialized && contactShown)
            bindRows()
    }

    /** Called by subclasses when their contact is first loaded. */
    @UiThread
    protected fun onContactLoaded() {
        // Only a host that is a ContactDetailsView has its progress hidden.
        adapter?.setProgressVisible(false)
    }

    /** Shows the contact's name and numbers and reloads the rest of its details. */
    @UiThread
    protected open fun setContactData(name: String?, defaultPhone: String?, allPhones: MutableList<String>?) {
        mainPhoneNumber = defaultPhone
        this.allPhones = allPhones
        contactShown = true
        if (normalizedPhone == null)
            normalizedPhone = PhoneNumbers.parse(defaultPhone)?.normalizedNumber

        // An empty or null name falls back to the formatted phone, or to the raw phone when
        // formatting gives null.
        val title = if (name.isNullOrEmpty()) PhoneNumbers.format(defaultPhone) ?: defaultPhone else name
        // setTitle returns Unit, so the host's title is set only when no listener is attached.
        contactNameListener?.setTitle(title) ?: adapter?.setTitle(title)

        // Rows and subtitle are bound from the getters right away; the last call arrives later
        // from the loader.
        bindRows()
        updateSubtitle()

        val activity = activity ?: return
        // restartLoader drops any load still running, so the last call shown always comes from the
        // numbers just stored.
        LoaderManager.getInstance(this).restartLoader(detailsLoaderId, null, object : LoaderCallbacks<Void?>() {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Void?> =
                createDetailsLoader(activity, mainPhoneNumber, this@BaseContactDetailsFragment.allPhones)

            override fun onLoadFinished(loader: Loader<Void?>, data: Void?) {
                // The load can finish after the fragment has left its screen; its views are then
                // left alone.
                if (isFragmentGone())
                    return
                onDetailsLoaded(loader as DetailsLoader)
            }
        })
    }

    /** Re-reads the contact, for pull to refresh. */
    fun reloadContactDetails() {
        refreshContact()
    }

    @UiThread
    private fun bindRows() {
        if (isFragmentGone())
            return
        // One check gates all rows except the phones: an address book contact, or premium full
        // data for the main number.
        val showAll = isAddressBookContact() || PremiumFeatures.isShowFullData(mainPhoneNumber)
        binding.phoneGroup.setPhones(getPhones())
        binding.emailGroup.setEmails(if (showAll) getEmails() else null)
        binding.addressGroup.setAddresses(if (showAll) getAddresses() else null)
        binding.websiteGroup.setWebsites(if (showAll) getWebsites() else null)
        binding.birthdayView.setBirthday(if (showAll) getBirthday() else null)
        // Nicknames are joined with ", " into the note, so ["Al","Ally"] becomes "Al, Ally". An
        // empty list joins to "" and becomes null, which gives no note.
        binding.noteView.setNote(if (showAll) getNicknameItems()?.joinToString { it.value }?.ifEmpty { null } else null)
        // The lock overlay is shown exactly when the other rows are withheld.
        binding.lockedView.root.visibility = if (showAll) View.GONE else View.VISIBLE
    }

    /**
     * Shows the job and company as subtitle.
     * @return true when a subtitle was shown
     */
    @UiThread
    open fun updateSubtitle(): Boolean {
        // Only the first job entry is used; with none, no subtitle is shown.
        val job = getJobAndCompany()?.firstOrNull()?.value ?: return false
        if (!isAddressBookContact() && !PremiumFeatures.isShowFullData(mainPhoneNumber))
            return false
        // Empty parts are dropped before joining. A title "Engineer" with company "" gives
        // "Engineer", and both empty gives false.
        val text = listOfNotNull(job.jobTitle?.ifEmpty { null }, job.company?.ifEmpty { null }).joinToString(", ")
        if (text.isEmpty())
            return false
        // The subtitle lives in the activity's header, so without an activity the result is false.
        val subtitleView = activity?.findViewById<TextView>(R.id.com_dormezo_contact_details_actionbar_header__subtitleTextView) ?: return false
        subtitleView.text = text
        subtitleView.visibility = View.VISIBLE
        return true
    }

    /**
     * Subclasses override this to return a DetailsLoader subclass that adds its own background
     * loads.
     */
    open fun createDetailsLoader(activity: FragmentActivity, mainContactPhoneNumber: String?, allContactPhoneNumbers: MutableList<String>?): DetailsLoader =
        DetailsLoader(activity, mainContactPhoneNumber, allContactPhoneNumbers)

    /** Shows the last call with the contact, when the call log has one. */
    @UiThread
    open fun onDetailsLoaded(loader: DetailsLoader) {
        // When no call matched, the recent-call view is left untouched.
        val number = loader.lastCallNumber ?: return
        val stub = binding.defaultRecentCallsView
        // An inflated ViewStub is removed from its parent, so only the first finished load
        // inflates and fills the call view; later loads return here.
        if (stub.parent == null)
            return
        stub.layoutResource = R.layout.fragment_base_contact_details__recent_call
        val call = RecentCallBinding.bind(stub.inflate())
        call.titleTextView.text = PhoneNumbers.format(number) ?: number
        // The call's stored time is shown relative to now.
        call.subtitleTextView.text = DateUtils.getRelativeTimeSpanString(loader.lastCallDate)
    }

    // ---- actions ----

    /** Opens the invitation screen; the contact's first email, if any, is passed along. */
    fun showInviteFriends(emails: Collection<*>?, screen: PreInviteFriendsScreen) {
        val intent = InviteFriendsActivity.createIntent(Intent(requireActivity(), InviteFriendsActivity::class.java), screen)
        // Only the first entry is passed, as a one-element array of its toString, since
        // EXTRA_EMAIL takes a String array.
        emails?.firstOrNull()?.let { intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(it.toString())) }
        startActivity(intent)
    }

    /**
     * Loads, off the main thread, the last call-log entry with any of the contact's numbers.
     * Subclasses add their own loads in onLoadInBackground.
     */
    open class DetailsLoader(context: Context, val mainPhoneNumber: String?, val allPhoneNumbers: List<String>?) : BaseAsyncLoader<Void?>(context) {
        /**
         * Both fields keep null and 0 when no call matched, the number list was empty or the call
         * log could not be read.
         */
        var lastCallNumber: String? = null
            private set
        var lastCallDate: Long = 0
            private set

        override fun loadInBackground(): Void? {
            // The main number comes first and duplicates are removed, so "1" with ["1","2"] gives
            // ["1","2"].
            val numbers = (listOfNotNull(mainPhoneNumber) + allPhoneNumbers.orEmpty()).distinct()
            if (numbers.isEmpty())
                return null
            // Builds one placeholder per number, "number=? OR number=?" for two, bound to the
            // numbers in the same order. Matching is exact string equality, so a number stored in
            // the log in another format does not match.
            val selection = numbers.joinToString(" OR ") { "${CallLog.Calls.NUMBER}=?" }
            try {
                // Sorted newest first, so the first row is the latest call.
                context.contentResolver.query(CallLog.Calls.CONTENT_URI, arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DATE),
                    selection, numbers.toTypedArray(), "${CallLog.Calls.DATE} DESC")?.use {
                    if (it.moveToFirst()) {
                        lastCallNumber = it.getString(0)
                        lastCallDate = it.getLong(1)
                    }
                }
            } catch (e: SecurityException) {
                // no call log permission: nothing to show
            }
            // The result travels in the loader's fields; the return value is always null.
            return null
        }
    }

    companion object {
        const val fragmentTag = "BaseContactDetailsFragment"
    }
}
