package sync

import app.callerid.convert.BidirectionalConverter
import app.contactdetails.ContactDetails
import com.dormezo.sync.sync_model.DataSource
import com.dormezo.sync.sync_model.Phone
import com.dormezo.sync.sync_model.PhoneSyncField
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.utils.types.PhoneTypeUtils

/**
 * Wraps a contact in a holder with the matches stored in its metadata. Details that are not a
 * device contact become a bare device contact with their id, key, name and phone.
 */
class ContactConverter : BidirectionalConverter<ContactDetails, SyncContactHolder>() {
    override fun convertFirst(input: ContactDetails): SyncContactHolder {
        val contact = input as? SyncDeviceContact ?: SyncDeviceContact().apply {
            id = input.id
            contactKey = input.contactKey
            displayName = input.fullName
            input.contactPhoneNumber?.let { number ->
                phones = arrayListOf(PhoneSyncField(false, DataSource.ADDRESS_BOOK, Phone(number, PhoneTypeUtils.PhoneType.MOBILE)))
            }
        }

        val holder = SyncContactHolder(contact)
        val matches = contact.metadata?.header?.matches
        if (!matches.isNullOrEmpty()) {
            holder.setMatchedNetworks(ArrayList(matches))
            holder.setIsLoadedAsMatched(true)
        }
        return holder
    }

    override fun convertSecond(input: SyncContactHolder): ContactDetails = input.contact
}
