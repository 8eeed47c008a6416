package callbacks

import adapter.vdoai.common.AdErrorCode

/**
 * Subclasses must implement start, error, success and finish; only onUpdate has a default.
 */
abstract class ResultCallback {

    // Optional to override; does nothing by default.
    open fun onUpdate() {}
    abstract fun onStart()
    abstract fun onError(code: AdErrorCode)
    abstract fun onSuccess()
    abstract fun onFinish()
}
