package app.sync.model;

import com.google.gson.annotations.SerializedName;

/**
 * A region the user's contacts' numbers belong to, with how many numbers match it.
 */
public class ContactCountry {

    @SerializedName("COUNTRY")
    private final String country;

    @SerializedName("COUNT")
    private final int count;

    public ContactCountry(final String country, final int count) {
        this.country = country;
        this.count = count;
    }

    public String getCountry() {
        return country;
    }

    public int getCount() {
        return count;
    }
}
