/*
 * Decides whether the free-gift flow opens the SMS gift screen or the welcome dialog. It does this
 * by comparing a stored count of sent SMS against a fixed threshold. The nested enum ties each
 * giftable billing product to the image, title and subtitle resources shown for it, plus a
 * displayed old price. The dialogs in this package read the threshold and these titles.
 */
package app.freegift

import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentActivity
import app.prefs.AppPreferences
import com.dormezo.activities.free_gift_via_sms.FreeGiftViaSmsActivity
import com.dormezo.in_app_billing.InAppBillingManager
import com.dormezo.syncmecore.ui.showInActivity
import com.dormezo.syncmeapp.R

object FreeGiftHelper {

    /**
     * The threshold is 10. Both isThresholdReached and the welcome dialog's description text use
     * it.
     */
    fun getRequiredCount() = 10

    /**
     * The count is read from AppPreferences each call and compared with >=, so 9 gives false and
     * exactly 10 gives true.
     */
    fun isThresholdReached() =  AppPreferences.instance.smsSentForFreeGift >= getRequiredCount()

    /**
     * Wraps GiftWelcomeDialog in showInActivity. It is annotated to run on the UI thread because
     * it attaches a fragment to the activity.
     */
    @UiThread
    fun showWelcomeDialog(activity: FragmentActivity) {
        val dialog = GiftWelcomeDialog()
        dialog showInActivity activity
    }

    @UiThread
    fun showFreeGiftOrRedirect(activity: FragmentActivity) {
        // Once the threshold is reached, the user goes straight to FreeGiftViaSmsActivity.
        // Otherwise the welcome dialog is shown, and its OK button opens that same activity.
        if(isThresholdReached()){
            activity.startActivity(Intent(activity, FreeGiftViaSmsActivity::class.java))
        } else {
            showWelcomeDialog(activity)
        }
    }

    /**
     * oldPrice is a literal display string in dollars, set per constant; it is not localized
     * through resources.
     */
    enum class GiftType(
        val product: InAppBillingManager.Product,
        @DrawableRes val imageResId: Int,
        @StringRes val titleResId: Int,
        @StringRes val subTitleResId: Int,
        val oldPrice: String
    ){
        FullScreenTheme(
            product = InAppBillingManager.Product.GIFT_FULL_SCREEN_THEME,
            imageResId = R.drawable.themes_pro_icon,
            titleResId = R.string.fragment_free_gift_chooser__themes_title,
            subTitleResId = R.string.fragment_free_gift_chooser__themes_subtitle,
            oldPrice = "$9.99"
        ),

        MergeDuplicates(
            product = InAppBillingManager.Product.GIFT_MERGE_DUPLICATES,
            imageResId = R.drawable.merge_duplicate_contacts,
            titleResId = R.string.fragment_free_gift_chooser__contacts_merge_title,
            subTitleResId = R.string.fragment_free_gift_chooser__contacts_merge_subtitle,
            oldPrice = "$7.99"
            ),

        AutomaticBackup(
            product = InAppBillingManager.Product.GIFT_AUTOMATIC_BACKUP,
            imageResId = R.drawable.contact_backup,
            titleResId = R.string.fragment_free_gift_chooser__automatic_contacts_backup_title,
            subTitleResId = R.string.fragment_free_gift_chooser__automatic_contacts_backup_subtitle,
            oldPrice = "$4.99"
            ),

        NoAds(
            product = InAppBillingManager.Product.GIFT_NO_ADS,
            imageResId = R.drawable.no_ads,
            titleResId = R.string.fragment_free_gift_chooser__remove_ads_title,
            subTitleResId = R.string.fragment_free_gift_chooser__remove_ads_subtitle,
            oldPrice = "$9.99"
            )
    }
}
