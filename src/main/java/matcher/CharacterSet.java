/*
 * Tests whether every character of a string lies in a set of ASCII codes, with a flag that decides
 * membership for all characters from 128 upward. The Builder sets and clears bits and the flag,
 * then build wraps them in a CharacterSet. invert and the Builder's copy constructor clone the
 * bits.
 */
package matcher;

import java.util.BitSet;

/**
 * An immutable-ish set of the 128 ASCII characters. When inverted, it also matches every
 * non-ASCII character.
 */
public class CharacterSet {
    /**
     * Bit i is set when the ASCII code i is a member. Only indices 0 to 127 are read.
     */
    private final BitSet bits;
    /**
     * Decides every character at or above 128: true admits them all, false rejects them all.
     */
    private final boolean inverted;

    public CharacterSet(BitSet bits, boolean inverted) {
        this.bits = bits;
        this.inverted = inverted;
    }

    /**
     * An empty string returns true. For a set built with addRange('a', 'z'), "abc" matches, while
     * "aB" and "é" do not.
     */
    public boolean matches(String s) {
        for (int i = 0; i < s.length(); ++i) {
            char b = s.charAt(i);
            if (b >= 128) {
                if (!inverted) {
                    return false;
                }
            } else if (!bits.get(b)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Flips only codes 0 to 127 and toggles the non-ASCII flag. Inverting twice restores the same
     * membership, and the clone leaves this set unchanged.
     */
    public CharacterSet invert() {
        BitSet newBits = (BitSet) bits.clone();
        newBits.flip(0, 128);
        return new CharacterSet(newBits, !inverted);
    }

    /**
     * Lists member codes in ascending order. The inverted flag is not shown. For bits {1, tab,
     * 'a'} with hiding off, the output is "[ (1) \t a ]".
     */
    public String describe(boolean hideIncludedControlCharacters) {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (int i = 0; i < 128; ++i) {
            if (bits.get(i)) {
                String name = null;
                char c = (char) i;
                switch (c) {
                    case '\t':
                        name = "\\t";
                        break;
                    case '\r':
                        name = "\\r";
                        break;
                    case '\n':
                        name = "\\n";
                        break;
                    case ' ':
                        name = "<space>";
                        break;
                    default:
                        // Codes 0 to 31 and 127, other than the three escaped above, are shown as
                        // their number in parentheses.
                        if (i < 32 || i == 127) {
                            if (!hideIncludedControlCharacters) {
                                name = "(" + i + ")";
                            } else {
                                // Skips the appended space as well, so a hidden control character
                                // leaves no trace in the output.
                                continue;
                            }
                        }
                }
                builder.append(' ');
                if (name == null) builder.append(c);
                else builder.append(name);
            }
        }
        builder.append(" ]");
        return builder.toString();
    }

    @Override
    public String toString() {
        return describe(false);
    }

    /**
     * Collects bits and the non-ASCII flag in a mutable builder. build hands over this builder's
     * own BitSet without copying, so later builder calls also change sets it has already built.
     */
    public static class Builder {
        private final BitSet bits;
        private boolean inverted;

        public Builder() {
            bits = new BitSet(128);
            inverted = false;
        }

        private void setChars(String chars, boolean value) {
            for (int i = 0; i < chars.length(); ++i) {
                char c = chars.charAt(i);
                // A char of 128 or more sets a bit that matches and describe never read.
                bits.set(c, value);
            }
        }

        public Builder addChar(char c) {
            bits.set(c);
            return this;
        }

        public Builder addRange(int start, int end) {
            // The end is inclusive: addRange(32, 126) sets codes 32 through 126.
            bits.set(start, end + 1);
            return this;
        }

        public Builder addChars(String chars) {
            setChars(chars, true);
            return this;
        }

        /**
         * Sets every ASCII bit and also admits every non-ASCII character.
         */
        public Builder addAll() {
            bits.set(0, 128);
            inverted = true;
            return this;
        }

        /**
         * Only sets the non-ASCII flag to true. The ASCII bits are left untouched.
         */
        public Builder invertBuilder() {
            inverted = true;
            return this;
        }

        public Builder addPrintable() {
            // Covers the printable ASCII range, from space through '~'.
            return addRange(32, 126);
        }

        public CharacterSet build() {
            return new CharacterSet(bits, inverted);
        }

        public Builder removeChar(char c) {
            bits.set(c, false);
            return this;
        }

        public Builder removeChars(String chars) {
            setChars(chars, false);
            return this;
        }

        /**
         * Clones the bits, so editing this builder leaves the source set unchanged.
         */
        public Builder(CharacterSet characterSet) {
            this.bits = (BitSet) characterSet.bits.clone();
            this.inverted = characterSet.inverted;
        }
    }
}
