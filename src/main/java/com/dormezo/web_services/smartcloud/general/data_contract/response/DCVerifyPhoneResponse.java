package com.dormezo.web_services.smartcloud.general.data_contract.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

public class DCVerifyPhoneResponse extends BaseDCResponse {
    /**
     * Constant for an invalid phone number error
     */
    public static final int INVALID_PHONE_NUMBER = 4102;

    /**
     * Constant for sending SMS failed error
     */
    public static final int SMS_SENDING_FAILED = 5679;

    /**
     * Constant for a failed voice call error
     */
    public static final int VOICE_CALL_FAILED = 5682;

    private static final long serialVersionUID = -2086384069087616913L;
    @SerializedName("timeout")
    private long mTimeoutMilli;

    /**
     * Returns 0 when the reply has no "timeout" key, since the field then keeps its default.
     */
    public long getTimeoutMilli() {
        return mTimeoutMilli;
    }
}
