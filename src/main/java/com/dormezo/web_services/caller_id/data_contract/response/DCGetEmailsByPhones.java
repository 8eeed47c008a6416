/*
 * Gson reads the "data" array into PhoneEmails entries, each pairing a phone string with its email
 * strings.
 */
package com.dormezo.web_services.caller_id.data_contract.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.util.List;

/** Emails known for the phones asked about. */
public class DCGetEmailsByPhones extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<PhoneEmails> mData;

    public List<PhoneEmails> getData() {
        return mData;
    }

    /**
     * Public fields filled straight from the JSON; either is null when its key is missing.
     */
    public static class PhoneEmails {
        @SerializedName("phone")
        public String phone;
        @SerializedName("emails")
        public List<String> emails;
    }
}
