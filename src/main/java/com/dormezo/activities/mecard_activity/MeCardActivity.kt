/*
 * Lets the user edit their own contact card: first name, last name, one phone row and a profile
 * photo picked from an active social network. On creation the activity starts an entity loader,
 * and its result fills the fields through bindEntity and loadProfileImage. That step starts a
 * photo loader, and the chosen network can later be swapped through ChooseSourceDialog and
 * changeNetwork. Both loaders use ids from the companion object and LoaderManager, so they
 * reconnect after a configuration change. The done menu item runs saveMeCard, which copies the
 * edited values into the shared MeCardRepository, hands the save to MeCardSavingWorker and
 * finishes.
 */
package com.dormezo.activities.mecard_activity

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.appcompat.app.ActionBar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.dormezo.entities.MeCardEntity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.job_task.MeCardSavingWorker
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.dialogs.DialogFactory
import app.ui.binding.MecardBinding
import app.display.displayChildView
import app.permissions.groups.ContactsGroup
import loaders.MeCardImageLoader
import loaders.MeCardLoader
import logging.Logger
import app.sync.manager.SocialNetworkManagers
import permissions.PermissionGroup
import app.prefs.AppPreferences
import rows.ManualMatchDialogFragment
import sync.trigger.MeCardRepository
import app.util.KeyboardUtils
import app.util.StringUtils2
import app.util.resolveColor
import app.listing.util.SimpleTextWatcher
import app.listing.util.ViewBindingDelegates
import java.util.EnumSet

class MeCardActivity : TrackableBaseActionBarActivity() {

    companion object {
        /**
         * The ids are held in the companion, so every instance shares them, and a recreated
         * activity finds the same loaders through LoaderManager.
         */
        private val photoLoaderId: Int = BaseAsyncLoader.getNewUniqueLoaderId()
        private val entityLoaderId: Int = BaseAsyncLoader.getNewUniqueLoaderId()
    }

    /**
     * Lists one entry for each social network that supports sync and has an active manager;
     * picking an entry calls changeNetwork on the host activity.
     */
    class ChooseSourceDialog : BaseDialogFragment() {

        companion object {
            val DIALOG_TAG: String = ChooseSourceDialog::class.java.canonicalName!!
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val items = ArrayList<DialogFactory.IDialogListItemAction>()
            for (networkType in SocialNetworkType.entries) {
                if (networkType.isSyncAvailable && SocialNetworkManagers.isManagerActive(networkType)) {
                    items.add(object : DialogFactory.IDialogListItemAction {
                        override fun doItemAction() {
                            try {
                                (this@ChooseSourceDialog.activity as MeCardActivity).changeNetwork(networkType)
                            } catch (e: Exception) {
                                Logger.logThrowable(e)
                                Toast.makeText(App.instance, App.instance.getString(R.string.global_error_toast_message), Toast.LENGTH_SHORT).show()
                            }
                        }

                        override val listItemName: String get() =
                                this@ChooseSourceDialog.getString(R.string.dialog_choose_image_source, networkType.networkName)
                    })
                }
            }
            return DialogFactory.createListChooserDialog(
                    this.activity!!,
                    0,
                    R.string.dialog_choose_me_card_title,
                    items)
        }
    }

    private val settings: AppPreferences = AppPreferences
    private val syncSession: MeCardRepository = MeCardRepository.instance
    /**
     * Becomes true only after the entity loader has delivered and bindEntity has run; saveMeCard
     * reads it to decide whether there is anything to save.
     */
    private var loaded: Boolean = false
    /**
     * Network the user picked as the photo source; it is saved into the instance state so the
     * choice survives recreation.
     */
    private var networkType: SocialNetworkType? = null
    private var primaryColor: Int = 0
    private var firstOpen: Boolean = false
    private var phoneRow: ManualMatchDialogFragment? = null
    /**
     * Network the stored card image came from, taken from the entity's image metadata in
     * loadProfileImage.
     */
    private var imageSourceType: SocialNetworkType? = null
    private lateinit var binding: MecardBinding

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup> =
            ContactsGroup.getPermissions()

    override fun isSystemAlertPermissionRequired(): Boolean =
            ContactsGroup.requiresOverlay()

    @UiThread override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        this.binding = MecardBinding.inflate(this.layoutInflater)
        ViewBindingDelegates.setContentView(this, this.binding)
        // A null state means this is not a recreation, so bindEntity scrolls back to the top only
        // on the first real open.
        this.firstOpen = savedInstanceState == null
        if (savedInstanceState != null)
            // The typed getSerializable overload is used only above API 33; older levels cast the
            // untyped result and get null if the stored value is not a SocialNetworkType.
            this.networkType = if (Build.VERSION.SDK_INT > 33)
                savedInstanceState.getSerializable("SAVED_INSTANCE__CHOSEN_NETWORK_TYPE", SocialNetworkType::class.java)
            else savedInstanceState.getSerializable("SAVED_INSTANCE__CHOSEN_NETWORK_TYPE") as? SocialNetworkType
        this.primaryColor = resolveColor(this, R.color.colorPrimary)
        this.loaded = false
        if (Build.VERSION.SDK_INT >= 26) {
            // autofill stays on only while the field is still empty on its first change
            this.binding.firstNameEditText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(text: Editable) {
                    super.afterTextChanged(text)
                    this@MeCardActivity.binding.firstNameEditText.removeTextChangedListener(this)
                    // Each watcher removes itself on its first change; importance 0 (auto) is kept
                    // if the field is still empty, otherwise 2 (no) switches autofill off for it.
                    this@MeCardActivity.binding.firstNameEditText.setImportantForAutofill(if (text.toString().length == 0) 0 else 2)
                }
            })
            this.binding.lastNameEditText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(text: Editable) {
                    super.afterTextChanged(text)
                    this@MeCardActivity.binding.lastNameEditText.removeTextChangedListener(this)
                    this@MeCardActivity.binding.lastNameEditText.setImportantForAutofill(if (text.toString().length == 0) 0 else 2)
                }
            })
        }
        this.startEntityLoader()
        val actionBar: ActionBar = this.supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(false)
        this.binding.contactPhotoImageView.setOnClickListener {
            // The chooser opens only if at least one other source could be picked, so tapping the
            // photo with no alternative does nothing.
            if (hasSelectableNetwork())
                ChooseSourceDialog().show(this, ChooseSourceDialog.DIALOG_TAG)
        }
    }

    @UiThread override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The guard keeps the done item from being added twice if the menu is built again without
        // being cleared.
        if (menu.size() == 0) {
            val item: MenuItem = menu.add(0, R.id.activity_mecard__doneMenuItem, 0, R.string.done).setIcon(R.drawable.ic_action_done)
            // 2 is SHOW_AS_ACTION_ALWAYS, so done always sits in the action bar.
            item.setShowAsAction(2)
            KeyboardUtils.setOnMenuItemClickListener(item) { this.saveMeCard() }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Loaders are kept across rotation so loading can resume; they are destroyed only when the
        // activity is really going away.
        if (!this.isChangingConfigurations) {
            LoaderManager.getInstance(this).destroyLoader(photoLoaderId)
            LoaderManager.getInstance(this).destroyLoader(entityLoaderId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val networkType: SocialNetworkType? = this.networkType
        if (networkType != null)
            outState.putSerializable("SAVED_INSTANCE__CHOSEN_NETWORK_TYPE", networkType)
    }

    /**
     * Counts networks that support sync and have an active manager, and returns true at the first
     * one that is neither the chosen network nor the image source. Otherwise it falls through,
     * with each active network matching one of those two. Example: networkType A and
     * imageSourceType B, both active, gives count 2 and true; only A active and chosen gives count
     * 1 and false.
     */
    private fun hasSelectableNetwork(): Boolean {
        var count: Int = 0
        val it = SocialNetworkType.entries.iterator()
        while (it.hasNext()) {
            val snType: SocialNetworkType = it.next()
            if (snType.isSyncAvailable && SocialNetworkManagers.isManagerActive(snType)) {
                ++count
                if (this.networkType != snType && this.imageSourceType != snType && count >= 1)
                    return true
            }
        }
        return count >= 2
    }

    @UiThread private fun saveMeCard() {
        if (!PhoneUtil.isInternetOn(this)) {
            Toast.makeText(this.applicationContext, R.string.no_internet_connection_toast, Toast.LENGTH_SHORT).show()
            return
        }
        // If a card was saved before and the loader has not yet delivered, the fields are still
        // empty, so it finishes without a result instead of saving blanks.
        if (this.settings.isMeCardSavedBefore && !this.loaded) {
            this.finish()
            return
        }
        this.setResult(Activity.RESULT_OK)
        KeyboardUtils.hideKeyboard(this)
        // A save already in progress is not restarted; the activity only closes, with the OK
        // result already set.
        if (this.syncSession.isSaving) {
            this.finish()
            return
        }
        // prepare runs before any setter, so the values below go into a freshly prepared session.
        this.syncSession.prepare()
        val networkType: SocialNetworkType? = this.networkType
        // A photo URL is passed only for a chosen external network; MECARD or no choice leaves the
        // session's photo as prepare left it.
        if (networkType != null && networkType != SocialNetworkType.MECARD) {
            val container = SocialNetworkManagers.getSocialNetworksByType()[networkType]
            if (container != null)
                this.syncSession.setPhoto(container.bigPhoto?.url, networkType)
        }
        val phoneRows = ArrayList<ManualMatchDialogFragment?>(1)
        phoneRows.add(this.phoneRow)
        this.syncSession.setPhoneRows(phoneRows)
        this.syncSession.setFirstName(StringUtils2.toStringSafe(this.binding.firstNameEditText.text))
        this.syncSession.setLastName(StringUtils2.toStringSafe(this.binding.lastNameEditText.text))
        // Setting the flag before the worker starts means a later open that has not yet loaded
        // takes the early-finish branch above.
        this.settings.isMeCardSavedBefore = true
        MeCardSavingWorker.saveMeCard(this)
        this.finish()
    }

    private fun changeNetwork(networkType: SocialNetworkType) {
        this.networkType = networkType
        this.binding.photoIndicatorImageView.setImageResource(this.networkType!!.socialNetworkResources.networkLogoRounded)
        val it = SocialNetworkManagers.getSocialNetworksByType()[networkType]
        // No local path is passed here, so a picked network replaces the temp photo; blurring is
        // requested for every network except MECARD.
        this.startPhotoLoader(null, it?.bigPhoto?.url, networkType != SocialNetworkType.MECARD)
    }

    /**
     * Order of precedence: a chosen networkType wins, then the entity's imageUri, then its
     * imageId, and finally only the local temp path with no network logo and no blur. A
     * placeholder tinted with the primary color is shown first, until the loader delivers.
     */
    private fun loadProfileImage(entity: MeCardEntity?) {
        this.binding.contactPhotoImageView.setImageResource(R.drawable.edit_profile_no_pic_image, this.primaryColor)
        var selectedImage: String? = entity!!.imageUri
        if (selectedImage == null || selectedImage.length == 0)
            selectedImage = entity.imageId
        val CURRENT_PHOTO_PATH: String? = this.settings.meCardTempPhotoPath
        val networkType: SocialNetworkType? = this.networkType
        if (networkType != null) {
            this.binding.photoIndicatorImageView.setImageResource(networkType.socialNetworkResources.networkLogoRounded)
            val it = SocialNetworkManagers.getSocialNetworksByType()[networkType]
            this.startPhotoLoader(CURRENT_PHOTO_PATH, it?.bigPhoto?.url, networkType != SocialNetworkType.MECARD)
            return
        }
        if (selectedImage == null || selectedImage.length == 0) {
            this.binding.photoIndicatorImageView.setImageBitmap(null)
            this.startPhotoLoader(CURRENT_PHOTO_PATH, null, false)
            return
        }
        // Only the first listed source of the image metadata decides the indicator logo and
        // whether blurring is needed.
        this.imageSourceType = SocialNetworkType.Companion.getNetworkTypeFromNetworkTypeStr(entity.propertiesMetaData.imageUriMetaData.sources!![0])
        this.binding.photoIndicatorImageView.setImageResource(this.imageSourceType!!.socialNetworkResources.networkLogoRounded)
        this.startPhotoLoader(CURRENT_PHOTO_PATH, selectedImage, this.imageSourceType != SocialNetworkType.MECARD)
    }

    private fun bindEntity(entity: MeCardEntity?) {
        // Requires a non-null entity with at least one phone; only phones[0] becomes the editable
        // phone row.
        this.binding.firstNameEditText.setText(entity!!.firstName)
        this.binding.lastNameEditText.setText(entity.lastName)
        this.loadProfileImage(entity)
        this.phoneRow = ManualMatchDialogFragment(this, entity.phones!![0])
        this.phoneRow!!.setEditMode(true)
        // The row is built in edit mode and made hidden before its view is added, so the phone
        // container always gets the view from that hidden row.
        this.phoneRow!!.setVisible(false)
        this.binding.phoneContainer.addView(this.phoneRow!!.createView(null))
        if (this.firstOpen)
            this.binding.scrollView.scrollTo(0, 0)
    }

    private fun startEntityLoader() {
        LoaderManager.getInstance(this).initLoader(entityLoaderId, null, object : LoaderCallbacks<MeCardEntity>() {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<MeCardEntity> =
                    MeCardLoader(this@MeCardActivity) as Loader<MeCardEntity>

            override fun onLoadFinished(genericLoader: Loader<MeCardEntity>, result: MeCardEntity?) {
                // Swaps the switcher from its loading child to the form before the fields are
                // filled.
                this@MeCardActivity.binding.switcher.displayChildView(this@MeCardActivity.binding.scrollView)
                this@MeCardActivity.bindEntity(result)
                this@MeCardActivity.loaded = true
            }

        })
    }

    /**
     * initLoader hands back an existing loader with the same id and ignores new arguments. So a
     * loader whose local path, remote URL or blur flag differs from the request is destroyed
     * first, and a new one is built with the current values.
     */
    private fun startPhotoLoader(localPhotoUrl: String?, photoUrl: String?, needsToBlur: Boolean) {
        val loaderManager: LoaderManager = LoaderManager.getInstance(this)
        val photoLoader: MeCardImageLoader? = loaderManager.getLoader<Bitmap>(photoLoaderId) as MeCardImageLoader?
        if (photoLoader != null)
            if (localPhotoUrl != photoLoader.localPhotoUrl)
                loaderManager.destroyLoader(photoLoaderId)
            else if (photoUrl != photoLoader.photoUrl)
                loaderManager.destroyLoader(photoLoaderId)
            else if (needsToBlur != photoLoader.needsToBlur)
                loaderManager.destroyLoader(photoLoaderId)

        // The target size in pixels comes from the dimension resource, so the loader decodes the
        // bitmap at the size it is shown.
        val photoSizePX: Int = this.resources.getDimensionPixelSize(R.dimen.activity_mecard__photo_size)
        loaderManager.initLoader(photoLoaderId, null, object : LoaderCallbacks<Bitmap>() {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Bitmap> =
                    MeCardImageLoader(this@MeCardActivity, photoUrl, localPhotoUrl, needsToBlur, photoSizePX) as Loader<Bitmap>

            override fun onLoadFinished(genericLoader: Loader<Bitmap>, result: Bitmap?) {
                // A null bitmap, from a failed load or no image, brings back the tinted
                // placeholder instead of leaving the old picture.
                if (result != null)
                    this@MeCardActivity.binding.contactPhotoImageView.setImageBitmap(result)
                else
                    this@MeCardActivity.binding.contactPhotoImageView.setImageResource(R.drawable.edit_profile_no_pic_image, this@MeCardActivity.primaryColor)
            }

        })
    }

}
