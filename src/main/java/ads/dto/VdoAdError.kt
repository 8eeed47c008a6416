/*
 * Describes an ad error. Only the mediated network error code and failureType cannot be null.
 */
package ads.dto

import ads.util.ErrorSource

data class VdoAdError(val code: Int?, val domain: String?, val message: String?, val mediatedNetworkErrorCode: Int, val mediatedNetworkErrorMessage: String?, val failureType: ErrorSource)
