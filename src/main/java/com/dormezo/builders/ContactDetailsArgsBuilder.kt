package com.dormezo.builders

import app.callerid.convert.ContactEntityConverter
import app.contactdetails.ContactDetails
import com.dormezo.caller_id.db.entities.ContactIdEntity

/**
 * Builds what the contact details screen is opened with from a caller id history row.
 */
class ContactDetailsArgsBuilder {
    fun build(contactIdEntity: ContactIdEntity): ContactDetails = ContactEntityConverter().toContact(contactIdEntity)
}
