/*
 * Builds the display row for one labeled postal address. At construction the label's type name is
 * resolved into an address type. createView then joins the address fields into two comma-separated
 * strings, a longer one for display and a shorter one for searching, and passes them to
 * viewChangeListener.create along with the type description, a map image resource, a click handler
 * and map parameters. Tapping the row hands the search string to a navigation intent. If no
 * activity can take that intent, a short toast is shown and an error is logged.
 */
package address.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.util.StringUtils2
import com.dormezo.syncmeapp.R
import com.dormezo.ui.rows.groups.DataViewEntity
import com.dormezo.utils.ContextEx
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.types.AddressTypeUtils
import model.Address2
import model.LabeledValue
import logging.Logger
import maps.AddressMapParams

class AddressRow(context: Context, private val mMultiValueProperty: LabeledValue<Address2>) : DataViewEntity<LabeledValue<Address2>>(context) {
    companion object {
        /**
         * The boolean returned by tryStartActivity is the only failure signal checked; the row's
         * context is used both to start the activity and to show the toast.
         */
        private fun openAddressInMaps(addressRow: AddressRow, fullAddressToSearchFor: String, view: View) {
            if (!ContextEx.tryStartActivity(addressRow.context, ThirdPartyIntentsUtil.prepareNavigateToLocationIntent(fullAddressToSearchFor), false)) {
                Toast.makeText(addressRow.context, R.string.com_dormezo_app_not_available, Toast.LENGTH_SHORT).show()
                Logger.logError("Fail to open address")
            }
        }
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val addressTypeUtils = AddressTypeUtils()
    private var addressType: AddressTypeUtils.AddressType? = null

    init {
        // addressType stays null when the label has no type name, and getDescription is then
        // called with null.
        addressType = mMultiValueProperty.typeName?.let { addressTypeUtils.getTypeByName(it) }
    }

    override fun createView(parent: ViewGroup): View {
        // A disabled row passes 0 instead of the placeholder drawable, so no map image resource is
        // supplied.
        val mapImageRes = if (isEnabled) R.drawable.placeholder else 0

        val address = mMultiValueProperty.value
        // Shown address, including house number and postal code
        val addressTitleParts = address?.run {
            arrayOf(houseNumber, StringUtils2.join(" ", street, apartment), city, region,
                    StringUtils2.getCountryName(countryCode), postalCode)
        }
        // Shorter address used for the navigation search
        val addressParts = address?.run {
            arrayOf(StringUtils2.join(" ", street, apartment), city, region,
                    StringUtils2.getCountryName(countryCode))
        }

        // When the labeled value holds no address, both strings are empty, and a tap still starts
        // the intent with an empty search string.
        val fullAddressTitle = if (addressTitleParts == null) "" else StringUtils2.join(", ", *addressTitleParts)
        val fullAddressToSearchFor = if (addressParts == null) "" else StringUtils2.join(", ", *addressParts)
        // The click listener captures the search string computed in this call, so a later change
        // to the address takes effect only when createView runs again.
        return viewChangeListener.create(inflater, parent,
                addressTypeUtils.getDescription(context, addressType),
                fullAddressTitle,
                mapImageRes,
                View.OnClickListener { openAddressInMaps(this@AddressRow, fullAddressToSearchFor, it) },
                AddressMapParams(context, fullAddressTitle)).getView()
    }
}
