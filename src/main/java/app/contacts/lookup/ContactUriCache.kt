package app.contacts.lookup

import android.content.Context
import android.net.Uri
import android.net.Uri.withAppendedPath
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Contacts.getLookupUri
import android.provider.ContactsContract.Contacts.lookupContact
import android.util.LruCache
import androidx.annotation.WorkerThread
import app.util.DeviceUtils
import kotlin.jvm.JvmStatic

object ContactUriCache {
  /**
   * LruCache takes an Int capacity, so the configured Long size is clamped before conversion.
   */
  private val uriCache: LruCache<Pair<String?, String?>, Uri> = LruCache(DeviceUtils.getLruCacheMaxSize().coerceAtMost(Int.MAX_VALUE.toLong()).toInt())

  @JvmStatic
  @WorkerThread
  fun lookupContactUri(context: Context, contactKey: String?, contactId: String?): Uri? {
    // With neither a key nor an id there is nothing to look up.
    if (contactKey == null && contactId == null) return null
    // Keyed on both values, so the same contact reached with a different key/id pair is cached
    // separately.
    val key = Pair(contactKey, contactId)
    var uri = uriCache.get(key)
    if (uri != null) return uri

    val contentResolver = context.contentResolver

    // First, try to lookup by the contact id together with the lookup key.
    if (contactId != null && contactKey != null) {
      try {
        // toLong throws on a non-numeric id; the catch drops to the key-only lookup below.
        uri = lookupContact(contentResolver, getLookupUri(contactId.toLong(), contactKey))
      } catch (ignored: Exception) {
      }
    }

    // Else, try to lookup by the lookupKey, or by the contact id alone when there is no key.
    if (uri == null) {
      try {
        uri = if (contactKey != null) {
          lookupContact(contentResolver, Contacts.getLookupUri(contentResolver, withAppendedPath(Contacts.CONTENT_LOOKUP_URI, contactKey)))
        } else {
          lookupContact(contentResolver, withAppendedPath(Contacts.CONTENT_URI, contactId))
        }
      } catch (ignored: Exception) {
      }
    }

    // Only successful lookups are cached.
    if (uri != null) {
      uriCache.put(key, uri)
    }

    return uri
  }
}
