package com.dormezo.web_services.third_party.geoip.response;

import com.google.gson.annotations.SerializedName;

/** Location of the device's public IP as the geoip service gives it. */
public class DCGeoIpResponse {
    @SerializedName("city")
    private String mCity;

    @SerializedName("country")
    private Country mCountry;

    public String getCity() {
        return mCity;
    }

    public Country getCountry() {
        return mCountry;
    }

    public static class Country {
        @SerializedName("name")
        public String name;
        @SerializedName("code")
        public String code;
    }
}
