/*
 * Adds no fields: callers read only the error code and description inherited from BaseDCResponse.
 */
package com.dormezo.web_services.caller_id.data_contract.response;

import com.dormezo.web_services.responses.BaseDCResponse;

public class DCSuggestNameResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;
}
