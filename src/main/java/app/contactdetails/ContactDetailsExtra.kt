package app.contactdetails

/** The name ContactDetailsView and BaseContactDetailsFactory use for ContactDetails. */
typealias ContactDetailsExtra = ContactDetails
