/*
 * Builds a ServerContactDetailsFragment from a ContactDetails serialized in the bundle, and
 * returns false without creating a fragment when that entry is missing or of another type.
 */
package app.contactdetails

import android.os.Build
import android.os.Bundle
import com.dormezo.activities.contact_details.server.ServerContactDetailsFragment
import com.dormezo.general.enums.PrePurchaseScreen

class ServerContactDetailsLauncher : BaseContactDetailsFactory() {
    override fun openServerContactDetails(isABContact: Boolean, args: Bundle): Boolean {
        // Above API 33 the typed getSerializable is used; on older levels the deprecated call plus
        // a safe cast also turns a wrong type into null.
        val contactDetails: ContactDetails? = if (Build.VERSION.SDK_INT > 33) {
            args.getSerializable("extra_contact_details_object", ContactDetails::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getSerializable("extra_contact_details_object") as? ContactDetails
        }
        if (contactDetails == null) {
            return false
        }

        // fragment and deviceContactUri are inherited from BaseContactDetailsFactory.
        fragment = ServerContactDetailsFragment()
        fragment!!.initArguments(
            isABContact,
            contactDetails,
            deviceContactUri,
            PrePurchaseScreen.CONTACT_DETAILS_FROM_AFTER_CALL
        )
        return true
    }
}
