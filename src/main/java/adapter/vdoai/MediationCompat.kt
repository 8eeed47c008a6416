package adapter.vdoai

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback

// The served play-services-ads 19.0.1 takes failures as messages where newer versions take an
// AdError, and has no CUSTOM_EVENT_SERVER_PARAMETER_FIELD yet.

/** The server parameter key that carries a custom event's ad unit. */
const val CUSTOM_EVENT_SERVER_PARAMETER_FIELD = "parameter"

internal fun MediationAdLoadCallback<*, *>.onFailure(adError: AdError) = onFailure(adError.message)

internal fun MediationRewardedAdCallback.onAdFailedToShow(adError: AdError) = onAdFailedToShow(adError.message)
