/*
 * Wraps one non-null String for Jackson's SerializableString contract. The text is copied into
 * caller buffers on demand. Equality and hashing depend on the text alone, and only instances of
 * exactly the same class can be equal.
 */
package app.json;

import com.fasterxml.jackson.core.SerializableString;

import java.io.Serializable;

public class SerializedString implements SerializableString, Serializable
{
    private static final SharedBufferPool sharedPool = SharedBufferPool.getInstance();

    protected final String value;

    /*
    /**********************************************************************
    /* Construction
    /**********************************************************************
     */

    /**
     * @param value String value that this object represents
     */
    public SerializedString(String value) {
        if (value == null) { // sanity check
            throw new IllegalStateException("Null String illegal for SerializedString");
        }
        this.value = value;
    }

    /**
     * Copies all of value into chars at offset and returns its length, so an empty value returns
     * 0. If the text would not fit, it returns -1 and writes nothing.
     */
    @Override
    public int a(char[] chars, int offset) {
        String str = value;
        int len = str.length();
        if ((offset + len) > chars.length) return -1;
        str.getChars(0, len, chars, offset);
        return len;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain SerializedString holding the same text.
        if (o == null || o.getClass() != getClass()) return false;
        SerializedString other = (SerializedString) o;
        return value.equals(other.value);
    }

    @Override
    public final String getValue() { return value; }

    @Override
    public final int hashCode() { return value.hashCode(); }

    @Override
    public final String toString() { return value; }
}
