/*
 * Returns a new MeCardViewerFragment every time, ignoring args and doing no contact lookup.
 */
package app.contactdetails

import android.os.Bundle
import app.mecard.viewer.MeCardViewerFragment
import com.dormezo.activities.contact_details.BaseContactDetailsFragment

class PlainContactDetailsFactory : ContactDetailsFactory() {
    override fun createFragment(args: Bundle): BaseContactDetailsFragment {
       return MeCardViewerFragment()
    }
}
