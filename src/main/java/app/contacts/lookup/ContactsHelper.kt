/*
 * Reads and writes the device contacts provider through the content resolver. Most read paths
 * check READ_CONTACTS first and return null or false without it, though the note and photo-stream
 * readers do not. Phone matching runs through queryPhoneLookup, which getContactByPhoneNumber and
 * hasPhoneNumberMatch build on, while existence checks go through ContactUriCache. Inserts,
 * deletes and starring are sent as ContentProviderOperation lists in one applyBatch call each.
 */
package app.contacts.lookup

import android.Manifest.permission.READ_CONTACTS
import android.accounts.Account
import android.content.ContentProviderOperation
import android.content.Context
import android.content.OperationApplicationException
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.net.Uri.withAppendedPath
import android.os.RemoteException
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.PhoneLookup
import android.provider.ContactsContract.RawContacts
import app.util.NetworkUtils
import logging.Logger
import permissions.PermissionHelper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.JvmStatic

object ContactsHelper {

  /**
   * Tries the Contacts.Photo.PHOTO column first and returns the first row's blob; with no cursor
   * or no rows it falls back to reading the whole URI stream into memory, where a null stream or
   * any exception yields null.
   */
  @JvmStatic
  fun getContactPhotoThumbnail(context: Context, photoThumbnailUri: Uri): ByteArray? {
    if (!PermissionHelper.hasAllPermissions(context, READ_CONTACTS)) return null
    val contentResolver = context.contentResolver
    // First, try to lookup the photo using column "data15".
    contentResolver.query(photoThumbnailUri, arrayOf(Contacts.Photo.PHOTO), null, null, null)?.use { cursor ->
      if (cursor.moveToFirst()) {
        return cursor.getBlob(0)
      }
    }

    // Declared outside the try so the finally block can reach it after a failed copy.
    var inputStream: InputStream? = null
    try {
      // Or, try to lookup the photo via opening an InputStream:
      inputStream = contentResolver.openInputStream(photoThumbnailUri) ?: return null

      val outputStream = ByteArrayOutputStream()
      inputStream.copyTo(outputStream)
      return outputStream.toByteArray()
    } catch (ignored: Exception) {
    } finally {
      NetworkUtils.closeQuietly(inputStream)
    }
    return null
  }

  /**
   * The raw contact insert is op 0, and every optional data row back-references index 0 for its
   * RAW_CONTACT_ID. The URI returned is the last op's, so it is the raw contact URI only when no
   * name, phone, email or usable bitmap is given; with a name and phone, three ops run and the
   * phone row's URI comes back.
   */
  @Throws(RemoteException::class, OperationApplicationException::class)
  fun insertContact(context: Context, account: Account?, phoneNumber: String?, contactName: String?, emailAddress: String?, bitmap: Bitmap?): Uri? {
    val ops = ArrayList<ContentProviderOperation>()

    ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
        .withValue(RawContacts.ACCOUNT_TYPE, account?.type)
        .withValue(RawContacts.ACCOUNT_NAME, account?.name)
        .build())

    if (contactName != null) {
      ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
          .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
          .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
          .withValue(StructuredName.DISPLAY_NAME, contactName)
          .build())
    }

    // Phone rows are always typed mobile, email rows below always home.
    if (phoneNumber != null) {
      ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
          .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
          .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
          .withValue(Phone.DATA1, phoneNumber)
          .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
          .build())
    }

    if (emailAddress != null) {
      ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
          .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
          .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
          .withValue(Data.DATA1, emailAddress)
          .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
          .withValue(Email.TYPE, Email.TYPE_HOME)
          .build())
    }

    // Recycled bitmaps are skipped; others are PNG-encoded and the photo row is marked super
    // primary.
    if (bitmap != null && !bitmap.isRecycled) {
      val stream = ByteArrayOutputStream()
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
      ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
          .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
          .withValue(Phone.IS_SUPER_PRIMARY, 1)
          .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
          .withValue(Photo.PHOTO, stream.toByteArray())
          .build())

      try {
        stream.flush()
      } catch (e: IOException) {
        Logger.logThrowable(e)
      }

    }

    val cpResults = context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
    return cpResults[cpResults.size - 1].uri
  }

  /**
   * One delete per lookup key; returns the summed affected-row counts, a null count adding 0, so
   * keys a and b removing 1 and 0 rows give 1. Null or empty input returns 0 without a provider
   * call, and a failed batch is logged and also reported as 0.
   */
  fun deleteContacts(context: Context, contactsKeysToDelete: Collection<String?>?): Int {
    if (contactsKeysToDelete.isNullOrEmpty()) return 0
    val ops = ArrayList<ContentProviderOperation>()
    for (contactKeyToDelete in contactsKeysToDelete) {
      val deleteUri = withAppendedPath(Contacts.CONTENT_LOOKUP_URI, contactKeyToDelete)
      ops.add(ContentProviderOperation.newDelete(deleteUri).build())
    }

    return try {
      val results = context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
      if (results.isEmpty()) 0 else results.indices.sumBy { results[it].count ?: 0 }
    } catch (e: Exception) {
      Logger.logThrowable(e)
      0
    }
  }

  /**
   * Returns an open cursor the caller must close, or null for an empty number, missing permission
   * or no match. The encoded number is tried as given, then, lacking a leading '+', retried with
   * one: 15551234567 is also tried as +15551234567.
   */
  fun queryPhoneLookup(context: Context, phoneNumber: String?, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
    if (phoneNumber.isNullOrEmpty() || !PermissionHelper.hasAllPermissions(context, READ_CONTACTS)) return null

    // try matching without prefix
    val uri = withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))

    var c = context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
    if (c != null && c.count > 0) return c
    // Empty cursors are closed here since only non-empty ones are handed back.
    c?.close()

    // try matching phone with prefix
    if (phoneNumber.startsWith("+")) return null
    c = context.contentResolver.query(withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode("+$phoneNumber")), projection, selection, selectionArgs, sortOrder)

    if (c != null && c.count > 0) return c
    c?.close()
    return null
  }

  /**
   * Collects ids of contacts with a photo row and a phone number; the set drops repeats from
   * several photo rows. Null means no permission; a null cursor gives an empty set.
   */
  fun getContactIdsWithPhoto(context: Context): Set<Long>? {
    if (!PermissionHelper.hasAllPermissions(context, READ_CONTACTS)) return null
    val cIds = HashSet<Long>()

    context.contentResolver.query(Data.CONTENT_URI, arrayOf(Photo.CONTACT_ID), Data.MIMETYPE + " = ? AND " + ContactsContract.Data.HAS_PHONE_NUMBER + "=?", arrayOf(Photo.CONTENT_ITEM_TYPE, "1"), null)?.use {
      val idIndex = it.getColumnIndex(Photo.CONTACT_ID)
      while (it.moveToNext()) {
        val id = it.getLong(idIndex)
        cIds.add(id)
      }
    }

    return cIds
  }

  /**
   * Uses only the first lookup match; null when queryPhoneLookup returns no cursor.
   */
  fun getContactByPhoneNumber(someContext: Context, phoneNumber: String): ContactInfo? {
    val context = someContext.applicationContext

    // all the data we want to fetch
    val projection = arrayOf(PhoneLookup.LOOKUP_KEY, PhoneLookup.DISPLAY_NAME, PhoneLookup._ID)

    queryPhoneLookup(context.applicationContext, phoneNumber, projection, null, null, null)?.use {
      return if (it.moveToFirst()) ContactInfo().apply {
        lookupKey = it.getString(it.getColumnIndex(PhoneLookup.LOOKUP_KEY))
        displayName = it.getString(it.getColumnIndex(PhoneLookup.DISPLAY_NAME))
        id = it.getLong(it.getColumnIndex(PhoneLookup._ID))
      } else null
    }
    return null
  }

  /**
   * No permission check; any exception gives null. The flag asks for the high-resolution photo,
   * and the caller must close the stream.
   */
  fun openContactPhotoStream(context: Context, contactKey: String, isFullDisplayImage: Boolean): InputStream? {
    return try {
      Contacts.openContactPhotoInputStream(context.contentResolver, withAppendedPath(Contacts.CONTENT_LOOKUP_URI, contactKey), isFullDisplayImage)
    } catch (e: Exception) {
      null
    }
  }

  /**
   * Returns the first note row's text for the contact id, or null with no row or no cursor; no
   * permission check is made.
   */
  fun getContactNote(context: Context, contactId: String): String? {
    val whereNote = ContactsContract.Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?"
    val whereNoteParams = arrayOf(contactId, Note.CONTENT_ITEM_TYPE)
    context.contentResolver.query(ContactsContract.Data.CONTENT_URI, null, whereNote, whereNoteParams, null)?.use {
      if (it.moveToFirst()) return it.getString(it.getColumnIndex(Note.NOTE))
    }
    return null
  }

  /**
   * Permission is checked first so no lookup runs without it; since ContactUriCache caches found
   * URIs, a contact seen once keeps answering true until evicted.
   */
  fun hasContact(context: Context, contactKey: String?, contactId: String?): Boolean {
    return PermissionHelper.hasAllPermissions(context, READ_CONTACTS) && ContactUriCache.lookupContactUri(context, contactKey, contactId) != null
  }

  /**
   * queryPhoneLookup returns only cursors with rows, so this is true exactly when the bare or
   * '+'-prefixed number matched.
   */
  fun hasPhoneNumberMatch(context: Context, contactPhoneNumber: String): Boolean {
    queryPhoneLookup(context, contactPhoneNumber, arrayOf(), null, null, null)?.use {
      return it.count != 0
    }

    return false
  }

  /**
   * Matches Phone.NUMBER with SQL LIKE, as the substring pattern %number% unless searchExactQuery
   * is set. Results are keyed by stored number, so two contacts sharing 555 leave only the later
   * row.
   */
  fun searchContactsByPhone(context: Context, phoneNumber: String, searchExactQuery: Boolean): Map<String, ContactInfo>? {
    if (!PermissionHelper.hasAllPermissions(context, READ_CONTACTS)) return null

    val result = HashMap<String, ContactInfo>()

    context.contentResolver.query(Phone.CONTENT_URI,
        arrayOf(Phone.NUMBER,
            Phone.DISPLAY_NAME,
            Phone.TYPE, PhoneLookup.LOOKUP_KEY,
            PhoneLookup._ID),
        Phone.MIMETYPE + "= ? AND " + Phone.NUMBER + " LIKE ?",
        arrayOf(Phone.CONTENT_ITEM_TYPE, if (!searchExactQuery) "%$phoneNumber%" else phoneNumber),
        null)?.use {
      while (it.moveToNext()) {
        val lookupKey = it.getString(it.getColumnIndex(PhoneLookup.LOOKUP_KEY))
        val number = it.getString(it.getColumnIndex(Phone.NUMBER))
        val name = it.getString(it.getColumnIndex(Phone.DISPLAY_NAME))
        val id = it.getLong(it.getColumnIndex(PhoneLookup._ID))
        // A null NUMBER throws here and ends the whole search.
        result[number!!] = ContactInfo().apply {
          displayName = name
          this.lookupKey = lookupKey
          this.id = id
        }

      }
    }

    return result
  }

  /**
   * Sends one update setting STARRED to 1 or 0; failures are printed and swallowed, so callers get
   * no success signal.
   */
  fun setContactStarred(context: Context, uri: Uri, star: Boolean) {
    val ops = ArrayList<ContentProviderOperation>()

    ops.add(ContentProviderOperation.newUpdate(uri)
        .withValue(Contacts.STARRED, if (star) 1 else 0)
        .build())

    try {
      context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
