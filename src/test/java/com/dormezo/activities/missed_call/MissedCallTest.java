/*
 * Checks that the missed-call screen, opened with a contact fetched for a logged missed call,
 * lists the caller's networks from the backend. Backend network records, a phone-book entry and a
 * call-log row are set up first. The contact is then fetched through CallerIdTestEnv.bg and passed
 * to MissedCallActivity.createIntent. The test scrolls the networks list row by row to collect
 * each row's corner icon. It then checks the icons, the shown name, the phone sent to the
 * missed_caller_id endpoint, and that the screen stays open.
 */
package com.dormezo.activities.missed_call;

import static com.dormezo.caller_id.CallerIdTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.CallLog;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import app.contacts.util.PhoneNumbers;
import backend.standin.StandInData;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.caller_id.ICEContact;
import com.dormezo.caller_id.ICEContactFetcher;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import host.PhoneBook;
import host.SignedInPhone;
import host.TestSteps;
import host.standin.PhoneHostStandIn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import me.sync.callerid.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {
    /**
     * Stored and logged with a leading plus; the request check at the end expects it sent as
     * 12025550123, without the plus.
     */
    private static final String CALLER = "+12025550123";
    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSteps.grantAll();
    }

    @Test
    public void missedCallScreenShowsCallersNetworksFromBackend() throws Exception {
        // Two network records for CALLER; the final assertion expects their icons in adapter
        // order, Facebook logo then Twitter logo.
        StandInData.network(env.backend, CALLER, "1", "fb-ann", "Ann", "Lee", null);
        StandInData.network(env.backend, CALLER, "6", "tw-ann", "Ann", "Lee", null);
        PhoneBook.add("Ann Lee", CALLER);
        // the phone logged the missed call; the caller-ID code then opened the screen with the contact it fetched
        PhoneHostStandIn.logCall(app, CALLER, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        // the contact as the caller-ID code fetched it for the call, in the intent ICEManager built
        ICEContact contact = CallerIdTestEnv.bg(() -> ICEContactFetcher.INSTANCE.getLocalContact(PhoneNumbers.parsePhone(CALLER)));

        MissedCallActivity a = Robolectric.buildActivity(MissedCallActivity.class, MissedCallActivity.createIntent(app, contact)).setup().get();
        RecyclerView networks = a.findViewById(R.id.activity_missed_call__networksRecyclerView);
        // Waits until the adapter is set, the list is shown and at least one row is laid out, so
        // the loop below has an item count to read.
        assertTrue("networks shown", await(() -> networks.getAdapter() != null && TestSteps.shown(a.getWindow().getDecorView(), R.id.activity_missed_call__networksRecyclerView) != null && networks.getChildCount() > 0));

        List<Integer> icons = new ArrayList<>();
        // RecyclerView keeps view holders only for rows on screen, so each position is scrolled to
        // and laid out first; otherwise findViewHolderForAdapterPosition would return null for
        // off-screen rows.
        for (int i = 0; i < networks.getAdapter().getItemCount(); i++) {
            // the user scrolls the row to each network
            networks.scrollToPosition(i);
            TestSteps.layout(a.getWindow().getDecorView());
            ImageView corner = networks.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.activity_after_call__premium_fields_and_social_networks_item__cornerIconImageView);
            // Rows with no corner drawable are skipped; getCreatedFromResId gives the resource id
            // the drawable was loaded from, for comparison with the network logos.
            if (corner.getDrawable() != null) icons.add(shadowOf(corner.getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList(SocialNetworkType.FACEBOOK.socialNetworkResources.getNetworkLogoRounded(),
                SocialNetworkType.TWITTER.socialNetworkResources.getNetworkLogoRounded()), icons);
        assertTrue(CallerIdTestEnv.texts(a.getWindow().getDecorView()).contains("Ann Lee"));
        // The first request recorded for the missed_caller_id endpoint must carry CALLER's digits
        // without the plus.
        assertEquals("12025550123", StandInData.requests(env.backend, "api/caller_id/missed_caller_id").get(0).get("phone").getAsString());
        assertTrue(!a.isFinishing());
    }
}
