/*
 * Bit flags to be combined with OR. NONE defaults to 0 and FLAG_BOTH is 0x03.
 */
package app.analytics2;

public class RecordFlags {
    public static int NONE;
    public static int FLAG_FIRST = 0x01;
    public static int FLAG_SECOND = 0x02;

    public static int FLAG_BOTH = FLAG_FIRST | FLAG_SECOND;
}
