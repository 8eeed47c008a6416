/*
 * Runs registration from the launch intent: SplashActivity routes an unregistered user to
 * RegistrationActivity, which takes a phone number, has BackendStandIn send a code, and accepts
 * it. Setup calls HostStandIns.register, starts the backend and clears the registered flag before
 * each test; teardown stops the backend. Robolectric does not launch started activities, so each
 * one is built from the recorded intent. The local await idles the main looper and polls until its
 * supplier returns non-null, which is why boolean conditions are written as 'true : null'.
 */
package com.dormezo.activities.registration.registration_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;
import backend.standin.BackendStandIn;
import com.dormezo.activities.SplashActivity;
import app.prefs.RemoteConfigManager;
import com.dormezo.activities.in_app_billing.InAppBillingActivity;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.registration.choose_country_activity.ChooseCountryActivity;
import com.dormezo.syncmeapp.R;
import host.TestSteps;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration from the launcher against the backend stand-in: number, code from its outbox, main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private static final String PHONE = "2015550123";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        host.HostStandIns.register();
        backend = BackendStandIn.start();
        // Cleared so that SplashActivity sends the user to RegistrationActivity, which
        // openFromLauncher asserts.
        AppPreferences.INSTANCE.setRegistered(false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void newUserRegistersAndLandsOnMain() {
        // remote config's defaults (applied asynchronously) show the purchase screen after registration
        await(() -> RemoteConfigManager.INSTANCE.getBooleanValue("is_in_app_billing_activity_needed_to_be_shown_after_registration") ? true : null);
        RegistrationActivity activity = openFromLauncher();
        submitPhone(activity, PHONE);
        EditText pin = await(() -> (EditText) TestSteps.shown(activity.getWindow().getDecorView(), R.id.fragment_verification__editPin));
        // The code is read from what the backend recorded as sent to PHONE.
        String code = await(() -> backend.lastCodeSentTo(PHONE));
        // No button press follows: entering the code is all the test does before awaiting the next
        // started activity.
        pin.setText(code);
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(InAppBillingActivity.class.getName(), next.getComponent().getClassName());
        InAppBillingActivity billing = Robolectric.buildActivity(InAppBillingActivity.class, next).setup().get();
        // Finishing the billing screen is what starts MainActivity.
        billing.finish();
        assertEquals(MainActivity.class.getName(), shadowOf(billing).getNextStartedActivity().getComponent().getClassName());
        // Registration is checked on both sides, in the app's preference and in the backend.
        assertTrue(AppPreferences.INSTANCE.isRegistered());
        assertTrue(backend.isRegistered(PHONE));
    }

    @Test
    public void emptyPhoneAndWrongCodeAreRefused() {
        RegistrationActivity activity = openFromLauncher();
        submitPhone(activity, "");
        EditText phone = activity.findViewById(R.id.fragment_phone_insertion__phoneNumberEditText);
        // The empty number is refused locally, with an error on the field and no code sent.
        assertEquals(activity.getString(R.string.invalid_phone_number), String.valueOf(phone.getError()));
        assertTrue(backend.outbox.isEmpty());

        submitPhone(activity, PHONE);
        EditText pin = await(() -> (EditText) TestSteps.shown(activity.getWindow().getDecorView(), R.id.fragment_verification__editPin));
        String code = await(() -> backend.lastCodeSentTo(PHONE));
        // Picks a four-digit code different from the sent one: '1111' if the real code is '0000',
        // else '0000'.
        pin.setText(code.equals("0000") ? "1111" : "0000");
        // Waits until the field reports an error.
        await(() -> pin.getError());
        assertEquals(activity.getString(R.string.activity_registration_verification_failed_desc), pin.getError().toString());
        assertFalse(AppPreferences.INSTANCE.isRegistered());
        assertFalse(backend.isRegistered(PHONE));
    }

    @Test
    public void chosenCountryIsShownAndItsCodeRegistered() {
        RegistrationActivity activity = openFromLauncher();
        TestSteps.shown(activity.getWindow().getDecorView(), R.id.fragment_phone_insertion__countryTextViewOverlay).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseCountryActivity.class.getName(), open.getComponent().getClassName());
        ChooseCountryActivity chooser = Robolectric.buildActivity(ChooseCountryActivity.class, open).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        // The full country list has more than 200 rows; this uses the same true-or-null form as
        // above.
        await(() -> list.getAdapter().getItemCount() > 200 ? true : null);
        // each row shows its placeholder flag from the assets
        await(() -> ((BitmapDrawable) ((ImageView) TestSteps.shown(chooser.getWindow().getDecorView(), R.id.countryImage)).getDrawable()).getBitmap());

        MenuItem search = ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuItem_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("germ", false);
        // Typing 'germ' filters the list down to a single row.
        await(() -> list.getAdapter().getItemCount() == 1 ? true : null);
        TextView row = (TextView) TestSteps.shown(list, R.id.countryText);
        assertEquals("Germany (+49)", row.getText().toString());
        ((View) row.getParent()).performClick();
        // The click on the row's parent view, not on the text, is what finishes the chooser.
        assertTrue(chooser.isFinishing());

        // The chooser's result is passed back by hand, then the looper is idled so the country
        // field updates.
        shadowOf(activity).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView country = activity.findViewById(R.id.fragment_phone_insertion__countryTextView);
        assertEquals("Germany (+49)", country.getText().toString());
        submitPhone(activity, "15123456789");
        await(() -> backend.lastCodeSentTo("15123456789"));
        // The number sent is the chosen country's 49 prefixed to the national number: '49' +
        // '15123456789'.
        assertEquals("4915123456789", backend.outbox.get(backend.outbox.size() - 1).phone);
    }

    /**
     * Builds SplashActivity from the package's launch intent, then builds the registration screen
     * from the intent Splash starts.
     */
    private static RegistrationActivity openFromLauncher() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
    }

    private static void submitPhone(RegistrationActivity activity, String number) {
        EditText phone = (EditText) TestSteps.shown(activity.getWindow().getDecorView(), R.id.fragment_phone_insertion__phoneNumberEditText);
        phone.setText(number);
        TestSteps.shown(activity.getWindow().getDecorView(), R.id.fragment_phone_insertion__continueButton).performClick();
        // Idles so the click's result, an error or the next fragment, is in place before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the value is there (background threads run for real), at most 10 s. */
    private static <T> T await(Supplier<T> value) {
        // Runs up to 1000 rounds with a 10 ms sleep, about 10 s in all; an interrupt or running
        // out of rounds fails the test.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
