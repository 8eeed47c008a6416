/*
 * Lets the user pick a greeting card or an emoticon for the one birthday passed in the launching
 * intent, showing one of two chooser fragments and switching between them from a single action-bar
 * item. On creation it reads that birthday and finishes if it is missing, puts the contact's round
 * profile image in the toolbar logo, restores the chosen mode and the server-busy dialog from
 * saved state, and watches network state. Picking a card opens the editor with request code 199,
 * and a successful result closes this screen too. Picking an emoticon downloads it to a file on a
 * background task, then offers it to a share chooser. The chooserMode field decides both which
 * menu item is built and which fragment is shown.
 */
package com.dormezo.activities.birthday.greeting_card_chooser

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.birthdays.ui.EmoticonChooserFragment
import app.greetingcard.chooser.GreetingCardChooserFragment
import app.monitor.NetworkStateLiveData
import app.permissions.groups.ContactsGroup
import com.dormezo.syncmecore.utils.ActivityUtils
import app.display.DisplayUtils
import app.util.KeyboardUtils
import util.MenuUtils
import app.util.StatusBarUtils
import app.util.TempFiles
import com.dormezo.activities.birthday.EditGreetingCardActivity
import com.dormezo.birthdays.general.enums.EmoticonCategory
import com.dormezo.birthdays.general.enums.GreetingCardCategory
import com.dormezo.birthdays.objects.BirthdayObject
import com.dormezo.birthdays.objects.GreetingCardObject
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.syncmeapp.R
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.utils.images.ImageAccessHelper
import com.dormezo.utils.tryStartActivity
import drawable.RoundedDrawable
import logging.Logger
import permissions.PermissionGroup
import java.io.File
import java.util.EnumSet

class GreetingCardChooserActivity : TrackableBaseActionBarActivity() {

    companion object {
        /**
         * Kept in the companion so every instance of this activity uses the same id, which lets
         * initLoader reconnect to a running loader after recreation instead of starting another
         * one.
         */
        private val LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId()
        /**
         * Used when neither saved state nor a menu choice has set chooserMode.
         */
        private val DEFAULT_CHOOSER_MODE = ChooserMode.CARDS

        /**
         * Width and height both get logoSize. With fromMemCacheOnly true, the two negated flags go
         * in as false. onCreate calls it that way on the UI thread, and LogoLoader passes false
         * from its worker thread.
         */
        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        private fun loadProfileImage(item: BirthdayObject, logoSize: Int, fromMemCacheOnly: Boolean): Bitmap? =
            ContactImagesManager.INSTANCE.getProfileImage(item.contactKey, null, true, !fromMemCacheOnly, false,
                !fromMemCacheOnly, logoSize, logoSize, false, true)

        /**
         * The key must match the one read in onCreateWithAllPermissionsGiven. The cast throws if
         * the object is not Parcelable.
         */
        fun putFriendExtra(intent: Intent, friendInfoObject: BirthdayObject) {
            intent.putExtra("EXTRA_SELECTED_FRIEND", friendInfoObject as Parcelable)
        }
    }

    /**
     * Each mode maps to one fragment in showFragment and one action item in onCreateOptionsMenu.
     */
    enum class ChooserMode { CARDS, EMOTICONS }

    /**
     * Stays null until restored or defaulted in onCreateWithAllPermissionsGiven. While it is null
     * the menu adds no item.
     */
    private var chooserMode: ChooserMode? = null
    private var birthday: BirthdayObject? = null
    /**
     * Kept so the dialog can be dismissed later and its showing state saved across recreation.
     */
    private var serverBusyDialog: AlertDialog? = null

    /**
     * Reuses a fragment already registered under the tag, such as one the FragmentManager
     * restored, and otherwise creates one. replace swaps out whatever is in the container, so only
     * one chooser is shown at a time.
     */
    private fun showFragment(chooserMode: ChooserMode) {
        val fm = supportFragmentManager
        when (chooserMode) {
            ChooserMode.CARDS -> {
                val tag = GreetingCardChooserFragment.CLASS_CANONICAL_NAME
                var chooserFragment = fm.findFragmentByTag(tag) as GreetingCardChooserFragment?
                if (chooserFragment == null) chooserFragment = GreetingCardChooserFragment()//create new instance
                fm.beginTransaction().replace(R.id.fragmentContainer, chooserFragment, tag).commit()
            }
            ChooserMode.EMOTICONS -> {
                val tag = EmoticonChooserFragment.TAG
                var chooserFragment = fm.findFragmentByTag(tag) as EmoticonChooserFragment?
                if (chooserFragment == null) chooserFragment = EmoticonChooserFragment()//create new instance
                fm.beginTransaction().replace(R.id.fragmentContainer, chooserFragment, tag).commit()
            }
        }
    }

    /**
     * The !! throws at construction if no context is given.
     */
    private class LogoLoader(context: Context?,
                             private val mBirthdayObject: BirthdayObject,
                             private val mLogoSize: Int) : BaseAsyncLoader<Bitmap>(context!!) {
        @SuppressLint("MissingPermission")
        @WorkerThread
        override fun loadInBackground(): Bitmap? = loadProfileImage(mBirthdayObject, mLogoSize, false)
    }

    @UiThread
    fun shareEmoticon(emoticonImageUrl: String?, emoticonCategory: EmoticonCategory) {
        // Every share writes to the same fixed file name, so each download overwrites the previous
        // one.
        val file = File(getExternalFilesDir(null).toString() + File.separator + TempFiles.ShareImage.EMOTICON_TO_SHARE.fileName)
        DownloadEmoticonTask(file.absolutePath, emoticonImageUrl, this, emoticonCategory).execute()
    }

    /**
     * birthday!! holds because onCreateWithAllPermissionsGiven finishes the activity when the
     * extra is missing.
     */
    fun openGreetingCardEditor(greetingCardObject: GreetingCardObject, greetingCardCategory: GreetingCardCategory) {
        val intent = Intent(this, EditGreetingCardActivity::class.java)
        EditGreetingCardActivity.putGreetingCardExtras(intent, greetingCardObject, birthday!!, greetingCardCategory)
        // onActivityResult checks for this code to tell when the editor has finished.
        startActivityForResult(intent, 199)
        AnalyticsService.trackBirthdaysSelectedGreetingCard(greetingCardObject.id)
    }

    /**
     * While a dialog is already showing, a show request returns early, so dialogs never stack.
     * Hiding also drops the reference, so the next show builds a new dialog.
     */
    fun setServerBusyDialogVisible(show: Boolean) {
        if (show) {
            if (serverBusyDialog?.isShowing == true) return
            serverBusyDialog = AlertDialog.Builder(this)
                .setTitle(R.string.server_error_dialog_title)
                .setMessage(R.string.server_error_dialog_body)
                .setPositiveButton(R.string.dialog_option_ok, null)
                .show()
        } else {
            serverBusyDialog?.let {
                it.dismiss()
                serverBusyDialog = null
            }
        }
    }

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup>? = ContactsGroup.getPermissions()

    override fun isSystemAlertPermissionRequired(): Boolean = ContactsGroup.requiresOverlay()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the editor reports success, this chooser closes too, so going back does not return
        // to it.
        if (requestCode == 199 && resultCode == Activity.RESULT_OK) finish()
    }

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is built from the current mode. Each item's listener flips chooserMode, calls
        // invalidateOptionsMenu so this method runs again with the opposite item and title, then
        // swaps the fragment. Returning false leaves normal menu dispatch in place.
        when (chooserMode) {
            ChooserMode.CARDS -> {
                MenuUtils.setIconWithAttrTint(menu.add(R.string.activity_greeting_card_chooser__action_item_emoticon),
                    this, R.drawable.ic_action_emoji, android.R.attr.textColorPrimary)
                    .setOnMenuItemClickListener {
                        chooserMode = ChooserMode.EMOTICONS
                        invalidateOptionsMenu()
                        AnalyticsService.trackBirthdaysPressedOnEmoticonAction()
                        showFragment(chooserMode!!)
                        false
                    }
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                supportActionBar!!.setTitle(R.string.activity_greeting_card_chooser__greeting_card_actionbar_title)
            }
            ChooserMode.EMOTICONS -> {
                MenuUtils.setIconWithAttrTint(menu.add(R.string.activity_greeting_card_chooser__action_item_textMessage),
                    this, R.drawable.ic_action_cards, android.R.attr.textColorPrimary)
                    .setOnMenuItemClickListener {
                        chooserMode = ChooserMode.CARDS
                        invalidateOptionsMenu()
                        showFragment(chooserMode!!)
                        false
                    }
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                supportActionBar!!.setTitle(R.string.activity_greeting_card_chooser__emoticons_actionbar_title)
            }
            else -> {
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        val intent = intent
        // Newer API levels use the typed overload. Older ones cast with as?, so an extra of the
        // wrong type becomes null and leads to the finish below.
        birthday = if (Build.VERSION.SDK_INT > 33) intent.getParcelableExtra("EXTRA_SELECTED_FRIEND", BirthdayObject::class.java)
        else intent.getParcelableExtra<Parcelable>("EXTRA_SELECTED_FRIEND") as? BirthdayObject

        // Finishes before any layout, loader or observer is set up.
        if (birthday == null) {
            finish()
            return
        }

        setContentView(R.layout.activity_greeting_card_chooser)

        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar!!
        actionBar.apply {//show up button and logo
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayUseLogoEnabled(true)
        }

        // The image is fetched at the smaller 47dp size, and the rounded drawable is sized to the
        // 50dp container.
        val containerSize = KeyboardUtils.dpToPx(this, 50f).toInt()
        val origLogoSize = KeyboardUtils.dpToPx(this, 47f).toInt()
        // Checks the memory cache only, so the UI thread is never blocked. On a miss, LogoLoader
        // fetches the image in the background.
        val logoBitmap: Bitmap? = loadProfileImage(birthday!!, origLogoSize, true)
        if (logoBitmap != null) {
            val roundedDrawable = RoundedDrawable(logoBitmap)
            roundedDrawable.setSize(containerSize)
            actionBar.setLogo(roundedDrawable)
        } else
            LoaderManager.getInstance(this).initLoader(LOADER_ID, null, object : LoaderCallbacks<Bitmap>() {
                override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Bitmap> = LogoLoader(this@GreetingCardChooserActivity, birthday!!, origLogoSize)

                override fun onLoadFinished(genericLoader: Loader<Bitmap>, bitmap: Bitmap?) {
                    // The loader can finish after the activity has become invalid, and then the
                    // logo is not touched.
                    if (ActivityUtils.isActivityInvalid(this@GreetingCardChooserActivity)) return
                    if (bitmap == null) return

                    val roundedDrawable = RoundedDrawable(bitmap)
                    roundedDrawable.setSize(containerSize)
                    actionBar.setLogo(roundedDrawable)
                }
            })

        // Saved state exists only when the activity is recreated, so the entry event is tracked
        // only on a fresh start.
        if (savedInstanceState != null) {
            val serverBusyDialogShown = savedInstanceState.getBoolean("SAVED_STATE_SERVER_BUSY_DIALOG_SHOWN", false)
            if (serverBusyDialogShown) setServerBusyDialogVisible(true)

            // The mode is restored only if nothing has set it yet. A restored value also puts its
            // fragment back right away.
            if (chooserMode == null) {
                chooserMode = if (Build.VERSION.SDK_INT > 33) savedInstanceState.getSerializable("SAVED_INSTANCE__CHOOSER_MODE", ChooserMode::class.java)
                else savedInstanceState.getSerializable("SAVED_INSTANCE__CHOOSER_MODE") as? ChooserMode

                chooserMode?.let { showFragment(it) }
            }
        } else AnalyticsService.trackEnteredGreetingCardChooser()

        // Covers a fresh start, and saved state that held no mode.
        if (chooserMode == null) {
            chooserMode = DEFAULT_CHOOSER_MODE
            showFragment(DEFAULT_CHOOSER_MODE)
        }
        // The observer is bound to this activity's lifecycle. A long toast appears each time the
        // reported state is false.
        NetworkStateLiveData(application).observe(this, Observer { networkState ->
            if (!networkState!!) Toast.makeText(this, R.string.no_internet_connection_toast, Toast.LENGTH_LONG).show()
        })
    }

    /**
     * The mode is always written. The dialog flag is written only while the dialog is showing. The
     * dialog is then dismissed, and recreation shows it again from that flag.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("SAVED_INSTANCE__CHOOSER_MODE", chooserMode)
        if (serverBusyDialog?.isShowing == true) outState.putBoolean("SAVED_STATE_SERVER_BUSY_DIALOG_SHOWN", true)
        setServerBusyDialogVisible(false)
        super.onSaveInstanceState(outState)
    }

    private class DownloadEmoticonTask(private val filePath: String,
                                       private val imageUrl: String?,
                                       private val activity: GreetingCardChooserActivity,
                                       private val category: EmoticonCategory) : AsyncTask<Void, Void, Boolean>() {

        /**
         * Any exception from the download is logged and counted as a failed share.
         */
        override fun doInBackground(vararg params: Void?): Boolean {
            return try {
                ImageAccessHelper.downloadFromUrlToFile(filePath, imageUrl)
            } catch (e: Exception) {
                Logger.logThrowable(e)
                false
            }
        }

        /**
         * Runs on the UI thread, so the toasts and the chooser launch below can use the activity.
         */
        override fun onPostExecute(result: Boolean) {
            handleShareResult(result)
        }

        private fun handleShareResult(success: Boolean) {
            super.onPostExecute(success)

            // Only the BIRTHDAY category gets a share title, and others pass an empty string. If
            // tryStartActivity reports no handler, a short toast says so. A failed download shows
            // the editor's error message.
            if (success) {
                if (!activity.tryStartActivity(ThirdPartyIntentsUtil.prepareIntentToSharePhoto(activity, filePath,
                        if (category == EmoticonCategory.BIRTHDAY) activity.getString(R.string.greeting_card_shared_title) else "",
                        activity.getString(R.string.greeting_card_shared_body, "cardsapp.example"),
                        activity.getString(R.string.greeting_card_send_chooser_title))))
                    Toast.makeText(activity, R.string.com_dormezo_app_not_available, Toast.LENGTH_SHORT).show()
            } else Toast.makeText(activity, activity.getString(R.string.activity_edit_greeting_card__error_message), Toast.LENGTH_SHORT).show()
        }
    }
}
