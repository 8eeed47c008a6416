/*
 * Lists the saved contacts backups and reloads them each time the screen resumes. onResume
 * switches to the loader view, reads the backups on a new background thread and posts the result
 * through the main-thread handler to showBackups. showBackups replaces the shared backups field
 * and refreshes the adapter, which reads that same field for its count, its rows and its clicks.
 * Tapping a card opens the details screen with that backup as an extra. The auto-backup button
 * opens settings or the purchase screen, depending on premium access.
 */
package com.dormezo.activities.contacts_backup.contacts_backups_list

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.display.displayChildByIdAnimated
import app.listing.util.setContentViewBinding
import app.permissions.groups.ContactsBackupGroup
import app.ui.binding.ActivityContactsBackupsListBinding
import app.ui.binding.ContactsBackupItemBinding
import com.dormezo.activities.contacts_backup.contacts_single_backup_details.ContactsSingleBackupDetailsActivity
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.contacts_backup.ContactsBackupManager
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.ContactsBackupEvent
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.date_generator.DateNameFormattingUtils
import java.util.Date
import kotlin.concurrent.thread

/** The saved backups, newest first; a card opens its details (restore, share, delete). */
class ContactsBackupsListActivity : TrackableBaseActionBarActivity() {
    /**
     * NONE is enough because the binding is only touched on the main thread; it is inflated on
     * first use, which happens in onCreateWithAllPermissionsGiven.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityContactsBackupsListBinding.inflate(layoutInflater) }
    /**
     * Carries the loaded list from the background thread back to the main thread, where views and
     * the backups field may be changed.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Replaced only on the main thread in showBackups, and always followed by
     * notifyDataSetChanged, so the adapter never sees a size that differs from what it was told.
     */
    private var backups: List<ContactsBackupManager.ContactsBackup> = emptyList()

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        setContentViewBinding(this, binding)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.activity_contacts_backups_list__title)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = BackupsAdapter()
        binding.autoBackupButton.setOnClickListener {
            // With automatic-backup access the button opens settings at the contacts-backup
            // category; without it, the purchase screen, tagged with this list as the source.
            startActivity(if (PremiumFeatures.hasAccessToAutomaticBackupFeature())
                SettingsActivity.createIntentForCategory(Intent(this, SettingsActivity::class.java), SettingsActivity.MainCategory.ContactsBackup)
            else
                InAppBillingActivity.createIntent(this, PrePurchaseScreen.CONTACTS_BACKUP_LIST_ACTIVITY))
        }
    }

    override fun onResume() {
        super.onResume()
        // No load is started for an activity that is already closing.
        if (isFinishing) return
        // The loader hides the old list while it reloads, so backups added or removed elsewhere
        // since the last visit show up after returning here.
        binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
        // Each resume starts its own thread. If two loads overlap, the one posted last decides
        // what the list shows.
        thread {
            val loaded = ContactsBackupManager.getBackups()
            // The thread can outlive the activity, so views are not touched once it is destroyed.
            handler.post { if (!isDestroyed) showBackups(loaded) }
        }
    }

    @UiThread
    private fun showBackups(loaded: List<ContactsBackupManager.ContactsBackup>) {
        backups = loaded
        // The whole list is replaced at once, so a full refresh is used instead of per-item
        // changes.
        @Suppress("NotifyDataSetChanged")
        binding.recyclerView.adapter!!.notifyDataSetChanged()
        // The button is hidden once automatic backup can already be used, and shown otherwise.
        binding.autoBackupButton.visibility = if (ContactsBackupGroup.canUseAutomaticBackup()) View.GONE else View.VISIBLE
        // An empty result shows the empty view instead of a blank list.
        binding.viewSwitcher.displayChildByIdAnimated(if (loaded.isEmpty()) R.id.empty else R.id.recyclerView)
    }

    private class BackupViewHolder(val itemBinding: ContactsBackupItemBinding) : RecyclerView.ViewHolder(itemBinding.root)

    private inner class BackupsAdapter : RecyclerView.Adapter<BackupViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackupViewHolder {
            val holder = BackupViewHolder(ContactsBackupItemBinding.inflate(layoutInflater, parent, false))
            // The listener is set once per holder, and the position is looked up at click time
            // because a holder is rebound to other rows.
            holder.itemView.setOnClickListener {
                val position = holder.bindingAdapterPosition
                // NO_POSITION comes up while an item is being removed or a layout is pending; such
                // clicks are ignored.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                AnalyticsService.trackContactsBackupEvent(ContactsBackupEvent.CONTACTS_BACKUPS_LIST_ACTIVITY__CHOSEN_BACKUP_CARD_ITEM)
                // The key "extra_contacts_backup" must match the one the details screen reads.
                startActivity(Intent(this@ContactsBackupsListActivity, ContactsSingleBackupDetailsActivity::class.java)
                    .putExtra("extra_contacts_backup", backups[position]))
            }
            return holder
        }

        override fun onBindViewHolder(holder: BackupViewHolder, position: Int) {
            val backup = backups[position]
            val date = Date(backup.timestamp)
            // Date and time are formatted separately with the device settings. The date goes on
            // the first line; the second line reads, for example, "<auto-backup label> · <time>".
            holder.itemBinding.dateTextView.text = DateNameFormattingUtils.formatDateUsingDeviceSettings(this@ContactsBackupsListActivity, date)
            holder.itemBinding.descTextView.text = getString(if (backup.isAutoBackup) R.string.activity_contacts_single_backup_details__auto_backup
                else R.string.activity_contacts_single_backup_details__manual_backup) + " · " +
                DateNameFormattingUtils.formatTimeUsingDeviceSettings(this@ContactsBackupsListActivity, date)
            // The count fills the placeholder in the format string, for example 120 in "120
            // contacts".
            holder.itemBinding.contactsCountTextView.text = getString(R.string.activity_contacts_backups_list__contacts_count, backup.numberOfContacts)
            // The cloud icon shows only for backups that are also stored in the cloud.
            holder.itemBinding.cloudIndicationImageView.visibility = if (backup.isBackupInCloud) View.VISIBLE else View.GONE
            // The activated state lets the icon's drawable show automatic and manual backups
            // differently.
            holder.itemBinding.backupTypeImageView.isActivated = backup.isAutoBackup
        }

        override fun getItemCount() = backups.size
    }
}
