/*
 * Thin forwarding layer: each function passes its arguments unchanged to ContactsHelper for phone
 * lookup, contact existence and phone-match checks.
 */
package app.contacts.lookup

import android.content.Context

object ContactQueries {

  fun findContactByPhone(context: Context, phoneNumber: String) = ContactsHelper.getContactByPhoneNumber(context, phoneNumber)

  fun existsContact(context: Context, contactKey: String?, contactId: String?) = ContactsHelper.hasContact(context, contactKey, contactId)

  fun hasPhoneNumberContact(context: Context, contactPhoneNumber: String) = ContactsHelper.hasPhoneNumberMatch(context, contactPhoneNumber)
}
