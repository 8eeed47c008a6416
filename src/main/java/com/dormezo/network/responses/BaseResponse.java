package com.dormezo.network.responses;

import com.dormezo.web_services.responses.BaseDCResponse;

/** Reply of the birthdays services; same error fields as every server reply. */
public class BaseResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;
}
