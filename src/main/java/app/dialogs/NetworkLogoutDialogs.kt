/*
 * Builds and shows a bounce dialog showing a social network user's name, avatar and blurred
 * backdrop, with a button to open the profile and a button to log out. The logout button only
 * flips the dialog's view switcher to a confirmation pane. The OK button on that pane starts the
 * logout activity with the given request id. createLogoutDialog does all the binding and already
 * calls show(). createLogoutDialogFor takes the user from the network manager's cache and hands it
 * to createLogoutDialog, and showLogoutDialog wraps createLogoutDialogFor.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import app.contacts.util.SocialProfileOpener
import app.display.displayChildByIdAnimated
import drawables.BitmapDrawableWrapper
import app.sync.manager.SocialNetworkManagers
import app.ui.binding.LoggedInNetworkInviteDialogBinding
import app.util.BitmapUtils
import app.util.resolveThemeColor
import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity
import com.dormezo.dialogs.CustomBounceDialog
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.syncmeapp.R
import com.dormezo.utils.NamesHelper
import com.dormezo.utils.images.ImageAccessHelper
import socialprofile.SocialNetworkWebpageDetails

object NetworkLogoutDialogs {

    enum class OriginScreen {
        SYNC_CONTACTS_FRAGMENT,
        NETWORKS_CHOOSER_FRAGMENT
    }

    @SuppressLint("InflateParams")
    fun createLogoutDialog(activity: Activity, fragment: Fragment?, networkTypeStr: String,
                           socialNetworkWebPageDetails: SocialNetworkWebpageDetails, logoutRequestId: Int): CustomBounceDialog {
        // An unrecognised string reaches the networkType!! below and throws there.
        val networkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(networkTypeStr)

        val smallImageUrl = socialNetworkWebPageDetails.smallImageUrl
        val socialProfileSize = activity.resources.getDimensionPixelSize(R.dimen.social_login_avatar_size)
        // The avatar is loaded synchronously at the avatar dimension on both sides.
        val originalBitmap = ImageAccessHelper.INSTANCE.getBitmap(smallImageUrl, socialProfileSize, socialProfileSize,
                true, false, false, false)
        // A missing or recycled bitmap gives no blur, which later selects the plain-colour
        // backdrop.
        val blurredImage = if (originalBitmap != null && !originalBitmap.isRecycled) BitmapUtils.stackBlur(originalBitmap, 2f, 16) else null

        val dialogBinding = LoggedInNetworkInviteDialogBinding.inflate(LayoutInflater.from(activity))
        val dialog = CustomBounceDialog(activity, dialogBinding.root)

        val fullName = NamesHelper.getFullName(socialNetworkWebPageDetails.firstName, socialNetworkWebPageDetails.middleName, socialNetworkWebPageDetails.lastName)

        val logoutButtonText = activity.resources.getString(R.string.activity_contact_details_logout)
        val dialogTitle = activity.resources.getString(R.string.activity_networks_chooser__log_out_dialog_title, networkType!!.networkName)
        val dialogSubTitle = activity.resources.getString(R.string.activity_networks_chooser__log_out_dialog_desc, networkType.networkName)
        val dialogOkButtonText = activity.resources.getString(R.string.dialog_option_ok)
        val dialogCancelButtonText = activity.resources.getString(R.string.dialog_option_cancel)
        val socialNetworkLogo = networkType.socialNetworkResources.networkLogoRounded
        // Opens the profile, dismisses the dialog and invalidates the clicked view's parent; the
        // cast needs that parent to be a View.
        val clickListener = { view: View ->
            SocialProfileOpener.open(activity, networkType.socialNetworkTypeBase, socialNetworkWebPageDetails)

            dialog.dismissAnimated()
            (view.parent as View).invalidate()
        }

        with(dialogBinding) {
            txtPersonName.text = fullName
            contactDetailsViewProfileOrWrongProfileDialogActionButtons.wrongProfileButton.text = logoutButtonText
            richDialog.titleTextView.text = dialogTitle
            richDialog.contentTextView.text = dialogSubTitle
            richDialog.positiveButton.text = dialogOkButtonText
            richDialog.negativeButton.text = dialogCancelButtonText
            activityContactDetailsChooseActionDialogSocialNetwork.setImageResource(socialNetworkLogo)

            // The button is relabelled as logout above and switches to the confirmation pane
            // rather than logging out directly.
            contactDetailsViewProfileOrWrongProfileDialogActionButtons.wrongProfileButton.setOnClickListener {
                viewSwitcher.displayChildByIdAnimated(R.id.rich_dialog)
            }
            richDialog.negativeButton.setOnClickListener {
                dialog.dismissAnimated()
            }
            richDialog.positiveButton.setOnClickListener {
                // Passing the fragment and request id lets the logout result come back to
                // whichever of them started it.
                SocialNetworkLoginOrLogoutActivity.startLogout(activity, fragment, logoutRequestId, networkType, true)
                dialog.dismissAnimated()
            }

            txtPersonName.isClickable = false
            smallViewProfileButton.visibility = View.GONE
            contactDetailsViewProfileOrWrongProfileDialogActionButtons.viewProfileButton.setOnClickListener(clickListener)

            // With a photo, the stroke is drawn over the stretched bitmap; without one, the
            // identity icon is drawn over the stroke and centred. A recycled bitmap still takes
            // the photo branch.
            if (originalBitmap != null) {
                activityContactDetailsChooseActionDialogImgPerson.scaleType = ImageView.ScaleType.FIT_XY

                val photoArray = arrayOf<Drawable?>(BitmapDrawableWrapper(originalBitmap), AppCompatResources.getDrawable(activity, R.drawable.caller_photo_stroke))
                activityContactDetailsChooseActionDialogImgPerson.setImageDrawable(LayerDrawable(photoArray))
            } else {
                activityContactDetailsChooseActionDialogImgPerson.scaleType = ImageView.ScaleType.CENTER_INSIDE

                val photoArray = arrayOf(AppCompatResources.getDrawable(activity, R.drawable.caller_photo_stroke), AppCompatResources.getDrawable(activity, R.drawable.ic_identity_white))
                activityContactDetailsChooseActionDialogImgPerson.setImageDrawable(LayerDrawable(photoArray))
            }

            // Without a blur, the backdrop is filled with the theme's primary colour and the
            // frame's foreground overlay is removed.
            if (blurredImage == null) {
                activityContactDetailsChooseActionDialogBlurImage.setImageDrawable(ColorDrawable(resolveThemeColor(activity, androidx.appcompat.R.attr.colorPrimary)))
                blurImageFramelayout.foreground = null
            } else {
                activityContactDetailsChooseActionDialogBlurImage.setImageBitmap(blurredImage)
            }
        }

        // The dialog is shown before the view switcher is changed below.
        dialog.show()

        // Premium skips the profile page and shows the logout confirmation right away
        if (networkType == SocialNetworkType.SYNC_PREMIUM) {
            // Switching with false comes right after show, so Premium opens on the confirmation
            // pane.
            dialogBinding.viewSwitcher.displayChildByIdAnimated(R.id.rich_dialog, false)
        }

        return dialog
    }

    fun createLogoutDialogFor(activity: Activity, fragment: Fragment?,
                              originScreen: OriginScreen, networkType: SocialNetworkType, logoutRequestId: Int): CustomBounceDialog {
        // The !! and the cast throw if no manager exists or the cached user is not a
        // SocialNetworkWebpageDetails.
        val networkManager = SocialNetworkManagers.getManager(networkType)!!
        val socialNetworkUserDetails = networkManager.cache.currentUser as SocialNetworkWebpageDetails
        // The type is passed as its string, and createLogoutDialog parses it back into a
        // SocialNetworkType.
        return createLogoutDialog(activity, fragment, networkType.socialNetworkTypeStr, socialNetworkUserDetails, logoutRequestId)
    }

    /** createLogoutDialogFor, shown at once. */
    fun showLogoutDialog(activity: Activity, fragment: Fragment?, originScreen: OriginScreen,
                         socialNetworkType: SocialNetworkType, requestCode: Int): CustomBounceDialog =
        createLogoutDialogFor(activity, fragment, originScreen, socialNetworkType, requestCode).also { it.show() }
}
