/*
 * Shows the details of one contacts backup passed in through the intent, and lets the user
 * restore, share, preview or delete it. onCreateWithAllPermissionsGiven reads the backup, fills
 * the views and then calls loadBackupState. That method either shows the choice buttons or, when a
 * removal is requested or already running, shows a progress bar and attaches a loader. Deleting
 * goes through a confirmation dialog and then the same loadBackupState path with delete set. When
 * the loader finishes, the activity sets RESULT_OK and closes. The backup field is set once at
 * creation and is read by every click handler and by the removal loader.
 */
package com.dormezo.activities.contacts_backup.contacts_single_backup_details

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.dormezo.activities.contacts_backup.contacts_single_backup_list.ContactsSingleBackupListActivity
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.contacts_backup.ContactsBackupManager
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.ContactsBackupEvent.CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_DELETE_CONTACTS_BACKUP
import com.dormezo.utils.analytics.AnalyticsService.ContactsBackupEvent.CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_PREVIEW_CONTACTS_BACKUP
import com.dormezo.utils.analytics.AnalyticsService.ContactsBackupEvent.CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_RESTORE_CONTACTS_BACKUP
import com.dormezo.utils.analytics.AnalyticsService.ContactsBackupEvent.CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_SHARE_CONTACTS_BACKUP
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.date_generator.DateNameFormattingUtils
import com.dormezo.utils.tryStartActivity
import app.ui.binding.ContactsSingleBackupDetailsBinding
import app.listing.util.ContentViewUtils
import app.permissions.groups.ContactsBackupGroup
import app.util.StatusBarUtils
import app.util.setClickCallback
import app.util.setIconWithAttrTint
import app.display.displayChildByIdAnimated
import java.io.File
import java.util.Date

class ContactsSingleBackupDetailsActivity : TrackableBaseActionBarActivity() {
    /**
     * Inflated on first access only. The NONE mode skips synchronization because every access
     * happens on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ContactsSingleBackupDetailsBinding.inflate(layoutInflater) }

    /**
     * Null only until onCreate reads the extra. The activity finishes when the extra is missing,
     * so the handlers below dereference it with !!.
     */
    private var backup: ContactsBackupManager.ContactsBackup? = null
    /**
     * Assigned in onCreateOptionsMenu and null before that, so loadBackupState reaches it only
     * through safe calls.
     */
    private var deleteMenuItem: MenuItem? = null
    /**
     * Kept so onDestroy can dismiss a confirmation dialog that is still showing.
     */
    private var dialog: AlertDialog? = null

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        ContentViewUtils.setContentViewFromBinding(this, binding)
        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)

        setSupportActionBar(binding.toolbar)

        // Newer API levels use the typed getSerializableExtra overload. The older path casts with
        // as?, which yields null when the extra is absent or of another type.
        backup = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("extra_contacts_backup", ContactsBackupManager.ContactsBackup::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("extra_contacts_backup") as? ContactsBackupManager.ContactsBackup
        }
        // Without a backup there is nothing to display or act on, so the screen closes at once.
        if (backup == null) {
            finish()
            return
        }

        // When the extra is true the title becomes the "ready" title. When it is missing or false,
        // the default title stays.
        val runAfterBackup = intent.getBooleanExtra("EXTRA_RUN_AFTER_BACKUP", false)
        if (runAfterBackup) {
            supportActionBar!!.setTitle(R.string.activity_contacts_single_backup_details_ready__title)
        }

        val currentDate = Date(backup!!.timestamp)

        val date = DateNameFormattingUtils.formatDateUsingDeviceSettings(this, currentDate)
        val time = DateNameFormattingUtils.formatTimeUsingDeviceSettings(this, currentDate)
        val numberOfContacts = backup!!.numberOfContacts
        val isAutoBackup = backup!!.isAutoBackup

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        binding.dateTextView.text = date
        binding.timeTextView.text = time
        binding.contactsCountTextView.text = getString(R.string.activity_contacts_single_backup_details__contacts_count, numberOfContacts)
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        binding.cloudIndicatorView.visibility = if (backup!!.isBackupInCloud) View.VISIBLE else View.INVISIBLE
        binding.restoreButton.setOnClickListener { onRestoreClick(it) }
        binding.shareButton.setOnClickListener { onShareClick(it) }
        binding.showContactsButton.setOnClickListener { onPreviewClick(it) }
        // The button appears only while automatic backup cannot be used yet, and it leads to the
        // settings screen.
        binding.turnOnAutoBackupButton.visibility = if (ContactsBackupGroup.canUseAutomaticBackup()) View.GONE else View.VISIBLE
        binding.turnOnAutoBackupButton.setOnClickListener { onAutoBackupClick(it) }
        binding.manualBackupIndicationTextView.setText(if (isAutoBackup) R.string.activity_contacts_single_backup_details__auto_backup else R.string.activity_contacts_single_backup_details__manual_backup)

        // Passing false shows the progress bar only if a removal loader with loaderId still
        // exists, for example from an instance that was recreated.
        loadBackupState(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a still-open dialog from outliving its window.
        dialog?.dismiss()
    }

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu callback only opens the confirmation dialog. No removal starts until the user
        // confirms.
        deleteMenuItem = menu.add(R.string.delete).setIconWithAttrTint(this, R.drawable.contacts_ic_delete, android.R.attr.textColorPrimary).setClickCallback { showDeleteDialog() }
        deleteMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    private fun showDeleteDialog() {
        val builder = AlertDialog.Builder(this)
        builder
                .setTitle(R.string.dialog_delete_contacts_backup_title)
                .setMessage(R.string.dialog_delete_contacts_backup_desc)
                .setPositiveButton(R.string.delete) { dialog: DialogInterface, which: Int -> onDeleteConfirmed(dialog, which) }
                .setNegativeButton(R.string.dialog_option_cancel, null)

        dialog = builder.create()
        dialog!!.show()
    }

    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        AnalyticsService.trackContactsBackupEvent(CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_DELETE_CONTACTS_BACKUP)

        // Passing true forces the progress path, which creates the removal loader.
        loadBackupState(true)
    }

    private fun onRestoreClick(view: View?) {
        AnalyticsService.trackContactsBackupEvent(CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_RESTORE_CONTACTS_BACKUP)

        // The restore is handed to ContactsBackupManager, and this screen stays open.
        ContactsBackupManager.restoreBackup(backup!!)
    }

    private fun onShareClick(view: View?) {
        AnalyticsService.trackContactsBackupEvent(CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_SHARE_CONTACTS_BACKUP)

        // The backup file on the device is wrapped in a share intent. If no app can take it,
        // tryStartActivity returns false and a toast is shown instead.
        val file = File(backup!!.deviceFilePath)
        val sharingIntent = ThirdPartyIntentsUtil.prepareIntentForSharingFile(this, file)
        if (!tryStartActivity(sharingIntent)) {
            Toast.makeText(this, R.string.com_dormezo_app_not_available, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onPreviewClick(view: View) {
        AnalyticsService.trackContactsBackupEvent(CONTACTS_SINGLE_BACKUP_DETAILS_ACTIVITY__CHOSEN_TO_PREVIEW_CONTACTS_BACKUP)

        val intent = Intent(this, ContactsSingleBackupListActivity::class.java)
        // The list screen receives the same backup object under its own extra key.
        intent.putExtra("EXTRA_CONTACTS_BACKUP", backup)
        startActivity(intent)
    }

    private fun onAutoBackupClick(view: View) {
        // Opens settings directly at the contacts backup category.
        val intent = SettingsActivity.createIntentForCategory(Intent(this, SettingsActivity::class.java), SettingsActivity.MainCategory.ContactsBackup)
        startActivity(intent)
    }

    private fun loadBackupState(delete: Boolean) {
        val loaderManager = LoaderManager.getInstance(this)
        // A loader already registered under loaderId means a removal was started earlier and may
        // still be running.
        val isTaskRunning = loaderManager.getLoader<Boolean>(loaderId) != null

        if (delete || isTaskRunning) {
            binding.viewSwitcher.displayChildByIdAnimated(R.id.progress_bar)
            deleteMenuItem?.isVisible = false

            // initLoader reuses an existing loader with the same id and calls onCreateLoader only
            // when none exists. This lets a recreated activity reattach to the running removal
            // instead of starting a second one.
            LoaderManager.getInstance(this).initLoader(loaderId, null, object : LoaderCallbacks<Boolean>() {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> = RemoveBackupLoader(this@ContactsSingleBackupDetailsActivity, backup)

                // Sets RESULT_OK and closes the screen as soon as the loader delivers its result.
                override fun onLoadFinished(genericLoader: Loader<Boolean>, succeed: Boolean?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        } else {
            // Idle state: the choice buttons are shown and the delete action is visible again.
            binding.viewSwitcher.displayChildByIdAnimated(R.id.activity_contacts_single_backup_details__choicesContainer)
            deleteMenuItem?.isVisible = true
        }
    }

    /**
     * Runs ContactsBackupManager.removeBackup off the main thread. Both the context and the backup
     * must be non-null, because they are dereferenced with !!.
     */
    private class RemoveBackupLoader(context: Context?, private val backup: ContactsBackupManager.ContactsBackup?) : BaseAsyncLoader<Boolean>(context!!) {
        @WorkerThread
        override fun loadInBackground(): Boolean = ContactsBackupManager.removeBackup(backup!!)
    }

    companion object {
        /**
         * The id is created once per process in the companion object. Every instance, including a
         * recreated one, therefore looks up the same loader, so getLoader can find a removal that
         * is in progress.
         */
        private val loaderId = BaseAsyncLoader.getNewUniqueLoaderId()
    }
}
