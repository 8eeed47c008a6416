package com.dormezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.prefs.AppPreferences;
import androidx.fragment.app.DialogFragment;
import com.dormezo.activities.main_activity.CallerIdActivatedDialogFragment;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.registration.registration_activity.RegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher intent reaches Splash, which routes a new user to registration, a registered one to main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void host() {
        host.HostStandIns.register();
    }

    @Test
    public void launcherIntentReachesSplash() {
        assertEquals(SplashActivity.class.getName(), launcherIntent().getComponent().getClassName());
    }

    @Test
    public void newUserLandsOnRegistration() throws Exception {
        AppPreferences.INSTANCE.setRegistered(false); // the app's prefs outlive a test
        assertEquals(RegistrationActivity.class.getName(), nextFromSplash().getComponent().getClassName());
    }

    @Test
    public void registeredUserLandsOnMain() throws Exception {
        host.TestSteps.grantAll();
        AppPreferences.INSTANCE.setRegistered(true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true); // accepted with registration
        Intent next = nextFromSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the first main screen welcomes the user with the caller-ID dialog
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CallerIdActivatedDialogFragment.Companion.getTAG());
        assertTrue(dialog.getDialog().isShowing());
    }

    private static Intent launcherIntent() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
    }

    /** Starts Splash from the launcher intent and waits for the screen it opens (it decides off the main thread). */
    private static Intent nextFromSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("Splash opened no screen");
    }
}
