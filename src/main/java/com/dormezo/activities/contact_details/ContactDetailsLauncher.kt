package com.dormezo.activities.contact_details

import android.content.Context
import android.graphics.Bitmap
import app.contactdetails.BaseContactDetailsFactory
import app.contactdetails.ContactDetails
import app.contactdetails.ContactDetailsFactory

/**
 * The default details strategy (device contact, else server data), and the entry point that opens
 * ContactDetailsActivity.
 */
open class ContactDetailsLauncher : BaseContactDetailsFactory() {
    companion object {
        @JvmStatic
        fun launch(context: Context, contactDetails: ContactDetails?, bitmap: Bitmap?, strategyClass: Class<out ContactDetailsFactory>) {
            ContactDetailsNavigation.start(context, contactDetails, bitmap, strategyClass)
        }
    }
}
