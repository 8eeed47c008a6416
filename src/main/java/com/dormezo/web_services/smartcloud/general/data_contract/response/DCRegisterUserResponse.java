package com.dormezo.web_services.smartcloud.general.data_contract.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

/** Reply of register_2: the access token of the registered user. */
public class DCRegisterUserResponse extends BaseDCResponse {
    /** The verification code sent does not match. */
    public static final int WRONG_VERIFICATION_CODE = 4103;
    /** Too many wrong codes for this number. */
    public static final int TOO_MANY_ATTEMPTS = 4104;

    private static final long serialVersionUID = 1L;

    @SerializedName("token")
    private String mToken;

    @SerializedName("user_id")
    private String mUserId;

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
