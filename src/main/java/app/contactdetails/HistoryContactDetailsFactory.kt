/*
 * Reuses the base factory's choice between the address-book and server views, then adds a true
 * extra_is_from_history_fragment flag to the returned fragment's arguments.
 */
package app.contactdetails

import android.annotation.SuppressLint
import android.os.Bundle
import app.util.getOrCreateArguments
import com.dormezo.activities.contact_details.BaseContactDetailsFragment

class HistoryContactDetailsFactory : BaseContactDetailsFactory() {
    /**
     * The base method requires READ_CONTACTS, so callers must hold that permission.
     */
    @SuppressLint("MissingPermission")
    override fun createFragment(args: Bundle): BaseContactDetailsFragment {
        val fragment = super.createFragment(args)
        fragment.getOrCreateArguments()
            .putBoolean("extra_is_from_history_fragment", true)

        return fragment
    }
}
