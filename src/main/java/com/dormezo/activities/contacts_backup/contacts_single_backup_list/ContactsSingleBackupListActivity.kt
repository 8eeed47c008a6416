/*
 * Reads one backup's vCard file and lists its contacts, each by name with its phones and emails.
 * Setup takes the backup from the intent and finishes at once if it is missing. Otherwise it
 * builds the list, shows the loader, and starts a Loader whose CardsLoader parses the file off the
 * main thread. onLoadFinished sorts the parsed cards into the cards field and refreshes the
 * adapter, which reads only that field. If parsing gives null, it shows a toast and closes.
 */
package com.dormezo.activities.contacts_backup.contacts_single_backup_list

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.display.displayChildByIdAnimated
import app.listing.util.setContentViewBinding
import app.ui.binding.ActivityContactsSingleBackupBinding
import com.dormezo.contacts_backup.ContactsBackupManager
import com.dormezo.contacts_backup.VCFHelper
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import ezvcard.VCard

/** Lists the contacts stored in one backup file (EXTRA_CONTACTS_BACKUP), read back from its vCard. */
class ContactsSingleBackupListActivity : TrackableBaseActionBarActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityContactsSingleBackupBinding.inflate(layoutInflater) }
    private var cards: List<VCard> = emptyList()

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        // Above API 33 the typed overload is used; at or below it, the untyped call with a safe
        // cast. Either way a missing or mistyped extra gives null.
        val backup = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_CONTACTS_BACKUP, ContactsBackupManager.ContactsBackup::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_CONTACTS_BACKUP) as? ContactsBackupManager.ContactsBackup
        }
        // Finishing before setContentViewBinding means no layout or loader is set up for a call
        // without a backup.
        if (backup == null) {
            finish()
            return
        }
        setContentViewBinding(this, binding)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.activity_contacts_single_backup_list__title)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = CardsAdapter()
        // The loader stays visible until onLoadFinished switches to the list.
        binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)

        // Because the loader id is fixed, a recreated activity gets the existing loader back from
        // the LoaderManager, and its result is delivered again instead of the file being parsed
        // again.
        LoaderManager.getInstance(this).initLoader(loaderId, null, object : LoaderCallbacks<List<VCard>>() {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<VCard>> = CardsLoader(this@ContactsSingleBackupListActivity, backup.deviceFilePath)

            override fun onLoadFinished(loader: Loader<List<VCard>>, data: List<VCard>?) {
                // Only null counts as failure. An empty list shows an empty recycler view, since
                // this screen has no separate empty view.
                if (data == null) {
                    Toast.makeText(this@ContactsSingleBackupListActivity, R.string.activity_contacts_single_backup_list__failed, Toast.LENGTH_SHORT).show()
                    finish()
                    return
                }
                // Cards are sorted by name, ignoring case. A card with no name sorts as "" and
                // comes first: "bob", no name, "Alice" become no name, "Alice", "bob".
                cards = data.sortedBy { it.formattedName?.value?.lowercase() ?: "" }
                @Suppress("NotifyDataSetChanged")
                binding.recyclerView.adapter!!.notifyDataSetChanged()
                binding.viewSwitcher.displayChildByIdAnimated(R.id.recyclerView)
            }
        })
    }

    private class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These ids belong to the platform's simple_list_item_2 layout inflated below.
         */
        val nameTextView: TextView = itemView.findViewById(android.R.id.text1)
        val detailsTextView: TextView = itemView.findViewById(android.R.id.text2)
    }

    private inner class CardsAdapter : RecyclerView.Adapter<CardViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CardViewHolder(layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            val card = cards[position]
            holder.nameTextView.text = card.formattedName?.value
            // Phones come first, then emails, and entries with no text are dropped. A card with
            // phone 555 and email a@b shows "555, a@b".
            val details = card.telephoneNumbers.mapNotNull { it.text } + card.emails.mapNotNull { it.value }
            holder.detailsTextView.text = details.joinToString(", ")
            // The second line is hidden when a card has no phone or email.
            holder.detailsTextView.visibility = if (details.isEmpty()) View.GONE else View.VISIBLE
        }

        override fun getItemCount() = cards.size
    }

    private class CardsLoader(context: Context, private val filePath: String) : BaseAsyncLoader<List<VCard>>(context) {
        @WorkerThread
        override fun loadInBackground(): List<VCard>? = VCFHelper.parseVCF(filePath)
    }

    companion object {
        const val EXTRA_CONTACTS_BACKUP = "EXTRA_CONTACTS_BACKUP"
        /**
         * Generated once, when the companion object is initialised, and shared by every instance
         * of this activity.
         */
        private val loaderId = BaseAsyncLoader.getNewUniqueLoaderId()
    }
}
