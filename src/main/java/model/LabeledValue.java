/*
 * Pairs a contact value of any type with a label and primary and super-primary flags, mapped by
 * Gson to Value, Label, IsPrimary and IsSuperPrimary and storable by Java serialization. Several
 * accessor names share one field each, so the last setter called wins. The nested
 * SourcedValueBuilder holds a key and value string pair the same way, and SocialNetworkEntry only
 * subclasses it.
 */
package model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A contact value with its type label (e.g. "home") and whether it is the primary one. "type" and
 * "typeName" are other names for the label, "main" for primary.
 */
public class LabeledValue<T> implements Serializable {
    private static final long serialVersionUID = 2093345129854730912L;

    @SerializedName("Value")
    private T mValue;
    @SerializedName("Label")
    private String mLabel;
    @SerializedName("IsPrimary")
    private boolean mIsPrimary;
    @SerializedName("IsSuperPrimary")
    private boolean mIsSuperPrimary;

    /**
     * Leaves value and label null and both flags false, for callers or Gson to fill in.
     */
    public LabeledValue() {
    }

    public LabeledValue(T value, boolean isPrimary, @Nullable String label) {
        this(value, isPrimary, label, false);
    }

    public LabeledValue(T value, boolean isPrimary, @Nullable String label, boolean isSuperPrimary) {
        mValue = value;
        mIsPrimary = isPrimary;
        mLabel = label;
        mIsSuperPrimary = isSuperPrimary;
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
    }

    @Nullable
    public String getLabel() {
        return mLabel;
    }

    public void setLabel(@Nullable String label) {
        mLabel = label;
    }

    @Nullable
    public String getType() {
        return mLabel;
    }

    public void setType(@Nullable String type) {
        mLabel = type;
    }

    /**
     * Third alias of the label with no matching setter, so only setLabel or setType change what it
     * returns.
     */
    @Nullable
    public String getTypeName() {
        return mLabel;
    }

    public boolean isPrimary() {
        return mIsPrimary;
    }

    public void setPrimary(boolean primary) {
        mIsPrimary = primary;
    }

    public boolean isMain() {
        return mIsPrimary;
    }

    public void setMain(boolean main) {
        mIsPrimary = main;
    }

    /**
     * No setter exists; only the four-argument constructor or Gson can set this flag.
     */
    public boolean isSuperPrimary() {
        return mIsSuperPrimary;
    }

    @Override
    public String toString() {
        // Omits the super-primary flag: label home, value 555 and primary true print as
        // LabeledValue{home: 555, primary}, and primary false drops the suffix.
        return "LabeledValue{" + mLabel + ": " + mValue + (mIsPrimary ? ", primary" : "") + '}';
    }

    /**
     * A social network account of a MeCard: the network type string (key, also source, type and
     * networkType) and the user's id on it (value, also uid).
     */
    public static class SourcedValueBuilder implements Serializable {
        private static final long serialVersionUID = -4183204312876542337L;

        @SerializedName("Key")
        private String mKey;
        @SerializedName("Value")
        private String mValue;

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            mValue = value;
        }

        public String getSource() {
            return mKey;
        }

        public void setSource(String source) {
            mKey = source;
        }

        /**
         * Key, source, type and network type all read mKey; getType has no setter, so setSource or
         * setNetworkType change it.
         */
        public String getType() {
            return mKey;
        }

        public String getNetworkType() {
            return mKey;
        }

        public void setNetworkType(String networkType) {
            mKey = networkType;
        }

        /**
         * getUid and getValue read the same field, so setUid and setValue overwrite each other.
         */
        public String getUid() {
            return mValue;
        }

        public void setUid(String uid) {
            mValue = uid;
        }
    }

    /** A SourcedValueBuilder built from a logged-in network. */
    public static class SocialNetworkEntry extends SourcedValueBuilder {
        /**
         * Declares its own serialVersionUID because Java serialization versions each class
         * separately; it adds no fields.
         */
        private static final long serialVersionUID = 6527036361938254170L;
    }
}
