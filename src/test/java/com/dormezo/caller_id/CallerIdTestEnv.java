package com.dormezo.caller_id;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import com.dormezo.services.ICEDuringCallService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.prefs.AppPreferences;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;

/** The phone set up for caller ID: permissions, overlay, network; waits that leave the clock alone, and screen text. */
public final class CallerIdTestEnv {
    private CallerIdTestEnv() {
    }

    public static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        host.HostStandIns.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return app;
    }

    /** Idles the main looper until condition holds, at most 8 s; returns whether it held. */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 160; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The phone rings: the receiver starts ICEDuringCallService, built here as the system would, which then follows the call. */
    public static ICEDuringCallService ring(String number) {
        Application app = RuntimeEnvironment.getApplication();
        host.HostStandIns.callState(TelephonyManager.CALL_STATE_RINGING, number);
        if (!await(() -> shadowOf(app).peekNextStartedService() != null)) throw new AssertionError("no service started");
        Intent started = shadowOf(app).getNextStartedService();
        if (!ICEDuringCallService.class.getName().equals(started.getComponent().getClassName())) throw new AssertionError(started.toString());
        call = Robolectric.buildService(ICEDuringCallService.class, started).create().startCommand(0, 1);
        host.HostStandIns.callState(TelephonyManager.CALL_STATE_RINGING, number);
        return call.get();
    }

    private static ServiceController<ICEDuringCallService> call;

    /** In @After: the system destroys the call's service (it stops itself when the call ends). */
    public static void release() {
        if (call != null) call.destroy();
        call = null;
    }

    /** Runs work off the main thread, as the app's database calls must, and returns its result. */
    public static <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(work);
        new Thread(task).start();
        return task.get(20, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Every visible text under root, laid out first so pagers fill their pages. */
    public static String texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }
}
