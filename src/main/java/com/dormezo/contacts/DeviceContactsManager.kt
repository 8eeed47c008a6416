package com.dormezo.contacts

import android.Manifest
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.contacts.ContactCache
import app.prefs.AppPreferences
import com.dormezo.sync.sync_model.SyncDeviceContact
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device address book as the contact list screens see it, backed by ContactCache.
 */
object DeviceContactsManager {

    interface ContactsChangeListener {
        /** Called on the main thread after the address book changed. */
        fun onABUpdated()
    }

    private val adapters = HashMap<ContactsChangeListener, ContactCache.AddressBookListener>()

    @UiThread
    fun addListener(listener: ContactsChangeListener) {
        if (adapters.containsKey(listener)) return
        val adapter = object : ContactCache.AddressBookListener {
            override fun onAddressBookUpdated() = listener.onABUpdated()
        }
        adapters[listener] = adapter
        ContactCache.addListener(adapter)
    }

    @UiThread
    fun removeListener(listener: ContactsChangeListener) {
        adapters.remove(listener)?.let { ContactCache.removeListener(it) }
    }

    @UiThread
    fun addContactsChangeListener(listener: ContactsChangeListener) = addListener(listener)

    @UiThread
    fun removeContactsChangeListener(listener: ContactsChangeListener) = removeListener(listener)

    fun isContactsLoaded(): Boolean = ContactCache.isLoaded()

    /** Null while the cache is not loaded or is older than the last address book change. */
    fun getCachedContacts(): CopyOnWriteArrayList<SyncDeviceContact>? = ContactCache.getCachedContacts()

    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun getAllContacts(): List<SyncDeviceContact> = ContactCache.getContacts() ?: emptyList()

    @WorkerThread
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun getDeviceContacts(): List<SyncDeviceContact> = getAllContacts()

    fun getLastLoadTime(): Long = ContactCache.getLastLoadTime()

    fun getLastChangeTime(): Long = ContactCache.getLastChangeTime()

    /** When the address book last changed. */
    fun getLastAbUpdateTime(): Long = ContactCache.getLastChangeTime()

    /** When the last sync updated contacts; 0 before the first sync. */
    fun getLastContactUpdateTime(): Long = AppPreferences.lastSyncTime ?: 0L
}
