/*
 * Lists a contact's social networks, sorted by network type, and reports the chosen one to a
 * listener. The contact arrives as bytes stored by prepareFragment. onCreateDialog decodes it,
 * sorts the networks and shows each by its localized name. A tap is forwarded to the parent
 * fragment if it implements OnSocialNetworkSelectedListener, otherwise to the hosting activity,
 * together with the number of items shown.
 */
package com.dormezo.activities.after_call.fragments.horizontal

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import socialprofile.SocialNetworkWebpageDetails
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormezo.caller_id.ICEContact
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PendingIntentUtil
import app.contacts.util.SocialNetworkOrder
import app.util.getOrCreateArguments

class SocialNetworksViewerDialogFragment : DialogFragment() {
    companion object {
        val TAG = SocialNetworksViewerDialogFragment::class.java.canonicalName!!
        private const val EXTRA_CONTACT = "EXTRA_CONTACT"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val iceContact = PendingIntentUtil.unmarshallSerializable<ICEContact>(arguments!!.getByteArray(EXTRA_CONTACT))!!

        // Both the row titles and the tap lookup use this sorted list, so a tapped position maps
        // to the right entry.
        val socialNetworksList = SocialNetworkOrder.sortByNetworkType(iceContact.socialNetworks)

        val socialNetworksNames = socialNetworksList
            .map { webPageDetails ->
                SocialNetworkType.getNetworkTypeFromNetworkTypeStr(webPageDetails.socialNetworkTypeStr)!!
                    .socialNetworkResources.nameResId
                    .let { getString(it) }
            }

        // The count is captured once and sent with every selection.
        val socialNetworksListSize = socialNetworksList.size

        return MaterialAlertDialogBuilder(activity!!)
            .setTitle(R.string.activity_after_call__social_networks_title)
            .setItems(socialNetworksNames.toTypedArray()) { _, which: Int ->
                val socialNetwork = socialNetworksList[which]

                //find listener: the parent fragment first, otherwise the hosting activity
                val listener = parentFragment

                // If neither the parent fragment nor the activity implements the listener, the
                // cast in the else branch throws.
                if (listener != null && listener is OnSocialNetworkSelectedListener) {
                    listener.onSocialNetworkSelected(socialNetwork, socialNetworksListSize)
                } else {
                    (activity!! as OnSocialNetworkSelectedListener).onSocialNetworkSelected(socialNetwork, socialNetworksListSize)
                }
            }
            .create()
    }

    /**
     * apply returns this instance, so the call chains like the one in MoreDialogFragment.
     */
    fun prepareFragment(contact: ICEContact) = apply {
        getOrCreateArguments().putByteArray(EXTRA_CONTACT, PendingIntentUtil.marshallSerializable(contact))
    }

    /**
     * itemsCount is the number of networks the dialog listed.
     */
    interface OnSocialNetworkSelectedListener {
        fun onSocialNetworkSelected(socialNetworkWebPageDetails: SocialNetworkWebpageDetails, itemsCount: Int)
    }
}
