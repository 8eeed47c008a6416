package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.CallScreeningService;
import android.telephony.TelephonyManager;
import host.standin.CallLogProviderStandIn;
import host.standin.ContactsProviderStandIn;
import host.standin.PhoneHostStandIn;
import host.standin.SmsProviderStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CallDetailsBuilder;

/** The phone as the app's host: its contacts, call-log and SMS providers (stubs/host/standin), calls and SMS. */
public final class HostStandIns {
    /** Registers the providers; Robolectric drops them after each test. */
    public static void register() {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProviderStandIn.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(SmsProviderStandIn.class, "sms");
    }

    /** The phone enters state (TelephonyManager.CALL_STATE_*): TelephonyManager listeners, then PHONE_STATE. */
    public static void callState(int state, String number) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        PhoneHostStandIn.phoneState(app, state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
                : state == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call from number rings, is answered or not, ends and is logged as incoming or missed. */
    public static void incomingCall(String number, boolean answered, long durationSeconds) {
        long start = System.currentTimeMillis();
        callState(TelephonyManager.CALL_STATE_RINGING, number);
        if (answered) callState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        PhoneHostStandIn.logCall(RuntimeEnvironment.getApplication(), number,
                answered ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE, start, answered ? durationSeconds : 0);
        callState(TelephonyManager.CALL_STATE_IDLE, number);
    }

    /** The user dials number: NEW_OUTGOING_CALL, off-hook, then the outgoing call-log row and idle. */
    public static void outgoingCall(String number, long durationSeconds) {
        long start = System.currentTimeMillis();
        PhoneHostStandIn.dial(RuntimeEnvironment.getApplication(), number);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        PhoneHostStandIn.logCall(RuntimeEnvironment.getApplication(), number, CallLog.Calls.OUTGOING_TYPE, start, durationSeconds);
        callState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    /** Gives the app the call-screening role. */
    public static void holdScreeningRole() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
    }

    /**
     * Offers a call (Call.Details.DIRECTION_*) to the app's screening service as the role holder would get it;
     * its answer: ((ShadowCallScreeningService) Shadow.extract(service)).getLastRespondToCallInput().
     */
    public static <T extends CallScreeningService> T screenCall(Class<T> service, String number, int direction) {
        T s = Robolectric.setupService(service);
        s.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(number == null ? null : Uri.fromParts("tel", number, null))
                .setCallDirection(direction).build());
        return s;
    }

    /** An SMS arrives from a number: the inbox row, then SMS_RECEIVED. */
    public static Uri deliverSms(String from, String text) {
        Uri row = PhoneHostStandIn.deliverSms(RuntimeEnvironment.getApplication(), from, text, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }
}
