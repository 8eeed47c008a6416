package maps

import android.content.Context

/**
 * What an address row needs to show a map of its address.
 */
class AddressMapParams(val context: Context, val address: String)
