/*
 * Chooses which contact details fragment to build from an argument Bundle. It reads a device
 * contact Uri and, from nested intent args, either a serialized ContactDetailsExtra or loose key
 * and phone strings. It then checks whether the contact is in the address book, first through
 * ContactCache and then through ContactsHelper2. An address-book match or a present Uri yields a
 * ContactDetailsFragment filled with the contact extras. Otherwise a ServerContactDetailsFragment
 * is built. The result is kept in the fragment property and returned, and subclasses can override
 * either method.
 */
package app.contactdetails

import android.Manifest
import android.net.Uri
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import androidx.annotation.RequiresPermission
import app.contactdetails2.ContactDetailsFragment
import app.contacts.ContactCache
import app.contacts.lookup.ContactsHelper2
import app.util.getOrCreateArguments
import com.dormezo.activities.contact_details.BaseContactDetailsFragment
import com.dormezo.activities.contact_details.server.ServerContactDetailsFragment
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.syncmeapp.App
import logging.Logger

open class BaseContactDetailsFactory : ContactDetailsFactory() {

    /**
     * Overwritten on each createFragment call when intent args exist. openServerContactDetails
     * reads its own copy from its Bundle instead.
     */
    private var contactDetails: ContactDetailsExtra? = null

    var deviceContactUri: Uri? = null
        private set

    /**
     * Holds the last fragment built. createFragment returns it with !!, so it must have been
     * assigned by this call or an earlier one.
     */
    var fragment: BaseContactDetailsFragment? = null

    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    override fun createFragment(args: Bundle): BaseContactDetailsFragment {
        deviceContactUri = if (VERSION.SDK_INT > VERSION_CODES.TIRAMISU)
            args.getParcelable("param_device_contact_uri", Uri::class.java)
        else
            @Suppress("DEPRECATION")
            args.getParcelable("param_device_contact_uri") as? Uri
        // Starts from the caller's flag. The lookups below run only when it is false.
        var isABContact = args.getBoolean("param_is_ab_contact")
        var contactKey: String? = null
        var phoneIntl: String? = null
        val intentArgs = args.getBundle("param_intent_args")

        if (intentArgs != null) {
            contactDetails = if (VERSION.SDK_INT > VERSION_CODES.TIRAMISU)
                intentArgs.getSerializable("extra_contact_details_object", ContactDetailsExtra::class.java)
            else
                @Suppress("DEPRECATION")
                intentArgs.getSerializable("extra_contact_details_object") as? ContactDetailsExtra
            // Fields of the serialized object take precedence, and the plain string extras are the
            // fallback.
            if (contactDetails != null) {
                contactKey = contactDetails!!.contactKey
                phoneIntl = contactDetails!!.contactPhoneNumber
            } else {
                contactKey = intentArgs.getString("extra_contact_key")
                phoneIntl = intentArgs.getString("extra_contact_phone_number")
            }
        }

        //Checks whether the contact is in the device address book
        val contactsHelper = ContactsHelper2
        // Cache lookup goes by key when one exists, otherwise by phone. For example, a key missing
        // from the cache skips the cache phone check entirely and goes on to containsContact by
        // id, then hasContactPhone by phone.
        if (!isABContact) {
            if (contactKey != null)
                isABContact = ContactCache.containsContactKey(contactKey)
            else if (phoneIntl != null)
                isABContact = ContactCache.containsPhoneNumber(phoneIntl)

            if (!isABContact) {
                if (contactDetails?.id != null)
                    isABContact =
                        contactsHelper.containsContact(App.getInstance(), contactKey, contactDetails!!.id)
                if (!isABContact && phoneIntl != null)
                    isABContact = contactsHelper.hasContactPhone(App.getInstance(), phoneIntl!!)
            }
        }

        // A device contact Uri alone is enough to build the device view, even when no lookup
        // matched.
        if (isABContact || deviceContactUri != null) {
            try {
                fragment = ContactDetailsFragment()
                val fragmentArgs = fragment!!.getOrCreateArguments()
                // The Uri is stored even when it is null.
                fragmentArgs.putParcelable(
                    "extra_device_contact_uri",
                    deviceContactUri
                )
                if (contactDetails != null) {
                    fragmentArgs.putString(
                        "extra_contact_name",
                        contactDetails!!.fullName
                    )
                    fragmentArgs.putString(
                        "extra_contact_photo_url",
                        contactDetails!!.contactPhotoUrl
                    )
                    fragmentArgs.putString(
                        "extra_contact_key",
                        contactDetails!!.contactKey
                    )
                    fragmentArgs.putString(
                        "extra_contact_id",
                        contactDetails!!.id
                    )
                    fragmentArgs.putString(
                        "extra_contact_phone_number",
                        contactDetails!!.contactPhoneNumber
                    )
                } else {
                    // Without the serialized object, only the key and the phone are forwarded, so
                    // name, photo and id are absent.
                    fragmentArgs.putString(
                        "extra_contact_key",
                        intentArgs?.getString("extra_contact_key")
                    )
                    fragmentArgs.putString(
                        "extra_contact_phone_number",
                        intentArgs?.getString("extra_contact_phone_number")
                    )
                }
            } catch (e: Exception) {
                // This fallback needs the intent args bundle. If openServerContactDetails returns
                // false, fragment still holds the ContactDetailsFragment created above.
                Logger.logThrowable(e)
                openServerContactDetails(isABContact, intentArgs!!)
            }
        } else
            openServerContactDetails(isABContact, intentArgs!!)

        // On the server path with no serialized object, nothing new is assigned here. The result
        // is then whatever an earlier call left, or a NullPointerException if there is none.
        return fragment!!
    }

    /**
     * Returns false and leaves fragment untouched when the Bundle has no ContactDetailsExtra.
     * Otherwise it builds the server fragment with the contact-details pre-purchase screen.
     */
    protected open fun openServerContactDetails(isABContact: Boolean, args: Bundle): Boolean {
        val contactDetails = if (VERSION.SDK_INT > VERSION_CODES.TIRAMISU)
            args.getSerializable("extra_contact_details_object", ContactDetailsExtra::class.java)
        else
            @Suppress("DEPRECATION")
            args.getSerializable("extra_contact_details_object") as? ContactDetailsExtra

        if (contactDetails == null)
            return false

        fragment = ServerContactDetailsFragment()
        fragment!!.initArguments(
            isABContact,
            contactDetails,
            deviceContactUri,
            PrePurchaseScreen.SERVER_CONTACT_DETAILS_FRAGMENT_IN_CONTACT_DETAILS_ACTIVITY
        )
        return true
    }
}
