package app.phone

import android.content.Context
import com.dormezo.utils.ThirdPartyIntentsUtil

/**
 * Opens the dialer with phoneNumber filled in; false when no app can dial.
 */
fun Context.dial(phoneNumber: String): Boolean = ThirdPartyIntentsUtil.dialPhone(this, phoneNumber)
