/*
 * Shows a dialog telling the user they got a gift for joining through an invitation, with the
 * inviter's name and picture. The static showIfNeeded makes the checks, pulls the referral data
 * from AppPreferences, packs it into the fragment's arguments and shows the fragment under TAG.
 * onCreateDialog reads those arguments back to build the title and message. When a picture URL
 * exists, it starts a loader on the activity whose ImageLoader fetches the bitmap and swaps it in
 * for the placeholder icon. Clearing the stored market referral code happens before the dialog is
 * shown, so later calls that check the code return false until a new code is stored.
 */
package com.dormezo.activities.main_activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks as BaseLoaderCallbacks
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import app.ui.binding.GiftFromBeingInvitedDialogBinding
import app.prefs.AppPreferences
import app.prefs.RemoteConfig
import app.util.KeyboardUtils
import app.util.getOrCreateArguments
import app.util.isActivityInvalid

class MainActivityGiftFromBeingInvitedDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder: AlertDialog.Builder

        // The !! requires arguments to be attached, as showIfNeeded does; a missing bundle throws
        // here.
        val referralName = arguments!!.getString(EXTRA_REFERRAL_NAME)
        val referralPictureUrl = arguments!!.getString(EXTRA_REFERRAL_PICTURE_URL)

        val appName = getString(R.string.app_name)

        dialogBuilder = AlertDialog.Builder(activity!!)
        val binding = GiftFromBeingInvitedDialogBinding.inflate(layoutInflater, null, false)
        // The gift length in days from RemoteConfig is formatted into an HTML string, and flag 0
        // parses it in legacy mode.
        binding.title.text = HtmlCompat.fromHtml(getString(R.string.activity_main__gift_from_being_invited_dialog__title, RemoteConfig.giftDurationIntervalDays), 0)
        val message: CharSequence
        // A null or empty name selects the no-name message, which is not parsed as HTML; otherwise
        // both the name and the app name go into the HTML message.
        message = if (referralName == null || referralName.isEmpty()) {
            getString(R.string.activity_main__gift_from_being_invited_dialog__no_name_message, appName)
        } else {
            HtmlCompat.fromHtml(getString(R.string.activity_main__gift_from_being_invited_dialog__message, referralName, appName), 0)
        }
        binding.message.setText(message)

        binding.contactImageView.foreground = AppCompatResources.getDrawable(activity!!, R.drawable.activity_main__gift_from_being_invited_dialog__contact_outline)
        // Until a photo arrives, or if none does, the view shows the identity icon on a color
        // derived from the URL and name.
        val backgroundColorToUse = CircularImageLoader.getBackgroundColorToUse(null, null, referralPictureUrl, referralName)
        binding.contactImageView.setImageResource(R.drawable.ic_identity_white, backgroundColorToUse)
        // 76dp is converted to pixels and truncated to an Int, giving the size the loader
        // requests.
        val contactImageSize = KeyboardUtils.dpToPx(activity!!, 76f).toInt()

        if (referralPictureUrl != null && !referralPictureUrl.isEmpty()) {
            // The loader lives on the activity's LoaderManager under a fixed id, so initLoader
            // reuses an existing loader with that id instead of starting another fetch.
            LoaderManager.getInstance(activity!!).initLoader(CONTACT_PHOTO_LOADER_ID, null, object : BaseLoaderCallbacks<Bitmap?>() {
                public override fun onCreateLoader(id: Int, args: Bundle?): Loader<Bitmap?> {
                    return ImageLoader(activity!!, referralPictureUrl, contactImageSize)
                }

                public override fun onLoadFinished(genericLoader: Loader<Bitmap?>, data: Bitmap?) {
                    // A null result keeps the placeholder icon.
                    if (data != null) {
                        binding.contactImageView.setImageBitmap(data)
                    }
                }
            }
            )
        }

        dialogBuilder.setView(binding.root)
        binding.gotItButton.setOnClickListener { dismiss() }
        return dialogBuilder.create()
    }

    /**
     * loadInBackground returns whatever CircularImageLoader.loadImage yields for the URL at the
     * requested pixel size, and onLoadFinished handles a null result.
     */
    private class ImageLoader(context: Context, private val referralPictureUrl: String?, private val contactImageSize: Int) : BaseAsyncLoader<Bitmap?>(context) {
        @SuppressLint("MissingPermission")
        public override fun loadInBackground(): Bitmap? {
            return CircularImageLoader.loadImage(true, true, true, ContactImagesManager.INSTANCE, null, referralPictureUrl, contactImageSize)
        }
    }

    companion object {
        val TAG: String = MainActivityGiftFromBeingInvitedDialogFragment::class.java.canonicalName!!

        /**
         * This is computed once, when the companion is initialized, so every instance of this
         * dialog shares one loader id.
         */
        private val CONTACT_PHOTO_LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId()
        private const val EXTRA_EXPIRATION_DATE = "extra_expiration_date"
        private const val EXTRA_REFERRAL_NAME = "extra_referral_name"
        private const val EXTRA_PRODUCT_ID = "extra_product_id"
        private const val EXTRA_REFERRAL_PICTURE_URL = "extra_referral_picture_url"
        @Suppress("unused")
        fun test(activity: FragmentActivity) {
        }

        /**
         * Returns true when the dialog is shown or already attached. Returns false for an invalid
         * activity, a required but absent referral code, or an expired gift.
         */
        @JvmStatic
        fun showIfNeeded(activity: FragmentActivity?, checkReferralCode: Boolean): Boolean {
            //make sure we should be able to show it
            if (isActivityInvalid(activity)) {
                return false
            }

            val appPrefs = AppPreferences
            if (checkReferralCode) {
                if (appPrefs.referralCodeFromMarket == null) {
                    return false
                }
            }

            val expirationDate = appPrefs.referralExpirationDate
            // Expiry is compared with the wall clock in milliseconds, so a time equal to now
            // already counts as expired.
            val isExpired = expirationDate <= System.currentTimeMillis()
            if (isExpired) {
                return false
            }

            //we are showing the popup (possibly already is showing)
            val fm = activity!!.supportFragmentManager
            val giftDialog = fm.findFragmentByTag(TAG)
            // An attached dialog returns early, so the referral code is not cleared on this path.
            if (giftDialog != null) {
                return true
            }

            //get dialog fragment parameters and clear the referrer code
            val referralName = appPrefs.referralName
            val referralPictureUrl = appPrefs.referralPicture
            val productId = appPrefs.referralProductId
            if (checkReferralCode) {
                // The code is cleared only on the code-checking path, so calls with
                // checkReferralCode false leave it in place.
                appPrefs.referralCodeFromMarket = null //delete it
            }

            //create the dialog fragment, pass it the parameters and add it to the activity
            val fragment = MainActivityGiftFromBeingInvitedDialogFragment()
            val arguments = fragment.getOrCreateArguments()
            arguments.putLong(EXTRA_EXPIRATION_DATE, expirationDate)
            arguments.putString(EXTRA_REFERRAL_NAME, referralName)
            arguments.putString(EXTRA_PRODUCT_ID, productId)
            arguments.putString(EXTRA_REFERRAL_PICTURE_URL, referralPictureUrl)
            fragment.show(activity, TAG)
            return true
        }
    }
}
