/*
 * Callbacks a contact details screen implements to receive refresh and progress state, two photo
 * setters, a title, the full details object and the resolved device contact Uri.
 */
package app.contactdetails

import android.graphics.Bitmap
import android.net.Uri

interface ContactDetailsView {
    fun setRefreshing(isRefreshing: Boolean)

    fun setContactBitmap(bitmap: Bitmap?)

    fun setFinalContactBitmap(finalContactBitmap: Bitmap?)

    fun setTitle(title: String?)

    fun setProgressVisible(visible: Boolean)

    fun showContactDetails(contactDetailsObject: ContactDetailsExtra)

    fun onDeviceContactUriLoaded(deviceContactUri: Uri?)
}
