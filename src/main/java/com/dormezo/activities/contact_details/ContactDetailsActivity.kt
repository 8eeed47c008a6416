/*
 * Shows one contact's details in a collapsing header above a details fragment. It reads a
 * ContactDetails object, or a contact key and phone number, from the intent, then styles the
 * header in one of three ways: when there is a contact key, when the contact is a big spammer, or
 * otherwise. The fragment is either found by tag after recreation or built by a factory class
 * named in the extras. Once attached, it drives the header through the ContactDetailsView
 * callbacks. A bitmap handed over in the companion's static field shows as the first avatar until
 * a loaded one replaces it.
 */
package com.dormezo.activities.contact_details

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.lifecycle.ViewModelProvider
import app.contactdetails.ContactDetails
import app.contactdetails.ContactDetailsFactory
import app.contactdetails.ContactDetailsView
import app.contactdetails.ContactDetailsViewModel
import app.ui.binding.ActivityContactDetailsBinding
import app.events.EventBus
import app.mecard.viewer.MeCardViewerFragment
import app.report.CrashReporter
import app.listing.util.setupBinding
import app.util.StatusBarUtils
import util.ToolbarUtils
import app.util.resolveColor
import app.util.resolveThemeColor
import com.google.android.material.appbar.AppBarLayout
import com.dormezo.activities.contact_details.server.ServerContactDetailsFragment
import com.dormezo.activities.single_photo_viewer.SinglePhotoViewerActivity
import com.dormezo.caller_id.ICEContact
import com.dormezo.syncmeapp.R
import com.dormezo.ui.CollapsingToolbarLayoutEx
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.sync.events.SyncEventType
import java.util.EnumSet
import permissions.PermissionGroup

class ContactDetailsActivity : TrackableBaseActionBarActivity(), ContactDetailsView, BaseContactDetailsFragment.OnContactNameListener {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityContactDetailsBinding.inflate(layoutInflater) }
    /**
     * Resolved in onCreateWithAllPermissionsGiven. Used to tint the spam placeholder, toolbar and
     * scrim.
     */
    private var spamColor = 0
    private var primaryColor = 0
    private var contactDetailsFragment: BaseContactDetailsFragment? = null
    private var contactDetails: ContactDetails? = null
    private var contactKey: String? = null
    private var contactPhoneNumber: String? = null
    /**
     * Set as the last step of onCreateWithAllPermissionsGiven. The avatar click reads it to decide
     * whether to pass the photo URL.
     */
    private var isServerContact = false
    private var deviceContactUri: Uri? = null
    private lateinit var viewModel: ContactDetailsViewModel

    //UI:
    private lateinit var headerTitleExpandedText: TextView
    /**
     * Kept so setFinalContactBitmap can take the avatar's initial letter from the current title.
     */
    private var titleText: String? = null

    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    private fun attachDetailsFragment(isAddressBookContact: Boolean): Boolean {
        val extras = intent.extras!!
        // From API 34 the typed overload is used. Older versions cast instead, so a value that is
        // not a Class becomes null.
        val contactDetailsStrategy = if (Build.VERSION.SDK_INT > 33)
            extras.getSerializable("extra_contact_details_strategy_class", Class::class.java)
        else
            extras.getSerializable("extra_contact_details_strategy_class") as? Class<*>
        if (contactDetailsStrategy != null) {
            try {
                val clazz = Class.forName(contactDetailsStrategy.name)
                // newInstance needs an accessible no-argument constructor. A class that is not a
                // ContactDetailsFactory throws ClassCastException, which the catch below absorbs.
                val strategyInstance = clazz.newInstance() as ContactDetailsFactory

                val bundle = Bundle()
                bundle.putParcelable("param_device_contact_uri", deviceContactUri)
                bundle.putBoolean("param_is_ab_contact", isAddressBookContact)
                // All the launching intent's extras are forwarded, so the factory can read any
                // caller-supplied argument.
                bundle.putBundle("param_intent_args", extras)

                contactDetailsFragment = strategyInstance.create(bundle)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        contactDetailsFragment?.let { fragment ->
            fragment.contactNameListener = this@ContactDetailsActivity
            supportFragmentManager.beginTransaction().let {
                it.replace(R.id.fragmentContainer, fragment, BaseContactDetailsFragment.fragmentTag)
                // commitNow runs the transaction before returning, so the fragment is in place
                // when the caller continues.
                it.commitNow()
            }
        }

        return contactDetailsFragment != null
    }


    @SuppressLint("MissingPermission")
    override fun onDeviceContactUriLoaded(deviceContactUri: Uri?) {
        this.deviceContactUri = deviceContactUri
        runOnUiThread { attachDetailsFragment(true) } //it is from address book anyway
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        binding.swipeRefreshLayout.isRefreshing = isRefreshing
    }

    override fun setFinalContactBitmap(finalContactBitmap: Bitmap?) {
        // The spam look applies only without a contact key and only to an ICEContact flagged as a
        // big spammer. The avatar then gets a spam-tinted placeholder and stops being clickable.
        if (contactKey == null && contactDetails is ICEContact && (contactDetails as ICEContact).isBigSpammer) {
            binding.avatarImageView.setImageDrawable(ColorDrawable(Color.WHITE))
            binding.placeholderImageView.visibility = View.VISIBLE
            binding.placeholderImageView.setColorFilter(spamColor)

            binding.avatarTextView.visibility = View.GONE

            binding.avatarContainerView.setOnClickListener(null)
        } else {
            //there are 3 options - 1: bitmap exists, 2: bitmap does not exist but name exists, 3: neither bitmap or name exist
            if (finalContactBitmap != null) {
                binding.avatarImageView.setImageBitmap(finalContactBitmap)
                binding.placeholderImageView.visibility = View.GONE
                binding.avatarTextView.visibility = View.GONE
                // Opens the full-size viewer with the bitmap. Only server contacts also pass their
                // photo URL; every other contact passes null.
                binding.avatarContainerView.setOnClickListener {
                    var photoUri: String? = null

                    if (isServerContact) {
                        contactDetails?.let {
                            photoUri = it.contactPhotoUrl
                        }
                    }

                    SinglePhotoViewerActivity.start(this@ContactDetailsActivity,
                                                     contactKey,
                                                     photoUri,
                                                     finalContactBitmap,
                                                     null)
                }
            } else {
                binding.avatarContainerView.setOnClickListener(null)
                val title = titleText
                // For example, title "Anna" gives "A", which shows as a letter. Title "0521" gives
                // "0", which is digits only and falls through to the primary-tinted placeholder,
                // as does a null or empty title.
                val initialLetter = if (title != null && title.isNotEmpty()) title.substring(0, 1) else null
                binding.avatarImageView.setImageDrawable(ColorDrawable(Color.WHITE))
                if (initialLetter != null && !TextUtils.isDigitsOnly(initialLetter)) {
                    binding.avatarTextView.visibility = View.VISIBLE
                    binding.avatarTextView.text = initialLetter
                    binding.placeholderImageView.visibility = View.GONE
                } else {
                    binding.placeholderImageView.setColorFilter(primaryColor)
                    binding.placeholderImageView.visibility = View.VISIBLE
                    binding.avatarTextView.visibility = View.GONE
                }
            }
        }
    }

    override fun setProgressVisible(visible: Boolean) {
        binding.contactPhotoLoaderProgressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setContactBitmap(bitmap: Bitmap?) {
        // When the loaded bitmap is null, the handed-over bitmap is used instead. The static field
        // is then cleared, so it serves at most once here.
        setFinalContactBitmap(bitmap ?: cachedBitmap).also{ cachedBitmap = null }
    }

    override fun showContactDetails(contactDetailsObject: ContactDetails) {
       // Only stored here. The spam check in setFinalContactBitmap and the photo URL on avatar
       // click read it later.
       this.contactDetails = contactDetailsObject
    }

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup> {
        return EnumSet.of(PermissionGroup.CONTACTS)
    }

    /**
     * Must run after headerTitleExpandedText is assigned in onCreateWithAllPermissionsGiven, or
     * the lateinit access throws.
     */
    override fun setTitle(title: String?) {
        this.titleText = title
        headerTitleExpandedText.text = title
        binding.toolbarTitleTextView.text = title
    }

    @SuppressLint("MissingPermission")
    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        setupBinding(this, binding)
        window.setBackgroundDrawable(ColorDrawable(resolveColor(this, R.color.grayWindowBackgroundOrNormalWindowBackgroundOnDark)))

        // Any sync start closes the screen. The binding follows the lifecycle, so no manual
        // unregistering is needed.
        EventBus.bindToLifecycle(lifecycle, {
            finish()
        }, SyncEventType.SYNC_STARTED)

        viewModel = ViewModelProvider(this)[ContactDetailsViewModel::class.java]

        spamColor = resolveColor(this, R.color.spamColor)
        primaryColor = resolveColor(this, R.color.colorPrimary)

        //get fragment or create it
        contactDetailsFragment = supportFragmentManager.findFragmentByTag(BaseContactDetailsFragment.fragmentTag) as BaseContactDetailsFragment?

        //set up actionbar
        setSupportActionBar(binding.toolbar)
        ToolbarUtils.setupToolbarInsets(binding.toolbar, -1)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        headerTitleExpandedText = binding.root.findViewById(R.id.com_dormezo_contact_details_actionbar_header__titleTextView)

        //get extras
        contactDetails = if (Build.VERSION.SDK_INT > 33)
            intent.getSerializableExtra("extra_contact_details_object", ContactDetails::class.java)
        else
            intent.getSerializableExtra("extra_contact_details_object") as? ContactDetails
        // The object's key and number take precedence. The separate string extras are read only
        // when no object was passed.
        if (contactDetails != null) {
            contactKey = contactDetails!!.contactKey
            contactPhoneNumber = contactDetails!!.contactPhoneNumber
        } else {
            contactKey = intent.getStringExtra("extra_contact_key")
            contactPhoneNumber = intent.getStringExtra("extra_contact_phone_number")
        }

        // The key may be null here when neither extra supplied one.
        viewModel.observe(lifecycle, contactKey)
        viewModel.starred.observe(this) { starred ->
            binding.favoriteIndicatorView.visibility = if (starred) View.VISIBLE else View.GONE
        }

        // Starts as the theme's primary color. Only the spammer branch below replaces it.
        @ColorInt var statusBarColor = resolveThemeColor(androidx.appcompat.R.attr.colorPrimary)

        //set initialBitmap and color
        if (contactKey != null) {
            binding.foundOnServerIndicatorView.setImageBitmap(null)
            binding.root.findViewById<ImageView>(R.id.com_dormezo_contact_details_actionbar_header__titleEditImageView).setColorFilter(primaryColor)
        } else if (contactDetails is ICEContact && (contactDetails as ICEContact).isBigSpammer) {
            statusBarColor = spamColor
            binding.foundOnServerIndicatorView.setImageResource(R.drawable.identify_logo_spam)
            binding.collapsingToolbarLayout.setContentScrimColor(spamColor)
            binding.toolbar.setBackgroundColor(spamColor)
            binding.root.findViewById<ImageView>(R.id.com_dormezo_contact_details_actionbar_header__titleEditImageView).setColorFilter(spamColor)
            binding.collapsingToolbarLayout.setContentScrimColor(spamColor)
            binding.appBarLayout.setBackgroundColor(spamColor)
        } else {
            binding.root.findViewById<ImageView>(R.id.com_dormezo_contact_details_actionbar_header__titleEditImageView).setColorFilter(primaryColor)

            val fullName = contactDetails?.fullName
            if (fullName == null) {
                //setting initial bitmap
                binding.foundOnServerIndicatorView.setImageBitmap(null)
            } else {
                //setting initial bitmap
                binding.foundOnServerIndicatorView.setImageResource(R.drawable.identity_logo)
            }
        }

        StatusBarUtils.setLightStatusIcons(this, false, false)
        StatusBarUtils.applyStatusBarColor(this, statusBarColor)

        // Logged only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null)
            CrashReporter.logEvent(CrashReporter.AnalyticsEvent.SHOWING_CONTACT_DETAILS_ACTIVITY, contactPhoneNumber)

        binding.swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)

        binding.swipeRefreshLayout.setProgressViewEndTarget(false, resources.getDimensionPixelSize(R.dimen.com_dormezo_default_swiperefreshlayout_margin_top))
        // The listener assumes a fragment exists. The end of this method finishes the activity
        // when none could be attached.
        binding.swipeRefreshLayout.setOnRefreshListener { contactDetailsFragment!!.reloadContactDetails() }

        // A local copy lets the nullable field be smart-cast.
        val contactDetails = contactDetails
        if (contactDetails != null) {
            val fullName = contactDetails.fullName
            // An empty or missing name falls back to the phone number as the title.
            setTitle(if (fullName.isNullOrEmpty()) contactDetails.contactPhoneNumber else fullName)

            //setting initial bitmap
            setFinalContactBitmap(cachedBitmap)
        } else
            setFinalContactBitmap(null)

        binding.collapsingToolbarLayout.setOnScrimChangedListener(object : CollapsingToolbarLayoutEx.OnScrimChangedListener {
            // Null until the first callback, so the first event always sets the toolbar title
            // alpha. After that, only real transitions change it.
            private var lastScrimShown: Boolean? = null

            override fun onScrimChanged(scrimShown: Boolean) {
                if (!scrimShown) {
                    if (lastScrimShown == null) {
                        binding.toolbarTitleTextView.alpha = 0f
                        lastScrimShown = false
                    } else if (lastScrimShown!!) {
                        binding.toolbarTitleTextView.alpha = 0f
                        lastScrimShown = false
                    }
                } else if (lastScrimShown == null || !lastScrimShown!!) {
                    binding.toolbarTitleTextView.alpha = 1f
                    lastScrimShown = true
                }
            }
        })

        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            contactDetailsFragment?.let {
                // Pull-to-refresh works only while the app bar is fully expanded (offset 0) and
                // the fragment allows it.
                binding.swipeRefreshLayout.isEnabled = it.isSwipeRefreshAllowed && verticalOffset == 0
            }
        })

        // A restored fragment only needs its listener reattached. Without one, a fragment is built
        // here with isAddressBookContact false.
        contactDetailsFragment?.let {
            it.contactNameListener = this@ContactDetailsActivity
        } ?: run {
            val attachSuccess = attachDetailsFragment(false)//make sure details fragment is attached
            if (!attachSuccess) {
                Toast.makeText(this@ContactDetailsActivity, R.string.com_dormezo_activity_contact_details__toast_contact_not_found, Toast.LENGTH_SHORT).show()
                // Returning skips the isServerContact assignment below.
                finish()
                return
            }
        }

        isServerContact = contactDetailsFragment is ServerContactDetailsFragment || contactDetailsFragment is MeCardViewerFragment
    }

    override fun onDestroy() {
        super.onDestroy()

        // A configuration change keeps the bitmap so the recreated activity can show it again. A
        // real destroy drops it.
        if (!isChangingConfigurations)
            cachedBitmap = null
    }

    companion object {

        /**
         * Static and shared across launches: each call to putContactDetailsExtras overwrites it.
         * The bitmap travels here instead of inside the intent.
         */
        private var cachedBitmap: Bitmap? = null

        /**
         * The ContactDetails object and strategy class go in as Serializable extras. The bitmap is
         * only stored in the static field.
         */
        fun putContactDetailsExtras(intent: Intent, contactDetailsObject: ContactDetails?, bitmap: Bitmap?, strategyClass: Class<out ContactDetailsFactory>): Intent {
            intent.putExtra("extra_contact_details_object", contactDetailsObject)
            intent.putExtra("extra_contact_details_strategy_class", strategyClass)

            cachedBitmap = bitmap

            return intent
        }

        /**
         * Exposed as a static method to Java callers. It behaves exactly like
         * putContactDetailsExtras.
         */
        @JvmStatic
        fun prepareIntent(intent: Intent, contactDetailsObject: ContactDetails?, bitmap: Bitmap?, strategyClass: Class<out ContactDetailsFactory>): Intent =
            putContactDetailsExtras(intent, contactDetailsObject, bitmap, strategyClass)
    }
}
