package com.dormezo.activities.contact_details

import app.contactdetails.BaseContactDetailsFactory

/**
 * Details strategy used after a purchase: the same choice as the default one; the full data is
 * shown because PremiumFeatures now allows it.
 */
class PremiumContactDetailsFragment : BaseContactDetailsFactory()
