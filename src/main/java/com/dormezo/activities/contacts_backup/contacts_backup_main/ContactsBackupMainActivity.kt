/*
 * Runs a manual contacts backup in a loader with per-contact progress, and shows the contact
 * count, the latest backup's date and the automatic backup state. The loader id is kept in the
 * companion object, so it stays the same across recreated activities. onCreate rejoins a running
 * backup, startBackup starts one only when none is registered, and onBackupFinished destroys the
 * loader again. The loader reaches the activity only through a WeakReference that every initLoader
 * call points at the current instance, and progress and results are posted through the main
 * handler. A successful backup opens its details screen; a failure shows a toast.
 */
package com.dormezo.activities.contacts_backup.contacts_backup_main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.contacts.ContactCache
import app.listing.util.setContentViewBinding
import app.permissions.groups.ContactsBackupGroup
import app.ui.binding.ContactsBackupMainBinding
import com.dormezo.activities.contacts_backup.contacts_backups_list.ContactsBackupsListActivity
import com.dormezo.activities.contacts_backup.contacts_single_backup_details.ContactsSingleBackupDetailsActivity
import com.dormezo.activities.custom_views.sync_button.SyncButton
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.contacts_backup.ContactsBackupManager
import com.dormezo.contacts_backup.VCFHelper
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.ContactsBackupEvent
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.date_generator.DateNameFormattingUtils
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.concurrent.thread

/**
 * Makes a manual contacts backup with live progress, and leads to the backups list and the
 * automatic backup setting (or its upsell).
 */
class ContactsBackupMainActivity : TrackableBaseActionBarActivity() {
    /**
     * Built lazily without synchronization, since the binding is used only on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ContactsBackupMainBinding.inflate(layoutInflater) }
    /**
     * Every background result reaches the views through this main-thread handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getRequiredPermissionsGroups() = ContactsBackupGroup.getPermissions()

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        setContentViewBinding(this, binding)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.activity_contacts_backup_main__title)

        // A plain click and a single tap both start the backup; a double tap is ignored.
        binding.syncButton.setOnClickListener { startBackup() }
        binding.syncButton.syncButtonTapListener = object : SyncButton.SyncButtonTapListener {
            override fun onSingleTap() = startBackup()
            override fun onDoubleTap() = Unit
        }
        binding.myBackupsButton.setOnClickListener {
            AnalyticsService.trackContactsBackupEvent(ContactsBackupEvent.CONTACTS_BACKUP_MAIN_ACTIVITY__PRESSED_ON_MY_BACKUPS)
            startActivity(Intent(this, ContactsBackupsListActivity::class.java))
        }
        binding.autoBackupButton.setOnClickListener {
            AnalyticsService.trackContactsBackupEvent(ContactsBackupEvent.CONTACTS_BACKUP_MAIN_ACTIVITY__PRESSED_ON_AUTO_BACKUP)
            // With the automatic backup feature this opens settings at the backup category;
            // without it, the purchase screen opens.
            startActivity(if (PremiumFeatures.hasAccessToAutomaticBackupFeature())
                SettingsActivity.createIntentForCategory(Intent(this, SettingsActivity::class.java), SettingsActivity.MainCategory.ContactsBackup)
            else
                InAppBillingActivity.createIntent(this, PrePurchaseScreen.CONTACTS_BACKUP_MAIN_ACTIVITY))
        }

        // A backup still running from before a configuration change is joined again.
        if (LoaderManager.getInstance(this).getLoader<ContactsBackupManager.CreateBackupResponse>(loaderId) != null) {
            // initLoader with an existing id reuses that loader without creating a new one, and it
            // points activityRef at this instance, so progress and the result reach the new
            // screen.
            initLoader()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isFinishing) return
        val context = applicationContext
        // The contact cache and the backup list are read on a new thread; the views are set back
        // on the main thread only if the activity still exists.
        thread {
            // A null contact cache counts as 0 contacts.
            val contactsCount = ContactCache.getContacts()?.size ?: 0
            // The first backup returned is shown as the latest.
            val lastBackup = ContactsBackupManager.getBackups().firstOrNull()
            handler.post { if (!isDestroyed) showState(contactsCount, lastBackup, context) }
        }
    }

    @UiThread
    private fun showState(contactsCount: Int, lastBackup: ContactsBackupManager.ContactsBackup?, context: Context) {
        binding.titleTextView.text = getString(R.string.activity_contacts_backup_main__contacts_count, contactsCount)
        // With no backup the subtitle says so; otherwise it gives the backup's date in the
        // device's format.
        binding.myBackupsSubtitleTextView.text = if (lastBackup == null) getString(R.string.activity_contacts_backup_main__no_backups)
        else getString(R.string.activity_contacts_backup_main__last_backup, DateNameFormattingUtils.formatDateUsingDeviceSettings(context, Date(lastBackup.timestamp)))
        // The subtitle, the indicator and the toggle all follow this one check.
        val autoBackupOn = ContactsBackupGroup.canUseAutomaticBackup()
        binding.autoBackupSubtitleTextView.setText(if (autoBackupOn) R.string.activity_contacts_backup_main__auto_backup_on else R.string.activity_contacts_backup_main__auto_backup_off)
        binding.autoBackupIndicatorImageView.isActivated = autoBackupOn
        binding.autoBackupButton.isChecked = autoBackupOn
    }

    @UiThread
    private fun startBackup() {
        // A registered loader means a backup is running, since only onBackupFinished destroys it,
        // so extra taps do nothing until it ends.
        if (LoaderManager.getInstance(this).getLoader<ContactsBackupManager.CreateBackupResponse>(loaderId) != null) return
        initLoader()
    }

    @UiThread
    private fun initLoader() {
        // The button stays disabled and animated, and the switcher shows the progress page (child
        // 1), until onBackupFinished restores child 0.
        binding.syncButton.isEnabled = false
        binding.syncButton.startAnimation()
        binding.statusViewSwitcher.displayedChild = 1
        // initLoader returns the loader, new or reused, and the let below gives it a weak
        // reference to this activity.
        LoaderManager.getInstance(this).initLoader(loaderId, null, object : LoaderCallbacks<ContactsBackupManager.CreateBackupResponse>() {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<ContactsBackupManager.CreateBackupResponse> =
                BackupLoader(this@ContactsBackupMainActivity)

            // Clearing activityRef stops further progress callbacks into this activity.
            override fun onLoadFinished(loader: Loader<ContactsBackupManager.CreateBackupResponse>, data: ContactsBackupManager.CreateBackupResponse?) {
                (loader as BackupLoader).activityRef = null
                // Posted, since a loader may not be destroyed from inside its own callback.
                handler.post { onBackupFinished(data) }
            }
        }).let { (it as BackupLoader).activityRef = WeakReference(this) }
    }

    @UiThread
    private fun onBackupFinished(response: ContactsBackupManager.CreateBackupResponse?) {
        // Destroying the loader frees the id, so the next tap starts a fresh backup instead of
        // receiving this result again.
        LoaderManager.getInstance(this).destroyLoader(loaderId)
        binding.syncButton.stopAnimation(true)
        binding.syncButton.isEnabled = true
        binding.statusViewSwitcher.displayedChild = 0
        val backup = response?.contactsBackup
        // A null response, a status other than success or a missing backup all count as a failure.
        if (response?.status != VCFHelper.VCFStatus.SUCCESS || backup == null) {
            Toast.makeText(this, R.string.activity_contacts_backup_main__backup_failed, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(Intent(this, ContactsSingleBackupDetailsActivity::class.java)
            .putExtra("extra_contacts_backup", backup)
            .putExtra("EXTRA_RUN_AFTER_BACKUP", true))
    }

    /** Called on the loader's thread with the contact just written. */
    @AnyThread
    private fun onProgress(contactName: String?, done: Int, total: Int) {
        handler.post {
            // The activity can be destroyed before the posted update runs.
            if (isDestroyed) return@post
            // With integer division, 3 done of 8 gives 300 / 8 = 37; a total of 0 shows 100
            // instead of dividing by zero.
            val percentage = if (total == 0) 100 else done * 100 / total
            binding.statusContactNameTextView.text = contactName
            binding.statusPercentageTextView.text = getString(R.string.activity_contacts_backup_main__status_percentage, percentage)
            binding.statusProgressBar.max = 100
            binding.statusProgressBar.progress = percentage
            binding.profilePhotoImage.visibility = View.VISIBLE
        }
    }

    private class BackupLoader(context: Context) : BaseAsyncLoader<ContactsBackupManager.CreateBackupResponse>(context) {
        /**
         * Volatile because it is written on the main thread and read on the loader's worker
         * thread.
         */
        @Volatile
        var activityRef: WeakReference<ContactsBackupMainActivity>? = null

        /**
         * Each written contact is reported through the weak reference, so an activity that is gone
         * or detached gets no progress and is not kept alive.
         */
        @WorkerThread
        override fun loadInBackground(): ContactsBackupManager.CreateBackupResponse =
            ContactsBackupManager.createBackUp(false) { contact, done, total ->
                activityRef?.get()?.onProgress(contact.displayName, done, total)
                false
            }
    }

    companion object {
        /**
         * Kept in the companion, so a recreated activity asks for the same id and finds the
         * running backup.
         */
        private val loaderId = BaseAsyncLoader.getNewUniqueLoaderId()
    }
}
