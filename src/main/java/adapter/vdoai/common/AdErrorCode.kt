package adapter.vdoai.common

/**
 * Why a vdo.ai load failed, with the code reported to AdMob (Google's own codes for these cases).
 */
enum class AdErrorCode(val code: Int, val message: String) {
    INTERNAL_ERROR(0, "Internal error."),
    BAD_REQUEST(1, "Invalid request."),
    NETWORK_ERROR(2, "Network error."),
    NO_FILL(3, "No fill."),
}
