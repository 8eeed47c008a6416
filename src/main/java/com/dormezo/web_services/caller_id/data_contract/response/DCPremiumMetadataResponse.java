/*
 * Summarizes premium data under the same JSON keys as DCGetPremiumDataResponse, but with an int
 * for each list and a boolean for dob and gender in place of the entries themselves; absent keys
 * read as 0 or false.
 */
package com.dormezo.web_services.caller_id.data_contract.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

public class DCPremiumMetadataResponse extends BaseDCResponse {
    private static final long serialVersionUID = -3867151480623915374L;
    @SerializedName ("addresses")
    public int addresses;
    /**
     * dob and gender are booleans, matching the single objects in the full premium reply.
     */
    @SerializedName ("dob")
    public boolean dateOfBirth;
    @SerializedName ("educations")
    public int educations;
    @SerializedName ("emails")
    public int emails;
    @SerializedName ("gender")
    public boolean gender;
    @SerializedName ("jobs")
    public int jobs;
    @SerializedName ("languages")
    public int languages;
    @SerializedName ("names")
    public int names;
    @SerializedName ("origin_countries")
    public int originCountries;
    @SerializedName ("phones")
    public int phones;
    @SerializedName ("social_profiles")
    public int socialNetworks;
}
