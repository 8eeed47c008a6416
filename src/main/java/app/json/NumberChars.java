/*
 * Writes int and long values as decimal ASCII digits into a caller's char array and returns the
 * offset just past the last char written. It also has small helpers for finiteness tests and float
 * or double text. Digits are produced three at a time from a precomputed table of packed digit
 * triplets. Leading groups go through a writer that drops leading zeros, and later groups go
 * through fixed-width writers that keep inner zeros. writeLong hands any value that fits in an
 * int, except the minimum int, to writeInt and splits larger magnitudes into nine-digit chunks.
 * The caller must supply enough room in the buffer.
 */
package app.json;

import com.fasterxml.jackson.core.io.schubfach.DoubleToDecimal;
import com.fasterxml.jackson.core.io.schubfach.FloatToDecimal;

public final class  NumberChars
{
  /**
   * One billion: the smallest ten-digit int.
   */
  private static int _intMaxAsChars = 1000000000;

  /**
   * One million: the smallest seven-digit int.
   */
  private static int _intTriplets = 1000000;

  /**
   * Divisor that splits a long into 9-digit chunks.
   */
  private static long _longMaxAs9Chars = 1000000000L;

  /**
   * minimum long that can be represented as int:
   * -2 147 483 648
   */
  private static long _longIntMin = -2147483648L;

  /**
   * maximum long that can be represented as int:
   * 2 147 483 647
   */
  private static long _longIntMax = 2147483647L;

  /**
   * Negating the minimum int or long overflows back to itself, so these two values are copied from
   * precomputed text instead of going through the digit writers.
   */
  static final String minIntString = String.valueOf(Integer.MIN_VALUE);
  static final String minLongString = String.valueOf(Long.MIN_VALUE);

  /*
  /**********************************************************************
  /* Character triplet lookup
  /**********************************************************************
   */

  /**
   * Lookup table used for 3-digit decimal sequences.
   */
  private static final int[] _digitTriplets;
  static {
    // Entry n holds the three ASCII digits of n, zero-padded to width three and packed with
    // hundreds in bits 16-23, tens in 8-15 and units in 0-7; for n = 47 that is '0', '4', '7'.
    int[] triplets = new int[1000];
    int index = 0;
    for (int h = 0; h < 10; h++) {
      for (int t = 0; t < 10; t++) {
        for (int u = 0; u < 10; u++) {
          triplets[index++] = (h + '0') << 16 | (t + '0') << 8 | (u + '0');
        }
      }
    }
    _digitTriplets = triplets;
  }

  // And then strings for small (char-sized) ints
  private static final String[] _smallPositiveNumbers =
    new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
  private static final String[] _smallNegativeNumbers =
    new String[] {"-1", "-2", "-3", "-4", "-5", "-6", "-7", "-8", "-9", "-10"};

  /**
   * Writes exactly three chars and keeps leading zeros, so it suits only groups that follow a
   * higher group; value must be 0-999.
   */
  private static int _writeTriplet(int value, char[] b, int ptr)
  {
    int digits = _digitTriplets[value];
    char digitChar = (char) (digits >> 16);
    b[ptr++] = digitChar;
    digitChar = (char) ((digits >> 8) & 0x7F);
    b[ptr++] = digitChar;
    digitChar = (char) (digits & 0x7F);
    b[ptr++] = digitChar;
    return ptr;
  }

  /**
   * Writes value (0-999) without leading zeros: 7 gives one char, 42 gives '4','2' and 305 gives
   * three; the tests against 9 and 99 decide how many packed digits to emit.
   */
  private static int _writeInt_1to3(int value, char[] b, int ptr)
  {
    int digits = _digitTriplets[value];
    char digitChar;

    if (value > 9) {
      if (value > 99) {
        digitChar = (char) (digits >> 16);
        b[ptr++] = digitChar;
      }
      digitChar = (char) ((digits >> 8) & 0x7F);
      b[ptr++] = digitChar;
    }
    digitChar = (char) (digits & 0x7F);
    b[ptr++] = digitChar;
    return ptr;
  }

  /**
   * Writes value (0-999,999,999) as exactly nine zero-padded chars. For 123456789: high3 = 123456,
   * digLow = 789, digMid = 123, digHigh = 456, so 123, 456 and 789 are written in that order; 5
   * comes out as 000000005.
   */
  private static int _writeNineInts(int value, char[] b, int ptr)
  {
    int high3 = value / 1000;
    int digLow = value - high3 * 1000;
    int digMid = high3 / 1000;
    int digHigh = high3 - digMid * 1000;

    int triplet = _digitTriplets[digMid];
    b[ptr++] = (char) (triplet >> 16);
    b[ptr++] = (char) ((triplet >> 8) & 0x7F);
    b[ptr++] = (char) (triplet & 0x7F);

    triplet = _digitTriplets[digHigh];
    b[ptr++] = (char) (triplet >> 16);
    b[ptr++] = (char) ((triplet >> 8) & 0x7F);
    b[ptr++] = (char) (triplet & 0x7F);

    triplet = _digitTriplets[digLow];
    b[ptr++] = (char) (triplet >> 16);
    b[ptr++] = (char) ((triplet >> 8) & 0x7F);
    b[ptr++] = (char) (triplet & 0x7F);
    return ptr;
  }

  private static int _writeMinIntAs(char[] buffer, int offset) {
    String s = minIntString;
    int len = s.length();
    s.getChars(0, len, buffer, offset);
    return offset + len;
  }

  private static int _writeMinLongAs(char[] buffer, int offset) {
    String s = minLongString;
    int len = s.length();
    s.getChars(0, len, buffer, offset);
    return offset + len;
  }

  /**
   * Writes a non-negative value below one billion with no leading zeros: the top group goes
   * through _writeInt_1to3 and any lower groups are full triplets, so 1,002,003 becomes 1, 002,
   * 003.
   */
  private static int _write6(int value, char[] b, int start)
  {
    if(value < _intTriplets) {//case: value < 1e6
      if(value < 1000) {
        return _writeInt_1to3(value,b, start);
      } else {
        int high3 = value / 1000;
        int low3 = value - 1000 * high3;
        return _writeTriplet(low3, b, _writeInt_1to3(high3, b, start));
      }
    } else {//case: value >= 1e6
      int high3 = value / 1000;
      int digHigh = high3 / 1000;
      return _writeTriplet(value-1000*high3, b, _writeTriplet(high3-1000*digHigh, b, _writeInt_1to3(digHigh, b, start)));
    }
  }


  /**
   * True for NaN and for both infinities.
   */
  public static boolean isNotFiniteDouble(double value) {
    return !Double.isFinite(value);
  }

  public static boolean isNotFiniteFloat(float value) {
    return !Float.isFinite(value);
  }

  /**
   * Returns the offset just past the written text. A negative value gets a '-' and is then
   * negated, which is why the minimum int, whose negation overflows, is handled first.
   */
  public static int writeInt (int value, char[] buffer, int offset) {
    //-----negative case & start indexs
    boolean neg = (value < 0);
    if(neg) {
      if(value == Integer.MIN_VALUE) {
        return _writeMinIntAs(buffer, offset);
      }
      buffer[offset++] = '-';
      value = -value;
    }

    //----- case: value small enough abort case
    if(value < _intTriplets) {
      if(value < 1000) {
        if(value < 10) {
          //-- case: value is single digit; 0-9
          buffer[offset++] = (char)(value+'0');
          return offset;
        }
        //-- case: value is 2-3 digits
        return _writeInt_1to3(value, buffer, offset);
      } else {
        //-- case: value is 4-6 digits
        int high3 = value / 1000;
        int low3 = value - 1000 * high3;
        return _writeTriplet(low3, buffer, _writeInt_1to3(high3, buffer, offset));
      }
    }

    //-- case: value is large enough

    if(value >= _intMaxAsChars) {//case: value >= 1e9
      // Ints top out at 2,147,483,647, so a ten-digit value starts with 1 or 2. Each subtraction
      // of one billion counts one unit of that digit and leaves nine digits for _writeNineInts;
      // 2,000,000,005 writes '2' then 000000005.
      value -= _intMaxAsChars;
      if(value >= _intMaxAsChars) {
        value -= _intMaxAsChars;
        //-- case: value is: 2,000,000,000 <= value <= 2,999,999,999
        buffer[offset++] = '2';
        return _writeNineInts(value, buffer, offset);
      }
      //-- case: value is: 1,000,000,000 <= value <= 1,999,999,999
      buffer[offset++] = '1';
      return _writeNineInts(value, buffer, offset);
    } else {
      //-- case: value is: 1e6 <= value <= 999,999,999
      int high3 = value / 1000;
      // Seven to nine digits: the top one to three digits are unpadded, and the two lower groups
      // are full triplets.
      int digHigh = high3 / 1000;
      return _writeTriplet(value-1000*high3, buffer, _writeTriplet(high3-1000*digHigh, buffer, _writeInt_1to3(digHigh, buffer, offset)));
    }
  }

  /**
   * Returns the offset past the written text. Values that fit an int, except the minimum int
   * itself, go to writeInt; the minimum long is copied from text because its negation overflows.
   */
  public static int writeLong (long value, char[] buffer, int offset) {
    //-----negative case & start indexs
    boolean neg = (value < 0);
    if(neg) {
      // -2,147,483,648 is not caught here: it is negated to 2,147,483,648, split into leading9 = 2
      // and remainder 147,483,648, and written as '-', '2', then 147483648.
      if(value > _longIntMin) {
        return writeInt((int) value, buffer, offset);
      } else if (value == Long.MIN_VALUE) {
        return _writeMinLongAs(buffer, offset);
      }
      buffer[offset++] = '-';
      value = -value;
    } else if(value <= _longIntMax) {
      return writeInt((int) value, buffer, offset);
    }

    //-- case: value is a long and larger than a 32b int
    long leading9 = value / _longMaxAs9Chars;
    value -= (leading9 * _longMaxAs9Chars);


    // Long.MAX_VALUE is about 9.22e18, so when leading9 reaches one billion its top part digHigh9
    // is a single digit, written unpadded before nine padded digits.
    if(leading9 >= _longMaxAs9Chars) {
      //-- case: value >= 1e18
      long digHigh9 = leading9 / _longMaxAs9Chars;
      leading9 = (leading9 - digHigh9 * _longMaxAs9Chars);
      offset = _writeNineInts((int) leading9, buffer, _writeInt_1to3((int) digHigh9, buffer, offset));
    } else {
      //-- case: value < 1e18
      offset = _write6((int) leading9, buffer, offset);
    }
    //-- trailing nine digits
    return _writeNineInts((int)value, buffer, offset);
  }

  /**
   * usePlain selects Jackson's Schubfach DoubleToDecimal; otherwise the JDK's Double.toString is
   * used.
   */
  public static String doubleToString(double value, boolean usePlain) {
    return usePlain ? DoubleToDecimal.toString(value) : Double.toString(value);
  }

  public static String floatToString(float value, boolean usePlain) {
    return usePlain ? FloatToDecimal.toString(value) : Float.toString(value);
  }


}
