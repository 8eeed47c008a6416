/*
 * Runs the navigation drawer inside MainActivity. It wires each menu row to the screen or dialog
 * it opens, fills the profile row with the user's name and photo, and shows premium status.
 * onAttach borrows the activity's binding and installs an ActionBarDrawerToggle that passes open,
 * close and slide events to an optional IMenuStateListener. onStart registers for me-card and
 * purchase events and starts two loaders in turn: the info loader yields a MeCardEntity, whose
 * names feed updatePremiumViews and whose image fields drive the photo loader. Open or close
 * requests that arrive while no binding exists are stored in menuStateToGoTo and replayed shortly
 * after a later onStart.
 */
package com.dormezo.activities.main_activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.GravityCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.dormezo.activities.contact_details.ContactDetailsNavigation
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.invite_friends.InviteFriendsActivity
import com.dormezo.activities.networks_chooser_activity.NetworksChooserFragment
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.activities.phone_call_recording_list.PhoneCallRecordingListActivity
import com.dormezo.activities.purchases.PurchasesActivity
import com.dormezo.activities.registration.accept_terms_activity.AcceptContactsUploadTermsActivity
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.ads.app_promotion.AppPromotionManager
import com.dormezo.caller_id.EventTypes
import com.dormezo.entities.MeCardEntity
import com.dormezo.general.enums.PreInviteFriendsScreen
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.in_app_billing.InAppBillingHelper
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.tryStartActivity
import app.contactdetails.PlainContactDetailsFactory
import app.ui.binding.ActivityMainBinding
import app.ui.binding.DialogAboutBinding
import app.events.EventBus
import app.event.AppEventType
import app.freegift.FreeGiftHelper
import app.helpdesk.HelpDeskManager
import java.util.Calendar
import java.util.EnumSet
import loaders.MeCardImageLoader
import loaders.MeCardLoader
import logging.Logger
import mecard.sync.MeCardManager
import app.missedcall.MissedCallTutorialDialog
import permissions.PermissionGroup
import permissions.PermissionHelper
import app.prefs.AppPreferences
import app.prefs.AppSettings
import time.ClockProvider
import app.listing.util.BaseBindingFragment
import app.listing.util.setBindingView
import app.util.StringUtils2
import app.util.isActivityInvalid
import app.util.setBackgroundTintResource
import app.dialogs.CallerIdDialogs.WhatsNewDialogFragment

/**
 * Network log-ins and me-card updates both reach this fragment through the two listener
 * interfaces, and each one triggers a reload of the profile row.
 */
@SuppressLint("UseRequireInsteadOfGet")
class DrawerFragment : BaseBindingFragment(), NetworksChooserFragment.NetworkStatusListener, MeCardManager.MeCardListener {

    /**
     * OPEN and CLOSED are reported once the drawer settles and SLIDE is reported while it moves;
     * OPEN and CLOSED also serve as the pending target in menuStateToGoTo.
     */
    enum class MenuState {
        OPEN,
        CLOSED,
        SLIDE
    }

    /**
     * value carries the slide offset for SLIDE and is always 0 for OPEN and CLOSED.
     */
    interface IMenuStateListener {
        fun onMenuStateChange(newState: MenuState, value: Float)
    }

    /**
     * Returns the AppPreferences object itself, so reads through this property and direct
     * AppPreferences reads see the same values.
     */
    private val configsAppState: AppPreferences
        get() = AppPreferences

    /**
     * Name parts cached from the last MeCardEntity; updatePremiumViews builds the profile label
     * from them, and the photo placeholder uses the first character of fullName.
     */
    private var fullName: String? = null
    private var firstName: String? = null
    private var lastName: String? = null
    /**
     * Last photo delivered by the photo loader; it is passed to ContactDetailsNavigation.start
     * when the profile row opens the me-card screen, and it is cleared in onDestroy.
     */
    private var meCardBitmap: Bitmap? = null

    /**
     * Binding owned by MainActivity, set in onAttach and cleared in onDestroyView; view code
     * checks it for null so late loader callbacks do nothing.
     */
    private var activityBinding: ActivityMainBinding? = null

    /**
     * Created in onAttach; onConfigurationChanged dereferences it with !!, so it relies on
     * onAttach having run first.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null
            private set
    /**
     * Kept only so onStop can dismiss the About dialog.
     */
    private var aboutDialog: AlertDialog? = null
    private var menuStateListener: IMenuStateListener? = null

    /**
     * Drawer state requested while views were missing; onStart applies it and resets it to null.
     */
    private var menuStateToGoTo: MenuState? = null

    /**
     * Re-renders the premium rows when purchases arrive; registered in onStart and unregistered in
     * onStop.
     */
    private val receivedPurchasesFromServerListener = EventBus.EventListener2 { updatePremiumViews() }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val parentActivity = activity
        // The cast means this fragment can only attach to a MainActivity; any other host throws
        // ClassCastException.
        activityBinding = (parentActivity as MainActivity).binding
        // Must follow the binding assignment, because initDrawerView returns early when the
        // binding is null.
        initDrawerView()

        activityBinding!!.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START)


        drawerToggle = object : ActionBarDrawerToggle(parentActivity,
                activityBinding!!.drawerLayout,
                R.string.open_drawer,
                R.string.close_drawer) {

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                menuStateListener?.onMenuStateChange(MenuState.CLOSED, 0f)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                menuStateListener?.onMenuStateChange(MenuState.OPEN, 0f)
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                menuStateListener!!.onMenuStateChange(MenuState.SLIDE, slideOffset)
            }

        }

        // Registering the toggle as the drawer listener is what routes drawer events to the
        // overrides above; syncState then matches the indicator to the drawer's current state.
        activityBinding!!.drawerLayout.setDrawerListener(drawerToggle!!)
        drawerToggle!!.syncState()
    }

    private fun initDrawerView() {
        val slidingMenu = activityBinding?.slidingMenu
        if (slidingMenu == null)
            return

        slidingMenu.sectionMeContactTextView.text = null
        // Three cases: upload allowed and contacts permission granted opens the me-card at once;
        // upload allowed but permission missing shows the permission dialog; upload not allowed
        // opens the terms screen. The last two come back through onActivityResult, which checks
        // again before opening.
        slidingMenu.sectionMeItem.setOnClickListener {

            val isCallerIdEnabled = AppPreferences.isAllowedToUploadContacts
            val activity = activity!!
            if (PermissionHelper.hasAllGroupPermissions(activity, REQUIRED_PERMISSIONS_GROUPS_FOR_ME_CARD) && isCallerIdEnabled)
                ContactDetailsNavigation.start(activity, null, meCardBitmap, PlainContactDetailsFactory::class.java)
            else if (isCallerIdEnabled)
                PermissionDialogActivity.start(activity, this, REQUEST_PERMISSIONS_BEFORE_GOING_TO_ME_CARD, false, REQUIRED_PERMISSIONS_GROUPS_FOR_ME_CARD)
            else
                startActivityForResult(Intent(activity, AcceptContactsUploadTermsActivity::class.java), REQUEST_ACCEPT_TERMS_AND_PERMISSIONS_BEFORE_GOING_TO_ME_CARD)
        }

        slidingMenu.sectionMoreCallRecordings.setOnClickListener {
            startActivity(PhoneCallRecordingListActivity.withPreviousScreen(Intent(activity, PhoneCallRecordingListActivity::class.java), PhoneCallRecordingListActivity.PreviousScreen.MAIN_ACTIVITY_NAVIGATION_DRAWER))
        }


        slidingMenu.premiumView.setOnClickListener {
            // Opens billing unless the user is full premium and
            // isBrataLorAndUnlimitedPlanAllowedToBeShown is false; in that case the click does
            // nothing.
            if (PremiumFeatures.isBrataLorAndUnlimitedPlanAllowedToBeShown() || !PremiumFeatures.isFullPremium())
                startActivity(InAppBillingActivity.createIntent(activity!!, PrePurchaseScreen.MAIN_ACTIVITY_NAVIGATION_DRAWER))
        }

        slidingMenu.sectionMorePurchases.setOnClickListener {
            startActivity(Intent(context!!, PurchasesActivity::class.java))
        }

        slidingMenu.sectionMoreItemSettings.setOnClickListener {
            startActivity(Intent(context!!, SettingsActivity::class.java))
        }

        slidingMenu.sectionMoreSupport.setOnClickListener {
            HelpDeskManager.showHelpDesk(activity!!, HelpDeskManager.HelpDeskScreen.MAIN_KNOWLEDGE_BASE)
        }

        slidingMenu.sectionMoreWhatsNew.setOnClickListener {
            AnalyticsService.trackGeneralEvent(AnalyticsService.GeneralEvent.WHATS_NEW_NAV_DRAWER_ITEM_CLICKED)
            WhatsNewDialogFragment.showOnce(activity!!)
        }
        // The click listener stays attached while the row is hidden, so the row only responds if
        // it is made visible again.
        slidingMenu.sectionMoreWhatsNew.visibility = View.GONE

        // Hidden in the same way as the What's New row above.
        slidingMenu.sectionMoreSendLogs.visibility = View.GONE
        slidingMenu.sectionMoreSendLogs.setOnClickListener(View.OnClickListener {

            // The click can arrive after the fragment is detached, so a null activity simply ends
            // the handler.
            val activity = activity ?: return@OnClickListener

            val emailIntent = ThirdPartyIntentsUtil.prepareIntentForSendingEmail(
                    activity,
                    "support@company.example",
                    "logs from user",
                    Logger.currentTag())

            // When tryStartActivity reports that no app took the intent, a short toast tells the
            // user that no email app was found.
            if (!tryStartActivity(emailIntent))
                Toast.makeText(activity, R.string.email_app_not_found, Toast.LENGTH_SHORT).show()
        })


        slidingMenu.sectionMoreAbout.setOnClickListener {
            val activity = activity ?: return@setOnClickListener

            val alertDialogBuilder = AlertDialog.Builder(activity)

            alertDialogBuilder.setTitle(R.string.activity_main__about_dialog_title)

            val dialogBinding = DialogAboutBinding.inflate(layoutInflater)
            alertDialogBuilder.setBindingView(dialogBinding)

            // The version name and the long version code from PackageInfoCompat are both inserted
            // into the HTML description below.
            val packageInfo = configsAppState.packageInfo
            val applicationVersionString = packageInfo.versionName

            val applicationVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo)

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = ClockProvider.currentTimeMillis()
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)

            // Uses the later of the ClockProvider year and the device calendar year.
            val maxYear = Math.max(currentYear, calendar.get(Calendar.YEAR))
            // A flags value of 0 is HtmlCompat's legacy parsing mode.
            var aboutDialogText: Spanned = HtmlCompat.fromHtml(getString(R.string.activity_main__about_dialog_desc, applicationVersionString, applicationVersionCode, maxYear), 0)
            dialogBinding.aboutTextView.text = aboutDialogText
            // LinkMovementMethod makes links in the parsed HTML respond to taps.
            dialogBinding.aboutTextView.movementMethod = LinkMovementMethod.getInstance()
            alertDialogBuilder.setPositiveButton(R.string.dialog_option_ok, null)
            // show() returns the dialog, which is stored so onStop can dismiss it.
            aboutDialog = alertDialogBuilder.show()
        }

        slidingMenu.sectionShareInviteFriends.setOnClickListener {
            startActivity(InviteFriendsActivity.createIntent(Intent(activity, InviteFriendsActivity::class.java), PreInviteFriendsScreen.DRAWER_FRAGMENT))
        }

        slidingMenu.sectionShareFreeGift.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            FreeGiftHelper.showFreeGiftOrRedirect(activity)
        }

        slidingMenu.missedCallAssistant.setOnClickListener {
            // The flag is persisted so onResume keeps the badge hidden on later visits as well.
            AppPreferences.missedCallAssistantOpenedFromDrawer = true
            slidingMenu.newBadgeView.visibility = View.GONE
            // If the assistant is already on, opens its settings category; otherwise shows the
            // tutorial dialog through childFragmentManager.
            if (AppSettings.isMissedCallAssistantEnabled())
                SettingsActivity.openCategory(activity ?: return@setOnClickListener, SettingsActivity.MainCategory.Messages(R.string.pref__missed_calls_assistant_category))
            else
                MissedCallTutorialDialog.newInstance(MissedCallTutorialDialog.PreTutorialScreen.NAVIGATION_DRAWER).show(childFragmentManager, null)
        }
    }

    private fun openSubscriptionsPage(view: View): Boolean {
        val activity = activity ?: return true

        // Only a single approved purchase with a single product opens its own subscription page
        val activeSubscriptionSkus = InAppBillingHelper.userPurchasesHistory?.approved?.takeIf { it.size == 1 }?.firstOrNull()?.products?.takeIf { it.size == 1 }?.firstOrNull()
        val urlString: String = if (activeSubscriptionSkus != null && !activeSubscriptionSkus.isNullOrBlank())
            "https://play.google.com/store/account/subscriptions?sku=$activeSubscriptionSkus&package=${activity.packageName}"
        else
            "https://play.google.com/store/account/subscriptions?package=${activity.packageName}"

        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
        return true
    }

    /**
     * Loads the profile photo and falls back to a placeholder when there is nothing to load.
     */
    private fun loadMeCardPhoto(meCardEntity: MeCardEntity) {

        val slidingMenu = activityBinding?.slidingMenu
        if (slidingMenu == null)
            return

        val meCardTempPhotoPath: String? = configsAppState.meCardTempPhotoPath
        val activity = activity!!
        val loaderManager = LoaderManager.getInstance(activity)
        val relatedSocialNetworks: ArrayList<String>? = meCardEntity.propertiesMetaData.imageUriMetaData.sources
        // Prefers imageUri and falls back to imageId when imageUri is null or empty.
        val meCardPhotoUrl = if (meCardEntity.imageUri.isNullOrEmpty()) meCardEntity.imageId else meCardEntity.imageUri

        // With no photo source, or no source networks listed, the loader is dropped and a
        // placeholder is drawn: the initial of fullName (for example "Ana" gives "A") on a fixed
        // color, or the identity icon when no name is known.
        if (((meCardPhotoUrl.isNullOrEmpty() && meCardTempPhotoPath.isNullOrEmpty()) || relatedSocialNetworks.isNullOrEmpty())) {
            loaderManager.destroyLoader(ME_CARD_PHOTO_LOADER_ID)
            if (fullName.isNullOrEmpty())
                slidingMenu.sectionMeContactImageView.setImageResource(R.drawable.ic_identity_white, 0xff003663.toInt())
            else
                slidingMenu.sectionMeContactImageView.setTextAndBackgroundColor(fullName!![0].toString(), 0xff003663.toInt())
            return
        }

        val meCardImageViewSize = resources.getDimensionPixelSize(R.dimen.activity_main__sliding_menu__me_image_size)
        // Face detection stays on unless the first listed source network is MECARD.
        val useFaceDetection = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(relatedSocialNetworks!![0]) != SocialNetworkType.MECARD

        // A finished old loader's bitmap is shown at once to avoid a blank image; if its path, URL
        // or face-detection setting differs, it is destroyed so initLoader builds a fresh one,
        // otherwise initLoader keeps the existing loader.
        @Suppress("UNCHECKED_CAST")
        val oldLoader: MeCardImageLoader? = loaderManager.getLoader<Bitmap?>(ME_CARD_PHOTO_LOADER_ID) as MeCardImageLoader?
        if (oldLoader != null) {
            val hasBitmapToReuse = oldLoader!!.hasResult && oldLoader!!.result != null
            if (hasBitmapToReuse)
                slidingMenu.sectionMeContactImageView.setImageBitmap(oldLoader!!.result!!)

            // The old loader was created with other parameters, so it can't be reused
            if (meCardTempPhotoPath != oldLoader!!.localPhotoFilePath || meCardPhotoUrl != oldLoader!!.url || useFaceDetection != oldLoader!!.useFaceDetection())
                loaderManager.destroyLoader(ME_CARD_PHOTO_LOADER_ID)
        }

        val url = meCardPhotoUrl
        // The loader belongs to the activity's LoaderManager, which is why onDestroy removes it
        // explicitly.
        loaderManager.initLoader<Bitmap>(ME_CARD_PHOTO_LOADER_ID, null, object : LoaderCallbacks<Bitmap?>() {

            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Bitmap?> {
                val activity = this@DrawerFragment.activity!!
                return MeCardImageLoader(activity, url, meCardTempPhotoPath, useFaceDetection, meCardImageViewSize)
            }

            override fun onLoadFinished(loader: Loader<Bitmap?>, orig: Bitmap?) {
                val slidingMenu = activityBinding?.slidingMenu
                if (slidingMenu == null)
                    return

                // A null bitmap falls back to the same placeholder as the early-return branch;
                // updatePremiumViews then refreshes the name text.
                if (orig != null) {
                    meCardBitmap = orig
                    slidingMenu.sectionMeContactImageView.setImageBitmap(orig)
                } else {
                    if (fullName.isNullOrEmpty())
                        slidingMenu.sectionMeContactImageView.setImageResource(R.drawable.ic_identity_white, 0xff003663.toInt())
                    else
                        slidingMenu.sectionMeContactImageView.setTextAndBackgroundColor(fullName!![0].toString(), 0xff003663.toInt())
                }

                updatePremiumViews()
            }
        })
    }

    /**
     * Checks permission and upload consent again after the user returns from the permission or
     * terms screens; if either is still missing, nothing opens.
     */
    private fun openMeCardIfPossible() {
        val activity = activity!!
        val isCallerIdEnabled = AppPreferences.isAllowedToUploadContacts
        if (PermissionHelper.hasAllGroupPermissions(activity, REQUIRED_PERMISSIONS_GROUPS_FOR_ME_CARD) && isCallerIdEnabled)
            ContactDetailsNavigation.start(activity, null, meCardBitmap, PlainContactDetailsFactory::class.java)
    }

    /**
     * Reloads the me-card entity and refreshes the drawer's name and photo
     */
    private fun refreshMeCardInfoUI() {
        val activity = activity!!
        activity.run {
            LoaderManager.getInstance(this).apply {
                // Destroying first forces a new MeCardLoader on each call instead of receiving the
                // cached entity again.
                destroyLoader(ME_CARD_INFO_LOADER_ID)
                initLoader<MeCardEntity>(ME_CARD_INFO_LOADER_ID, null, object : LoaderCallbacks<MeCardEntity?>() {
                    override fun onCreateLoader(id: Int, args: Bundle?): Loader<MeCardEntity?> {
                        val activity = this@DrawerFragment.activity!!
                        return MeCardLoader(activity)
                    }

                    override fun onLoadFinished(loader: Loader<MeCardEntity?>, me: MeCardEntity?) {
                        // A null entity or an invalid activity leaves the cached names as they
                        // were.
                        if (me == null || isActivityInvalid(this@DrawerFragment.activity))
                            return

                        fullName = me.fullName
                        firstName = me.firstName
                        lastName = me.lastName

                        updatePremiumViews()
                        // Names are stored before loadMeCardPhoto runs, because its placeholder
                        // reads fullName.
                        loadMeCardPhoto(me)
                    }
                })
            }
        }
    }

    /**
     * @return whether the user is fully premium
     */
    private fun updatePremiumViews(): Boolean {

        // Sets the free-gift row, the premium card and the profile label; it returns false without
        // a binding and otherwise returns the full-premium flag.
        val slidingMenu = activityBinding?.slidingMenu
        if (slidingMenu == null)
            return false

        val isFullPremium = PremiumFeatures.isFullPremium()
        val everGrantedFreeGiftViaSms = PremiumFeatures.hasEverGrantedFreeGiftViaSms()
        // The free-gift row is shown only to users who are not full premium, have never been
        // granted the gift via SMS, and have granted contacts permission.
        slidingMenu.sectionShareFreeGift.visibility = if ((isFullPremium || everGrantedFreeGiftViaSms || !PermissionHelper.hasGroupPermission(activity!!, PermissionGroup.CONTACTS))) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The unlimited-plan card takes priority over the plain premium card; everyone else sees
        // the purchase prompt.
        if (PremiumFeatures.isUnlimitedPremium() && PremiumFeatures.isBrataLorAndUnlimitedPlanAllowedToBeShown()) {
            slidingMenu.premiumTitleTextView.setText(R.string.activity_main__sliding_menu__premium__purchased_unlimited_plan_title)
            slidingMenu.premiumDescTextView.setText(R.string.activity_main__sliding_menu__premium__purchased_unlimited_plan_desc)
            slidingMenu.premiumImageView.setBackgroundTintResource(R.color.premium_network_color)
        } else if (isFullPremium) {
            slidingMenu.premiumTitleTextView.setText(R.string.activity_main__sliding_menu__premium__purchased_premium_plan_title)
            slidingMenu.premiumDescTextView.setText(R.string.activity_main__sliding_menu__premium__purchased_premium_plan_desc)
            slidingMenu.premiumImageView.setBackgroundTintResource(R.color.colorPrimary)
        } else {
            slidingMenu.premiumTitleTextView.setText(R.string.activity_main__sliding_menu__premium__purchase_premium_title)
            slidingMenu.premiumDescTextView.setText(R.string.activity_main__sliding_menu__premium__purchase_premium_desc)
            slidingMenu.premiumImageView.setBackgroundTintResource(R.color.premium_network_color)
        }

        // A full-premium user with no fullName gets the generic profile label; otherwise the
        // trimmed first and last names are joined with a line break, falling back first to
        // fullName and then to the generic label.
        if (fullName.isNullOrEmpty() && isFullPremium) {
            slidingMenu.sectionMeContactTextView.setText(R.string.fragment_drawer__my_profile)
        } else {
            var nameStr: CharSequence? = StringUtils2.join("\n", (firstName ?: "").trim { it <= ' ' }, (lastName ?: "").trim { it <= ' ' })

            if (nameStr.isNullOrEmpty())
                nameStr = fullName

            if (nameStr.isNullOrEmpty())
                slidingMenu.sectionMeContactTextView.setText(R.string.fragment_drawer__my_profile)
            else
                slidingMenu.sectionMeContactTextView.text = nameStr
        }

        return isFullPremium
    }

    /**
     * Returns false while no binding exists; otherwise it asks the drawer whether the menu's
     * scroll view is open.
     */
    internal val isDrawerOpened: Boolean
        get() {
            val binding = activityBinding ?: return false
            val drawerLayout = binding.drawerLayout
            return drawerLayout.isDrawerOpen(binding.slidingMenu.scrollView)
        }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both request codes end in openMeCardIfPossible whatever the result code is, since that
        // method checks the conditions again itself.
        when (requestCode) {
            REQUEST_PERMISSIONS_BEFORE_GOING_TO_ME_CARD ->
                openMeCardIfPossible()

            REQUEST_ACCEPT_TERMS_AND_PERMISSIONS_BEFORE_GOING_TO_ME_CARD ->
                openMeCardIfPossible()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Pass any configuration change to the drawer toggle
        drawerToggle!!.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        meCardBitmap = null
        val activity = activity!!
        // The photo loader lives on the activity's LoaderManager, so it is removed here.
        LoaderManager.getInstance(activity).destroyLoader(ME_CARD_PHOTO_LOADER_ID)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, every binding-guarded method becomes a no-op until onAttach assigns a
        // binding again.
        activityBinding = null
    }

    override fun onMeCardUpdate() {
        // Updates can arrive after the host activity is gone; these are ignored.
        if (isActivityInvalid(activity))
            return

        refreshMeCardInfoUI()
    }

    override fun onNetworkStatusChanged(socialNetworkType: SocialNetworkType?, isNowLoggedIn: Boolean) {
        // Only log-ins reload the profile; log-outs are ignored.
        if (isNowLoggedIn)
            refreshMeCardInfoUI()
    }

    override fun onResume() {
        super.onResume()

        // Runs before the binding check; updatePremiumViews does its own null check.
        updatePremiumViews()

        val slidingMenu = activityBinding?.slidingMenu
        if (slidingMenu == null)
            return

        if (AppPreferences.missedCallAssistantOpenedFromDrawer)
            slidingMenu.newBadgeView.visibility = View.GONE

        // Handle banner ad
        val activity = activity!!
        // The drawer ad shows only when AppPromotionManager returns an intent; a click logs the
        // promo event and then starts that intent.
        val adIntent: Intent? = AppPromotionManager.prepareIntentForAppBannerAd(activity, AppPromotionManager.PromotionType.DRAWER)
        val drawerAdIv = slidingMenu.drawerAd
        if (adIntent == null)
            drawerAdIv.visibility = View.GONE
        else {
            drawerAdIv.visibility = View.VISIBLE
            drawerAdIv.setOnClickListener {
                AnalyticsService.trackPromoEvent(AnalyticsService.PromoEvent.CLICKED_ON_DRAWER_APP_PROMOTION_ITEM)
                startActivity(adIntent)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Without a binding no listeners are registered and no loaders start, although onStop
        // still unregisters.
        if (activityBinding == null)
            return

        MeCardManager.instance.addListener(this)
        EventBus.register(receivedPurchasesFromServerListener, AppEventType.RECEIVED_PURCHASES_FROM_SERVER_EVENT, EventTypes.PREMIUM)

        refreshMeCardInfoUI()

        // The pending state is read only when the 500 ms delayed task runs on the main looper, and
        // it is cleared after being applied.
        if (menuStateToGoTo != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                setDrawerOpened(menuStateToGoTo != MenuState.CLOSED)
                menuStateToGoTo = null
            }, 500)
        }
    }

    override fun onStop() {
        super.onStop()

        EventBus.unregister(receivedPurchasesFromServerListener)

        // The About dialog is dismissed and released here.
        if (aboutDialog != null)
            aboutDialog!!.dismiss()
        aboutDialog = null

        MeCardManager.instance.removeListener(this)
    }

    internal fun setDrawerOpened(open: Boolean) {
        val drawerLayoutCopy = activityBinding?.drawerLayout
        val nmViewCopy = activityBinding?.slidingMenu?.scrollView

        // If either view is missing, the request is stored in menuStateToGoTo for onStart to
        // replay.
        if (drawerLayoutCopy == null || nmViewCopy == null) {
            menuStateToGoTo = if (open) MenuState.OPEN else MenuState.CLOSED
            return
        }

        // The drawer is only opened or closed when its current state differs from the one
        // requested.
        if (open) {
            if (!drawerLayoutCopy.isDrawerOpen(nmViewCopy))
                drawerLayoutCopy.openDrawer(nmViewCopy)
        } else {
            if (drawerLayoutCopy.isDrawerOpen(nmViewCopy))
                drawerLayoutCopy.closeDrawer(nmViewCopy)
        }
    }

    /**
     * Replaces the single listener that receives drawer state changes from the toggle.
     */
    fun setStateListener(menuStateListener: IMenuStateListener?) {
        this.menuStateListener = menuStateListener
    }

    companion object {

        /**
         * Contacts is the only permission group required before the me-card opens.
         */
        private val REQUIRED_PERMISSIONS_GROUPS_FOR_ME_CARD = EnumSet.of(PermissionGroup.CONTACTS)

        /**
         * These codes let onActivityResult tell the permission route from the terms route.
         */
        private const val REQUEST_PERMISSIONS_BEFORE_GOING_TO_ME_CARD = 1
        private const val REQUEST_ACCEPT_TERMS_AND_PERMISSIONS_BEFORE_GOING_TO_ME_CARD = 2

        /**
         * Generated once when the companion initializes; both IDs are used with the activity's
         * LoaderManager.
         */
        private val ME_CARD_PHOTO_LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId()
        private val ME_CARD_INFO_LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId()
    }
}
