/*
 * Base for classes that report an ad error code.
 */
package callbacks

import adapter.vdoai.common.AdErrorCode

abstract class ErrorReporter {

    abstract fun reportError(errorCode: AdErrorCode)

}
