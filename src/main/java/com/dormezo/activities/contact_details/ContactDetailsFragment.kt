package com.dormezo.activities.contact_details

import app.contactdetails.BaseContactDetailsFactory

/**
 * Details strategy that Java lists pass to ContactDetailsActivity.prepareIntent: a device contact
 * opens app.contactdetails2.ContactDetailsFragment, otherwise the server details.
 */
class ContactDetailsFragment : BaseContactDetailsFactory()
