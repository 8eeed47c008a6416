package loaders

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.ContactsContract
import androidx.annotation.RequiresPermission
import androidx.annotation.WorkerThread
import app.contacts.lookup.ContactsHelper
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.log.ErrorLogger

/**
 * Saves a new contact to the address book (name, phone, email and the photo file, each if given).
 * The result carries the new contact's lookup uri as "extra_device_contact_uri"; null when the
 * save failed.
 */
class SaveContactLoader(
    context: Context,
    private val photoPath: String?,
    private val phoneNumber: String?,
    private val contactName: String?,
    private val email: String?,
) : BaseAsyncLoader<Intent>(context) {

    @WorkerThread
    @RequiresPermission(Manifest.permission.WRITE_CONTACTS)
    override fun loadInBackground(): Intent? {
        return try {
            val photo = photoPath?.let { BitmapFactory.decodeFile(it) }
            val rowUri = ContactsHelper.insertContact(context, null, phoneNumber, contactName, email, photo) ?: return null
            val contactUri = context.contentResolver.query(rowUri, arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LOOKUP_KEY), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1)) else null
            }
            Intent().putExtra("extra_device_contact_uri", contactUri)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            null
        }
    }
}
