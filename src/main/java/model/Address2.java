/*
 * Holds one postal address as nullable strings that Gson reads and writes under the capitalized
 * keys in @SerializedName, and that Java serialization can store whole. Alias accessors read and
 * write the same backing field as their main pair, so setState followed by setRegion leaves only
 * the second value.
 */
package model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A postal address of a MeCard or server contact. "state" is another name for region, "zipCode"
 * for postal code.
 */
public class Address2 implements Serializable {
    /**
     * Kept fixed so stored serialized instances stay readable while the field layout is
     * compatible; changing it makes previously stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -1390625880247215513L;

    @SerializedName("Street")
    private String mStreet;
    @SerializedName("HouseNumber")
    private String mHouseNumber;
    @SerializedName("Apartment")
    private String mApartment;
    @SerializedName("City")
    private String mCity;
    @SerializedName("Region")
    private String mRegion;
    @SerializedName("PostalCode")
    private String mPostalCode;
    /**
     * Unlike the other fields, country is public and also reachable through getCountry and
     * setCountry; Gson still maps it under the Country key.
     */
    @SerializedName("Country")
    @Nullable
    public String country;
    @SerializedName("CountryCode")
    private String mCountryCode;
    @SerializedName("FormattedAddress")
    private String mFormattedAddress;

    @Nullable public String getStreet() { return mStreet; }
    public void setStreet(@Nullable String street) { mStreet = street; }

    @Nullable public String getHouseNumber() { return mHouseNumber; }
    public void setHouseNumber(@Nullable String houseNumber) { mHouseNumber = houseNumber; }

    @Nullable public String getApartment() { return mApartment; }
    public void setApartment(@Nullable String apartment) { mApartment = apartment; }

    @Nullable public String getCity() { return mCity; }
    public void setCity(@Nullable String city) { mCity = city; }

    @Nullable public String getRegion() { return mRegion; }
    public void setRegion(@Nullable String region) { mRegion = region; }

    @Nullable public String getState() { return mRegion; }
    public void setState(@Nullable String state) { mRegion = state; }

    @Nullable public String getPostalCode() { return mPostalCode; }
    public void setPostalCode(@Nullable String postalCode) { mPostalCode = postalCode; }

    @Nullable public String getZipCode() { return mPostalCode; }
    public void setZipCode(@Nullable String zipCode) { mPostalCode = zipCode; }

    @Nullable public String getCountry() { return country; }
    public void setCountry(@Nullable String country) { this.country = country; }

    @Nullable public String getCountryCode() { return mCountryCode; }
    public void setCountryCode(@Nullable String countryCode) { mCountryCode = countryCode; }

    @Nullable public String getFormattedAddress() { return mFormattedAddress; }
    public void setFormattedAddress(@Nullable String formattedAddress) { mFormattedAddress = formattedAddress; }

    @Override
    public String toString() {
        // Prints only street, city, region and country. House number, apartment, postal code,
        // country code and formatted address are left out, and null fields print as null.
        return "Address2{" + mStreet + ", " + mCity + ", " + mRegion + ", " + country + '}';
    }
}
