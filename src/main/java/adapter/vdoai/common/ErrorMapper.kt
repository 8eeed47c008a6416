package adapter.vdoai.common

import ads.dto.VdoAdError
import com.google.android.gms.ads.AdError

/**
 * Turns vdo.ai failures into the AdError that AdMob mediation expects, and back.
 */
object ErrorMapper {
    private const val DOMAIN = "ai.vdo.mediation"

    fun toAdError(errorCode: AdErrorCode): AdError = AdError(errorCode.code, errorCode.message, DOMAIN)

    fun missingParameterError(): AdError = AdError(AdErrorCode.BAD_REQUEST.code, "Missing or empty ad unit parameter.", DOMAIN)

    fun missingServerParameterError(): AdError = AdError(AdErrorCode.BAD_REQUEST.code, "Missing server parameter.", DOMAIN)

    fun contextNotActivityError(): AdError = AdError(AdErrorCode.BAD_REQUEST.code, "The context is not an Activity.", DOMAIN)

    fun notReadyError(): AdError = AdError(AdErrorCode.INTERNAL_ERROR.code, "The ad is not ready to be shown.", DOMAIN)

    /** Google's load codes keep their meaning; anything else counts as internal. */
    fun mapError(adError: VdoAdError?): AdErrorCode = when (adError?.code) {
        AdErrorCode.BAD_REQUEST.code -> AdErrorCode.BAD_REQUEST
        AdErrorCode.NETWORK_ERROR.code -> AdErrorCode.NETWORK_ERROR
        AdErrorCode.NO_FILL.code -> AdErrorCode.NO_FILL
        else -> AdErrorCode.INTERNAL_ERROR
    }
}
