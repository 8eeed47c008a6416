/*
 * No fields of its own; the outcome is the inherited error code, checked with isSuccess.
 */
package com.dormezo.web_services.smartcloud.general.data_contract.response;

import com.dormezo.web_services.responses.BaseDCResponse;

public class DCRemoveAccountResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;
}
