// Stands in for the phone's telephony side: the broadcasts it sends when a call rings, is answered, ends or is
// dialled and when an SMS arrives, and the call-log and inbox rows it writes (through the stand-in providers).
package host.standin;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class PhoneHostStandIn {
    /** The GSM 7-bit default alphabet (3GPP TS 23.038), by septet value. */
    private static final String GSM = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ\u001bÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
            + "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";

    private PhoneHostStandIn() {
    }

    /**
     * The PHONE_STATE broadcast for state (TelephonyManager.EXTRA_STATE_*): only apps holding READ_PHONE_STATE get
     * it, and the number only with READ_CALL_LOG.
     */
    public static void phoneState(Context context, String state, String number) {
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) return;
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null && granted(context, Manifest.permission.READ_CALL_LOG)) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        context.sendBroadcast(intent);
    }

    /** The ordered NEW_OUTGOING_CALL broadcast for a dialled number, to apps holding PROCESS_OUTGOING_CALLS. */
    public static void dial(Context context, String number) {
        if (!granted(context, Manifest.permission.PROCESS_OUTGOING_CALLS)) return;
        context.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null);
    }

    /**
     * The call-log row the phone writes when a call ends; type is a CallLog.Calls *_TYPE. Name, number type and
     * normalized number are cached from the contact the number matches, if any.
     */
    public static Uri logCall(Context context, String number, int type, long date, long durationSeconds) {
        ContentValues v = new ContentValues();
        boolean known = number != null && !number.isEmpty();
        v.put(Calls.NUMBER, known ? number : "");
        v.put(Calls.NUMBER_PRESENTATION, known ? Calls.PRESENTATION_ALLOWED : Calls.PRESENTATION_RESTRICTED);
        v.put(Calls.TYPE, type);
        v.put(Calls.DATE, date);
        v.put(Calls.DURATION, durationSeconds);
        v.put(Calls.NEW, 1);
        v.put(Calls.IS_READ, type == Calls.MISSED_TYPE ? 0 : 1);
        v.put(Calls.COUNTRY_ISO, Locale.getDefault().getCountry());
        if (known) {
            try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] {PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL, PhoneLookup.NORMALIZED_NUMBER}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    v.put(Calls.CACHED_NAME, c.getString(0));
                    v.put(Calls.CACHED_NUMBER_TYPE, c.getInt(1));
                    v.put(Calls.CACHED_NUMBER_LABEL, c.getString(2));
                    v.put(Calls.CACHED_NORMALIZED_NUMBER, c.getString(3));
                }
            }
        }
        return context.getContentResolver().insert(Calls.CONTENT_URI, v);
    }

    /**
     * An SMS arriving from a number: the inbox row, then SMS_RECEIVED with its 3GPP PDUs (one per part) to apps
     * holding RECEIVE_SMS. Returns the inbox row.
     */
    public static Uri deliverSms(Context context, String from, String text, long date) {
        ContentValues v = new ContentValues();
        v.put(Telephony.Sms.ADDRESS, from);
        v.put(Telephony.Sms.BODY, text);
        v.put(Telephony.Sms.DATE, date);
        v.put(Telephony.Sms.DATE_SENT, date / 1000 * 1000);
        Uri row = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, v);
        if (granted(context, Manifest.permission.RECEIVE_SMS)) {
            context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                    .putExtra("pdus", pdus(from, text, date)).putExtra("format", "3gpp"));
        }
        return row;
    }

    /** SMS-DELIVER PDUs (3GPP TS 23.040) without an SMSC address: GSM 7-bit when the text allows, else UCS-2. */
    public static byte[][] pdus(String from, String text, long date) {
        boolean gsm = true;
        for (char ch : text.toCharArray()) gsm &= ch != '\u001b' && GSM.indexOf(ch) >= 0;
        int per = gsm ? 160 : 70, parts = Math.max(1, (text.length() + per - 1) / per);
        byte[][] pdus = new byte[parts][];
        for (int p = 0; p < parts; p++) {
            pdus[p] = pdu(from, text.substring(p * per, Math.min(text.length(), (p + 1) * per)), gsm, date);
        }
        return pdus;
    }

    private static byte[] pdu(String from, String text, boolean gsm, long date) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String digits = from.replaceAll("[^0-9]", "");
        b.write(0x00); // no SMSC address
        b.write(0x04); // SMS-DELIVER, no more messages to send
        b.write(digits.length());
        b.write(from.startsWith("+") ? 0x91 : 0x81); // international or unknown numbering
        semiOctets(b, digits);
        b.write(0x00); // protocol identifier
        b.write(gsm ? 0x00 : 0x08); // data coding scheme
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        t.setTimeInMillis(date);
        semiOctets(b, String.format(Locale.US, "%02d%02d%02d%02d%02d%02d00", t.get(Calendar.YEAR) % 100, t.get(Calendar.MONTH) + 1,
                t.get(Calendar.DAY_OF_MONTH), t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), t.get(Calendar.SECOND)));
        if (gsm) {
            b.write(text.length()); // user data length in septets
            int acc = 0, bits = 0;
            for (char ch : text.toCharArray()) {
                acc |= GSM.indexOf(ch) << bits;
                bits += 7;
                for (; bits >= 8; bits -= 8, acc >>>= 8) b.write(acc & 0xff);
            }
            if (bits > 0) b.write(acc & 0xff);
        } else {
            byte[] ucs2 = text.getBytes(StandardCharsets.UTF_16BE);
            b.write(ucs2.length);
            b.write(ucs2, 0, ucs2.length);
        }
        return b.toByteArray();
    }

    /** Decimal digits as swapped semi-octets, padded with F. */
    private static void semiOctets(ByteArrayOutputStream b, String digits) {
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0f;
            b.write(high << 4 | (digits.charAt(i) - '0'));
        }
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
