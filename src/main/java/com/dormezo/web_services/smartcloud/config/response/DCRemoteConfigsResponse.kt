/*
 * Holds the parsed config reply, with the per-feature settings nested under the "data" key.
 */
package com.dormezo.web_services.smartcloud.config.response

import com.google.gson.annotations.SerializedName
import com.dormezo.web_services.responses.BaseDCResponse

class DCRemoteConfigsResponse : BaseDCResponse() {
    /**
     * Reading this property before it is assigned throws an UninitializedPropertyAccessException.
     */
    @SerializedName("data") lateinit var data: DCData

    data class DCData(
            @SerializedName("call_reject")                  val callRejectValue: Boolean,
            @SerializedName("during_call_gravity_position") val duringCallGravityPosition: Int

            //add more features here...
    )
}
