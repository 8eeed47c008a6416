/*
 * Base for Gson-parsed responses; success means error_code is zero or absent.
 */
package app.api

import com.google.gson.annotations.SerializedName

open class ApiResponse {
    @SerializedName("error_code")
    private var errorCode = 0

    val isSuccess get() = errorCode == 0
}
