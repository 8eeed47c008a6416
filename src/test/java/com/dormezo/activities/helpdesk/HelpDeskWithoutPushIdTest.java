package com.dormezo.activities.helpdesk;

import app.prefs.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpDeskWithoutPushIdTest {

    /** Before any push id has come, the e-mail still sets the help desk's identity and the ticket is filed. */
    @Test
    public void ticketIsFiledBeforeAnyPushId() throws Exception {
        AppPreferences.INSTANCE.setGcmRegId(null);
        HelpDeskActivityTest.askEmailAndFileTicket();
    }
}
