package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Implements the Quoted-Printable codec.
 */

public class QuotedPrintableCodec {

	/**
	 * Byte values that encode writes literally. Every other byte becomes =XX. '=' (61) is left out
	 * so it always marks an escape.
	 */
	private final static BitSet SAFE_CHARS = new BitSet(256);

	static {
		// Printable ASCII characters 33 to 60 are written as they are.
		for(int i=33; i<=60; ++i) {
			SAFE_CHARS.set(i);
		}

		// Printable ASCII characters 62 to 126 are written as they are ('=' is left out).
		for(int i=62; i<=126; ++i) {
			SAFE_CHARS.set(i);
		}

		// Horizontal tab and space are written as they are too.
		SAFE_CHARS.set(9);
		SAFE_CHARS.set(32);
	}

	/**
	 * Charset used to turn text into bytes before encoding and decoded bytes back into text. An
	 * unknown name only shows up when encode or decode runs.
	 */
	private final String charset;

	public QuotedPrintableCodec(final String charset) {
		this.charset = charset;
	}

	/**
	 * Returns 0-15 for one hex digit in either case. Any other byte throws.
	 */
	private static int parseHexDigit(final byte radix) throws DecoderException {
		final int digit = Character.digit((char) radix, 16);
		if (digit != -1) {
			return digit;
		}
		throw new DecoderException(
		  "Invalid URL encoding: not a valid digit (radix 16): " + radix);
	}

	private static void writeEncodedByte(final int radix, final ByteArrayOutputStream output) {
		int b = radix;
		// Splits the byte into two nibbles, e.g. 233 (0xE9) gives 'e' and '9'. forDigit yields
		// lower case, hence the upper-casing below, which gives =E9.
		char firstHalf = Character.forDigit((b >> 4) & 0x0f, 16);
		char secondHalf = Character.forDigit(b & 0x0f, 16);

		firstHalf = Character.toUpperCase(firstHalf);
		secondHalf = Character.toUpperCase(secondHalf);

		output.write('=');
		output.write(firstHalf);
		output.write(secondHalf);
	}

	/**
	 * Decodes a String containing characters in the Quoted-Printable alphabet.
	 *
	 * @param rValue
	 *            A String containing characters in the
	 *            Quoted-Printable alphabet.
	 * @return
	 *            A String representing the decoded form of the rValue.
	 * @throws DecoderException if the rValue is in an invalid format.
	 */
	public String decode(final String rValue) throws DecoderException {
		byte[] bytes;
		try {
			// Non-ASCII characters do not survive this step, because getBytes replaces them with
			// '?'.
			bytes = rValue.getBytes("US-ASCII");

		} catch (final UnsupportedEncodingException e) {
			throw new DecoderException(e);
		}

		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		for(int i=0; i<bytes.length; i++) {

			final byte b = bytes[i];
			if(b == '=') {
				try {
					// An '=' needs two hex digits after it. If the input ends first, the index
					// overflow is reported as a DecoderException.
					final int u = parseHexDigit(bytes[++i]);
					final int l = parseHexDigit(bytes[++i]);

					// High nibble times 16 plus the low one, e.g. "=3D" gives 3*16+13 = 61.
					buffer.write((char)((u << 4) + l));
				} catch(final ArrayIndexOutOfBoundsException e) {
					throw new DecoderException("Invalid quoted-printable encoding", e);
				}
			} else {
				buffer.write(b);
			}

		}

		try {
			// Collected bytes are read back in the codec's charset, so in UTF-8 the pair =C3=A9
			// joins into one character.
			return new String(buffer.toByteArray(), charset);

		} catch (final UnsupportedEncodingException e) {
			throw new DecoderException(e);
		}
	}

	/**
	 * Encodes a String in the Quoted-Printable alphabet.
	 *
	 * @param rValue The String to encode.
	 * @return A String representing the encoded form of the
	 * inputted String.
	 * @throws EncoderException if the rValue cannot be encoded in the
	 * specified charset.
	 */
	public String encode(final String rValue) throws EncoderException {

		byte[] bytes;
		try {
			bytes = rValue.getBytes(charset);

		} catch (final UnsupportedEncodingException e) {
			throw new EncoderException(e);
		}

		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (final int b : bytes) {

			// Java bytes are signed, so -128..-1 is mapped to 128..255 for the BitSet lookup and
			// hex output, e.g. -23 becomes 233.
			final int i = b < 0 ? b + 256 : b;

			if (SAFE_CHARS.get(i)) {
				buffer.write(i);
			} else {
				writeEncodedByte(i, buffer);
			}
		}
		try {
			// The output holds only ASCII bytes, so reading it as US-ASCII loses nothing.
			return new String(buffer.toByteArray(), "US-ASCII");

		} catch (final UnsupportedEncodingException e) {
			throw new EncoderException(e);
		}
	}


}
