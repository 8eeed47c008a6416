package app.contactdetails

import android.os.Bundle
import com.dormezo.activities.contact_details.BaseContactDetailsFragment

/**
 * Builds the details fragment for ContactDetailsActivity; subclasses need a no-arg constructor
 * because the activity instantiates them by reflection.
 */
abstract class ContactDetailsFactory {
    abstract fun createFragment(args: Bundle): BaseContactDetailsFragment

    fun create(args: Bundle): BaseContactDetailsFragment = createFragment(args)
}
