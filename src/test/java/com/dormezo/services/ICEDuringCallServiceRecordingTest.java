package com.dormezo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.TelephonyManager;
import app.model.CallRecord;
import app.prefs.AppPreferences;
import app.prefs.AppSettings;
import callrecording.CallRecordingRepository;
import com.dormezo.general.enums.NotificationType;
import com.dormezo.in_app_billing.InAppBillingManager;
import host.HostStandIns;
import host.TestSteps;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import me.sync.phone_call_recording_floating_view.RecordingFloatingView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ICEDuringCallServiceRecordingTest {
    private static final String NUMBER = "+14155550199";
    /**
     * Set by answerCall and null until then, which is why tearDown checks it before destroying.
     */
    private ServiceController<ICEDuringCallService> service;

    @Before
    public void setUp() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setRegistered(true);
        AppSettings.INSTANCE.setPhoneCallRecordingEnabled(true);
        automatic(false);
        InAppBillingManager.INSTANCE.removeAllPurchases();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        InAppBillingManager.INSTANCE.removeAllPurchases();
    }

    /** Recording started from the bubble during a call is saved when the call ends: a file, a row, the notification, the list that plays it. */
    @Test
    public void recordingFromBubbleIsSavedNotifiedAndListed() throws Exception {
        answerCall();
        // Starts recording through the bubble's listener, as a tap on the bubble would.
        bubble().getListener().onStartRecording();
        // Lets the recording get under way before the call ends.
        TestSteps.settle();
        HostStandIns.callState(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is posted asynchronously after the call ends, so this polls for it.
        assertTrue(TestSteps.until(() -> shadowOf(nm).getNotification(NotificationType.CALL_RECORDED.id) != null));

        List<CallRecord> rows = CallRecordingRepository.INSTANCE.getCallRecordStream().observeRecords(10).blockingFirst();
        // Exactly one row is expected, for the one recording.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getPhoneNumber().endsWith("5550199"));
        // The file must hold more than 32 bytes, so an empty or almost empty recording fails.
        assertTrue(new File(rows.get(0).getFilePath()).length() > 32);

        Notification n = shadowOf(nm).getNotification(NotificationType.CALL_RECORDED.id);
        // The activity class comes from the notification's content intent, so the test opens the
        // screen the notification actually points at.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        Activity list = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        assertTrue(TestSteps.until(() -> showsNumber(list.getWindow().getDecorView())));
        // tapping the row plays its file (decoding is the device's: Robolectric's muxer writes no container, so the player reports a source error)
        host.TestSteps.shown(list.getWindow().getDecorView(), com.dormezo.syncmeapp.R.id.contentView).performClick();
        // The list activity keeps its player in a private field, which is read by reflection.
        Field pf = list.getClass().getDeclaredField("player");
        pf.setAccessible(true);
        com.google.android.exoplayer2.Player player = (com.google.android.exoplayer2.Player) pf.get(list);
        // The player's current item must be the row's own file, and playWhenReady shows the tap
        // asked for playback.
        assertEquals(rows.get(0).getFilePath(), player.getCurrentMediaItem().localConfiguration.uri.getPath());
        assertTrue(player.getPlayWhenReady());
        assertNotNull(host.TestSteps.shown(list.getWindow().getDecorView(), com.dormezo.syncmeapp.R.id.playbackSeekBar));
    }

    /** Automatic recording starts only for a full-premium user. */
    @Test
    public void automaticRecordingOnlyForPremium() throws Exception {
        automatic(true);
        answerCall();
        TestSteps.settle();
        // Without premium the bubble must stay IDLE even with the automatic switch on.
        assertEquals(RecordingFloatingView.ViewState.IDLE, bubble().getViewState());
        // Destroying the first service means the next answerCall builds a fresh one.
        service.destroy();

        // Saves a VALID purchase of the annual subscription product, which this test counts as
        // full premium.
        InAppBillingManager.PurchasesLocalHandler.INSTANCE.save(RuntimeEnvironment.getApplication(), Collections.singletonList(
                new InAppBillingManager.PurchaseInfo("subscription_annual_10_dollars", "o1", null, null, System.currentTimeMillis(), 0,
                        InAppBillingManager.PurchaseInfo.Status.VALID, 0)));
        // Ends the first call before the second one starts.
        HostStandIns.callState(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        answerCall();
        // Recording starts asynchronously, so this polls for the RECORDING state.
        assertTrue(TestSteps.until(() -> bubble().getViewState() == RecordingFloatingView.ViewState.RECORDING));
    }

    /** The settings screen's switch. */
    private static void automatic(boolean on) {
        // commit writes synchronously, so the value is already stored when the service reads it.
        app.prefs.SharedPrefsProvider.INSTANCE.getSharedPrefs(RuntimeEnvironment.getApplication(), false).edit()
                .putBoolean("pref__enable_automatic_phone_call_recording", on).commit();
    }

    private void answerCall() {
        // Builds the service with the number as EXTRA_PHONE_NUMBER and calls onStartCommand with
        // flags 0 and start id 1.
        service = Robolectric.buildService(ICEDuringCallService.class, new Intent().putExtra("EXTRA_PHONE_NUMBER", NUMBER)).create().startCommand(0, 1);
        // Ringing followed by off-hook makes this an answered incoming call.
        HostStandIns.callState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        HostStandIns.callState(TelephonyManager.CALL_STATE_OFFHOOK, NUMBER);
    }

    private RecordingFloatingView bubble() {
        try {
            // floatingUi is private to the service; any reflective failure becomes an
            // AssertionError.
            Field f = ICEDuringCallService.class.getDeclaredField("floatingUi");
            f.setAccessible(true);
            return (RecordingFloatingView) f.get(service.get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A visible row shows the caller's number. */
    private static boolean showsNumber(android.view.View v) {
        if (v.getVisibility() != android.view.View.VISIBLE) return false;
        // Non-digits are stripped so spaces, dashes or brackets in the shown number don't matter,
        // and only the trailing seven digits are compared, so the country-code formatting can
        // differ.
        if (v instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) v).getText()).replaceAll("\\D", "").endsWith("5550199")) return true;
        // Searches depth-first; an invisible view returns false before its children are visited.
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (showsNumber(((android.view.ViewGroup) v).getChildAt(i))) return true;
        return false;
    }
}
