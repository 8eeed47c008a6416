/*
 * Checks the caller ID "activated" dialog's path into the demo call screen: building MainActivity
 * on the history screen shows the dialog, and its learn-more button starts CallerIdDemoActivity.
 * Robolectric only records that start, so the test builds the demo activity itself from the
 * recorded intent and then presses its Got it button.
 */
package com.dormezo.activities.caller_id_demo;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.syncmeapp.R;
import host.SignedInPhone;
import host.TestSteps;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallerIdDemoTest {
    /**
     * Robolectric's application for this test, used as the context when building MainActivity's
     * intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();

    /** The "caller ID activated" dialog's demo button opens the demo call screen, whose Got it closes it. */
    @Test
    public void activatedDialogOpensCallerIdDemo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.HISTORY)).setup().get();
        // The dialog is shown after setup rather than during it, so the test waits on the
        // condition; until's result goes to assertTrue, so a timeout fails the test here.
        assertTrue("activated dialog", until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View learnMore = TestSteps.shown(dialog.getWindow().getDecorView(), R.id.fragment_callerid_activated__learnMoreButton);
        // Checks that layout gave the button real bounds, so it is laid out and not just present
        // in the view tree.
        assertTrue(learnMore.getWidth() > 0 && learnMore.getHeight() > 0);
        learnMore.performClick();

        // The click only records the intent under Robolectric; getNextStartedActivity takes it off
        // the queue, and nothing runs the demo until it is built below.
        Intent demo = shadowOf(main).getNextStartedActivity();
        assertEquals(CallerIdDemoActivity.class.getName(), demo.getComponent().getClassName());
        ShadowChoreographer.setPaused(true); // the demo's ringing animation is endless
        CallerIdDemoActivity a = Robolectric.buildActivity(CallerIdDemoActivity.class, demo).setup().get();
        assertTrue("the sample caller shows", TestSteps.texts(a).contains("555-555-555"));
        View gotIt = TestSteps.shown(a.getWindow().getDecorView(), R.id.okButton);
        assertTrue(gotIt.getWidth() > 0 && gotIt.getHeight() > 0);
        gotIt.performClick();
        // Got it ends the screen by finishing the activity, which isFinishing reports right after
        // the click.
        assertTrue(a.isFinishing());
    }
}
