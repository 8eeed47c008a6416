/*
 * Drives the reset-app screen end to end under Robolectric. It registers a user with a
 * BackendStandIn, has SettingsActivity show ResetAppFragment, then clicks the delete button and
 * the confirm dialog's positive button. It then polls until the ActivityManager shadow reports the
 * app's user data cleared, and checks that the backend no longer has the number registered.
 */
package com.dormezo.activities.settings.fragment_reset_app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.DialogInterface;
import backend.standin.BackendStandIn;
import com.dormezo.activities.settings.SettingsActivity;
import host.TestUser;
import host.TestSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResetAppFragmentTest {

    /** Confirming the reset deletes the account on the backend, then wipes the app's data (the next start registers again). */
    @Test
    public void resetDeletesServerAccountAndClearsData() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        // The try/finally stops the backend even when an assertion fails, so no server outlives
        // the test.
        try {
            TestUser.register(backend, "+14155550123");
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            activity.showFragment(new ResetAppFragment(), true);
            // Settling lets the fragment transaction and layout finish, so the lookup finds the
            // button shown.
            TestSteps.settle();
            TestSteps.shown(activity.getWindow().getDecorView(), com.dormezo.syncmeapp.R.id.deleteAccountButton).performClick();
            // The confirm dialog is an AppCompat dialog, so it is fetched through ShadowDialog
            // rather than ShadowAlertDialog.
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
            boolean cleared = TestSteps.until(() -> shadowOf(am).isApplicationUserDataCleared());
            android.widget.TextView error = activity.findViewById(com.dormezo.syncmeapp.R.id.errorTextView);
            // The failure message is the screen's error text when the error view is visible,
            // otherwise "not cleared", so a failed reset reports the reason shown.
            assertTrue(error == null || !error.isShown() ? "not cleared" : String.valueOf(error.getText()), cleared);
            assertFalse(backend.isRegistered("+14155550123"));
        } finally {
            backend.stop();
        }
    }
}
