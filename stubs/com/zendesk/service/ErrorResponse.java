// Stand-in for the Zendesk SDK's ErrorResponse (Zendesk is not served here).
package com.zendesk.service;

public class ErrorResponse {
    private final String reason;

    public ErrorResponse(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
