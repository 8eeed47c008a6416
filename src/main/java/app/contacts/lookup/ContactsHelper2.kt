/*
 * Wraps contact writes, lookups and photo reads behind contacts-permission checks, returning null
 * or false instead of calling through when the permission is missing. Inserts and deletes go to
 * ContactsHelper. When one succeeds, each registered listener gets its own post to a main-thread
 * Handler, so callbacks run later on the main thread rather than inside the write call. Lookups go
 * to ContactQueries. Photo reads open a stream from ContactsHelper, decode it with BitmapFactory,
 * and close the stream in a finally block.
 */
package app.contacts.lookup

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.accounts.Account
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresPermission
import app.util.BitmapUtils
import app.util.NetworkUtils
import permissions.PermissionHelper
import java.io.InputStream

object ContactsHelper2 {
    fun interface ContactInsertListener {
        fun onInserted(phoneNumber: String?)
    }

    fun interface ContactDeleteListener {
        fun onDeleted(contactKeys: Collection<String?>?)
    }

    /**
     * Listeners are kept in HashSets, so registering the same instance twice stores it once, and
     * notification order is unspecified.
     */
    private val insertListeners: MutableSet<ContactInsertListener> = HashSet()
    private val deleteListeners: MutableSet<ContactDeleteListener> = HashSet()

    private fun notifyInserted(listener: ContactInsertListener, phoneNumber: String?) {
        listener.onInserted(phoneNumber)
    }

    private fun notifyDeleted(listener: ContactDeleteListener, contactsKeysToDelete: Collection<String?>?) {
        listener.onDeleted(contactsKeysToDelete)
    }

    @RequiresPermission(WRITE_CONTACTS)
    fun insertContact(context: Context, account: Account?, phoneNumber: String?, contactName: String?, emailAddress: String?, bitmap: Bitmap?): Uri? {
        // Without WRITE_CONTACTS the insert is skipped and null is returned, so no listener fires.
        return if (!PermissionHelper.hasAllPermissions(context, WRITE_CONTACTS)) {
            null
        } else {
            val result = ContactsHelper.insertContact(context, account, phoneNumber, contactName, emailAddress, bitmap)
            if (result != null) {
                // Listeners are notified only for a non-null insert result, and they receive the
                // phone number that was passed in, not the returned Uri.
                val mainHandler = Handler(Looper.getMainLooper())
                for (listener in insertListeners) {
                    mainHandler.post { notifyInserted(listener, phoneNumber) }
                }
            }
            result
        }
    }

    @RequiresPermission(WRITE_CONTACTS)
    fun deleteContacts(context: Context, contactsKeysToDelete: Collection<String?>?) {
        // Listeners fire only when at least one row was removed, and they get the whole requested
        // key collection even if only some of those keys matched.
        if (ContactsHelper.deleteContacts(context, contactsKeysToDelete) > 0) {
            val mainHandler = Handler(Looper.getMainLooper())
            for (listener in deleteListeners) {
                mainHandler.post { notifyDeleted(listener, contactsKeysToDelete) }
            }
        }
    }

    @RequiresPermission(READ_CONTACTS)
    fun findContact(context: Context, phoneNumber: String): ContactInfo? {
        // The permission check and the query both use the application context rather than the
        // context passed by the caller.
        val appContext = context.applicationContext
        return if (!PermissionHelper.hasAllPermissions(appContext, READ_CONTACTS)) null else ContactQueries.findContactByPhone(appContext, phoneNumber)
    }

    @RequiresPermission(READ_CONTACTS)
    fun getContactPhoto(context: Context, contactKey: String?, isFullSize: Boolean): Bitmap? {
        // A null key returns before the permission is checked.
        if (contactKey == null) {
            return null
        }
        if (!PermissionHelper.hasAllPermissions(context, READ_CONTACTS)) {
            return null
        }
        var inputStream: InputStream? = null
        try {
            inputStream = ContactsHelper.openContactPhotoStream(context, contactKey, isFullSize)
            val photo = BitmapFactory.decodeStream(inputStream)
            if (photo != null) {
                // DENSITY_NONE keeps the bitmap from being density-scaled when it is drawn.
                photo.density = Bitmap.DENSITY_NONE
                return photo
            }
        } catch (ex: OutOfMemoryError) {
            //do nothing
        } finally {
            NetworkUtils.closeQuietly(inputStream)
        }
        // This is reached when the decode yields null or runs out of memory.
        return null
    }

    @RequiresPermission(READ_CONTACTS)
    fun getScaledContactPhoto(context: Context, contactKey: String?, isFullSize: Boolean, useLowMemFootprint: Boolean, width: Int, height: Int): Bitmap? {
        if (!PermissionHelper.hasAllPermissions(context, READ_CONTACTS)) {
            return null
        }
        if (contactKey == null) {
            return null
        }
        var inputStream: InputStream? = null
        try {
            inputStream = ContactsHelper.openContactPhotoStream(context, contactKey, isFullSize)

            //First read the image bounds, then reopen the stream for the actual decode
            val options = BitmapUtils.readBoundsFromStream(inputStream) ?: return null
            // Reading the bounds consumes the stream, so it is closed and a fresh one is opened.
            // If no bounds are read, the early return still closes the first stream in finally.
            NetworkUtils.closeQuietly(inputStream)
            inputStream = ContactsHelper.openContactPhotoStream(context, contactKey, isFullSize)

            //adjust the decode options to the requested size
            BitmapUtils.computeOptions(context, options, width, height)
            if (useLowMemFootprint) {
                // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves memory
                // but drops alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565
            }
            val scaledPhoto = BitmapFactory.decodeStream(inputStream, null, options)
                    ?: return null
            scaledPhoto.density = Bitmap.DENSITY_NONE
            return scaledPhoto
        } finally {
            NetworkUtils.closeQuietly(inputStream)
        }
    }

    @RequiresPermission(READ_CONTACTS)
    fun containsContact(context: Context, contactKey: String?, contactId: String?): Boolean {
        return if (!PermissionHelper.hasAllPermissions(context, READ_CONTACTS)) {
            false
        } else {
            // Both the key and the id are handed to the query unchanged, nulls included.
            ContactQueries.existsContact(context, contactKey, contactId)
        }
    }

    @RequiresPermission(READ_CONTACTS)
    fun hasContactPhone(context: Context, contactPhoneNumber: String): Boolean {
        return if (!PermissionHelper.hasAllPermissions(context, READ_CONTACTS)) {
            false
        } else {
            ContactQueries.hasPhoneNumberContact(context, contactPhoneNumber)
        }
    }

    /* *****************************************************************
	 *	Listeners handling
	 * *****************************************************************/
    fun addInsertListener(listener: ContactInsertListener) {
        // Registration is permanent for the life of the object, and duplicates are ignored.
        insertListeners.add(listener)
    }

    fun addDeleteListener(listener: ContactDeleteListener) {
        deleteListeners.add(listener)
    }
}
