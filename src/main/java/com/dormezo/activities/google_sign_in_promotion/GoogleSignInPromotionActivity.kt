/*
 * Applies the layout style, records that the Google sign-in promotion was shown and tracks that
 * event, then finishes within the same onCreateWithAllPermissionsGiven call. onActivityResult
 * counts a REQUEST_CODE_GOOGLE_SIGN_IN result as a successful login only if SocialNetworkManagers
 * now lists a GOOGLE_PLUS network. In that case it tracks the success event and returns RESULT_OK.
 */
package com.dormezo.activities.google_sign_in_promotion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.annotation.UiThread
import app.ui.binding.GoogleSignInPromotionBinding
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import app.prefs.AppPreferences
import app.sync.manager.SocialNetworkManagers
import app.listing.util.applyActivityStyle

class GoogleSignInPromotionActivity : TrackableBaseActionBarActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { GoogleSignInPromotionBinding.inflate(
        layoutInflater
    ) }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is ignored, and success depends only on a Google network being registered. If
        // none is, this method sets no result and does not finish.
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN &&
            SocialNetworkManagers.getSocialNetworksByType().containsKey(SocialNetworkType.GOOGLE_PLUS)) {
            AnalyticsService.trackPromoEvent(AnalyticsService.PromoEvent.GOOGLE_SIGN_IN_PROMOTION_ACTIVITY__SUCCEEDED_TO_LOGIN)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        applyActivityStyle(this, binding)

        // The null check means the preference write and the SHOWN event happen once per fresh
        // launch and not again after the activity is recreated.
        if (savedInstanceState == null) {
            AppPreferences.setHasShownGoogleSignInPromotion(true)
            AnalyticsService.trackPromoEvent(AnalyticsService.PromoEvent.GOOGLE_SIGN_IN_PROMOTION_ACTIVITY__SHOWN)
        }

        finish()
    }

    companion object {
        private const val REQUEST_CODE_GOOGLE_SIGN_IN = 1
    }
}
