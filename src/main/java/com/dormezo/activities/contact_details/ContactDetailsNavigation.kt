/*
 * Launches ContactDetailsActivity from any context, filling its extras and handing over the bitmap
 * through the activity's static field.
 */
package com.dormezo.activities.contact_details

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import app.contactdetails.ContactDetails
import app.contactdetails.ContactDetailsFactory

object ContactDetailsNavigation {
    fun start(context: Context,
              contactDetailsObject: ContactDetails?,
              bitmap: Bitmap?,
              strategyClass: Class<out ContactDetailsFactory>) {
        val intent = Intent(context, ContactDetailsActivity::class.java)
        // The bitmap is stored statically here, so it is set before the activity starts.
        ContactDetailsActivity.putContactDetailsExtras(intent, contactDetailsObject, bitmap, strategyClass)
        context.startActivity(intent)
    }
}
