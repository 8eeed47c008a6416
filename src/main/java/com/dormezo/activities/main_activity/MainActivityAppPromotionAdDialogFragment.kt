/*
 * Builds a promotion dialog for another app, with a transparent window and the promoted app's name
 * inserted into the description text. The close button dismisses the dialog. The download button
 * logs a click, launches the intent from AppPromotionManager when one is returned, and then
 * dismisses. The not-interested button stores an opt-out flag and dismisses. The shown event and
 * the last-shown timestamp are recorded only on first creation. onResume checks the promotion
 * intent again and closes the dialog when none can be prepared.
 */
package com.dormezo.activities.main_activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.dormezo.ads.app_promotion.AppPromotionManager
import com.dormezo.syncmeapp.R
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.util.StatusBarUtils
import app.util.isFragmentGone
import com.dormezo.utils.analytics.AnalyticsService

@SuppressLint("UseRequireInsteadOfGet")
class MainActivityAppPromotionAdDialogFragment : DialogFragment() {

    companion object {
        val TAG: String = MainActivityAppPromotionAdDialogFragment::class.java.canonicalName!!
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // A dialog restored after recreation gets a non-null bundle, so the shown event is logged
        // once per real showing and not again on rotation.
        if (savedInstanceState == null)
            AnalyticsService.trackPromoEvent(AnalyticsService.PromoEvent.MAIN_ACTIVITY_APP_PROMOTION_AD_DIALOG_FRAGMENT_SHOWN)

        val activity = activity!!

        // The theme comes from the activity's alertDialogTheme attribute, so this plain Dialog
        // takes on the app's alert-dialog styling.
        val dialog = Dialog(activity, StatusBarUtils.resolveAttrResourceId(activity, androidx.appcompat.R.attr.alertDialogTheme))
        // With a transparent window background, only the inflated layout's own background is
        // drawn.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // This is inflated with a null parent because the dialog has no container yet, so the root
        // view's layout params from XML are not applied.
        val contentView = activity.layoutInflater.inflate(me.sync.callerid.R.layout.activity_main_app_promotion_dialog, null)
        val descTextView = contentView.findViewById<AppCompatTextView>(R.id.descTextView)
        descTextView.text = getString(me.sync.callerid.R.string.activity_main_app_promotion_dialog__desc, getString(me.sync.callerid.R.string.promotion_app_name))

        dialog.setContentView(contentView)

        contentView.findViewById<AppCompatImageView>(R.id.closeButton).setOnClickListener {
            if (!isFragmentGone())
                dismissAllowingStateLoss()
        }

        contentView.findViewById<MaterialButton>(R.id.downloadButton).setOnClickListener {
            AnalyticsService.trackPromoEvent(AnalyticsService.PromoEvent.CLICKED_ON_MAIN_ACTIVITY_APP_PROMOTION_DIALOG_DOWNLOAD_BUTTON)

            // A null intent means there is nothing to launch, but the dialog is still dismissed
            // below, so this button always closes it.
            val promotionIntent = AppPromotionManager.prepareIntentForAppBannerAd(activity, AppPromotionManager.PromotionType.BASIC)
            if (promotionIntent != null)
                startActivity(promotionIntent)

            dismissAllowingStateLoss()
        }

        contentView.findViewById<MaterialButton>(R.id.notInterestedButton).setOnClickListener {
            AppSettings.instance.setAppPromotionNotInterested(true)
            dismissAllowingStateLoss()
        }

        // This uses the same first-creation guard as the analytics event, so restoring the dialog
        // does not move the last-shown time forward.
        if (savedInstanceState == null) {
            AppPreferences.instance.setLastAppPromotionDialogShownTime(System.currentTimeMillis())
        }

        return dialog
    }

    override fun onResume() {
        super.onResume()

        val activity = activity!!

        // The check runs on every resume, including after the user comes back from another screen.
        // If no intent can be built now, the dialog closes with a plain dismiss, since state is
        // not saved while resumed.
        if (AppPromotionManager.prepareIntentForAppBannerAd(activity, AppPromotionManager.PromotionType.BASIC) == null)
            dismiss()
    }
}
