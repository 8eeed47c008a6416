/*
 * Tests that a new help desk ticket first starts an activity asking for an e-mail, and that
 * confirming it stores the e-mail and files one Zendesk request. The request carries the phone
 * number. The steps live in a static package-visible method that HelpDeskWithoutPushIdTest reuses
 * with the push id cleared.
 */
package com.dormezo.activities.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.prefs.AppPreferences;
import host.TestSteps;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;

@RunWith(RobolectricTestRunner.class)
public class HelpDeskActivityTest {

    /** Creating a ticket first asks for an e-mail; confirming it files the ticket, with the device details, at the help desk. */
    @Test
    public void newTicketAsksEmailThenIsFiled() throws Exception {
        // A push id is present here; the shared steps are also run with it set to null.
        AppPreferences.INSTANCE.setGcmRegId("push-id-1");
        askEmailAndFileTicket();
    }

    static void askEmailAndFileTicket() throws Exception {
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setPhoneNumber("+14155550123");
        // The count is taken before the steps, so the filed-ticket check is relative to any
        // requests already recorded.
        int before = Zendesk.INSTANCE.getRequests().size();
        HelpDeskActivity help = Robolectric.buildActivity(HelpDeskActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(help);
        // RoboMenu does not inflate itself, so the options menu is built by hand and its first
        // item clicked.
        help.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();

        Intent ask = shadowOf(help).getNextStartedActivity();
        // The started activity's class is loaded by name from the intent, so the test does not
        // depend on which class hosts the e-mail dialog.
        Activity dialogActivity = Robolectric.buildActivity(Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
        // Waits for an AlertDialog whose positive button is visible before typing into it.
        assertTrue(TestSteps.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) TestSteps.shown(dialog.getWindow().getDecorView(), com.dormezo.syncmeapp.R.id.dialog_helpdesk_email_registraion__emailEditText)).setText("ann@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.settle();

        assertEquals("ann@example.com", AppPreferences.INSTANCE.getUserEmail());
        List<Zendesk.Request> requests = Zendesk.INSTANCE.getRequests();
        assertEquals(before + 1, requests.size());
        Zendesk.Request ticket = requests.get(requests.size() - 1);
        assertEquals("new_ticket", ticket.screen);
        assertTrue(String.valueOf(((CustomField) ticket.customFields.get(0)).getValue()).contains("+14155550123"));
        assertTrue(dialogActivity.isFinishing());
    }
}
