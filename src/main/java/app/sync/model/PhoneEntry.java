/*
 * Holds a phone number with an integer type, serialized under TYPE and NUMBER. Its equality
 * matches numbers by their last seven digits and ignores the type, so differently formatted forms
 * of one number collide in sets and maps.
 */
package app.sync.model;

import app.util.StringUtils2;

import com.google.gson.annotations.SerializedName;

public class PhoneEntry {

    @SerializedName("TYPE")
    private final int type;

    @SerializedName("NUMBER")
    private final String number;


    public PhoneEntry(final int type, final String number) {
        this.type = type;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Two entries are equal when the last 7 digits of their numbers match.
     */
    @Override
    public boolean equals(final Object obj) {

        if(this == obj) {
            return true;
        }

        if(!(obj instanceof PhoneEntry)) {
            return false;
        }

        final PhoneEntry phone = (PhoneEntry) obj;

        // An empty number on either side is never equal to anything, not even another empty entry;
        // only the same instance is.
        if(StringUtils2.isEmpty(phone.getNumber()) || StringUtils2.isEmpty(this.number)) {
            return false;
        }

        final String phone1_n = phone.getNumber().replaceAll("[^0-9]", "").trim();
        final String phone2_n = this.number.replaceAll("[^0-9]", "").trim();

        // Fewer than 7 digits on either side never compares equal to another entry.
        if(phone1_n.length()<7 || phone2_n.length()<7) {
            return false;
        }

        return phone1_n.substring(phone1_n.length()-7).equals(phone2_n.substring(phone2_n.length()-7));
    }

    /**
     * Hashes the same last seven digits that equals compares, so equal entries share a hash, while
     * shorter numbers hash whole. For example, "+1 (555) 123-4567" strips to "15551234567" and
     * hashes "1234567".
     */
    @Override
    public int hashCode() {
        if(number == null) {
            return 0;
        }
        final String phone_n = number.replaceAll("[^0-9]", "").trim();
        if(phone_n.length()>7) {
            return phone_n.substring(phone_n.length()-7).hashCode();
        } else {
            return phone_n.hashCode();
        }
    }
}
