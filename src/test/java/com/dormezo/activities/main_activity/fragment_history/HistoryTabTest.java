package com.dormezo.activities.main_activity.fragment_history;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import androidx.lifecycle.ViewModelProvider;
import app.prefs.AppPreferences;
import backend.standin.Seed;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.activities.main_activity.fragment_history.activity_dialer.DialerActivity;
import com.dormezo.activities.main_activity.fragment_history.activity_dialer.DialerActivityViewModel;
import com.dormezo.caller_id.db.entities.ContactIdEntity;
import com.dormezo.syncmeapp.R;
import android.widget.EditText;
import host.SignedInPhone;
import host.standin.PhoneHostStandIn;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    @Before
    public void setUp() throws Exception {
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
        // Only this number is known to the backend; the other logged number has no name anywhere.
        Seed.name(env.backend, "+12025550111", "Backend Name");
    }

    @Test
    public void tabListsTheCallLogAndNamesAnUnknownCaller() throws Exception {
        long now = System.currentTimeMillis();
        // The missed call is logged 60 000 ms before now and the incoming one 120 000 ms before,
        // so the missed call is the more recent.
        PhoneHostStandIn.logCall(app, "+12025550111", CallLog.Calls.MISSED_TYPE, now - 60_000, 0);
        PhoneHostStandIn.logCall(app, "+12025550122", CallLog.Calls.INCOMING_TYPE, now - 120_000, 30);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.HISTORY)).setup().get();
        HistoryFragmentViewModel model = new ViewModelProvider(activity).get(HistoryFragmentViewModel.class);
        // Success can arrive before the name does, so the wait also requires the backend name on
        // the first entry. The test expects that entry to be the seeded number.
        until(() -> model.getLiveData().getValue() instanceof HistoryFragmentViewModel.RecentsResult.Success
                && "Backend Name".equals(calls(model).get(0).name));
        List<ContactIdEntity> calls = calls(model);
        assertEquals(2, calls.size());
        assertEquals("Backend Name", calls.get(0).name);
        HistoryFragmentViewModel.RecentsResult.Success result = (HistoryFragmentViewModel.RecentsResult.Success) model.getLiveData().getValue();
        // Only one of the two calls is missed, so the MISSED_CALLS page must hold exactly one
        // Contact item; other list item kinds are not counted.
        assertEquals(1, result.getHistoryFragmentPageToListItemsMap().get(HistoryFragment.HistoryFragmentPage.MISSED_CALLS).stream()
                .filter(i -> i instanceof HistoryFragmentViewModel.ListItem.Contact).count());
    }

    /**
     * The cast is unchecked, so this may only be called once the state is a Success.
     */
    private static List<ContactIdEntity> calls(HistoryFragmentViewModel model) {
        return ((HistoryFragmentViewModel.RecentsResult.Success) model.getLiveData().getValue()).getAllContactsIdsEntities();
    }

    @Test
    public void dialerPreviewsTheCallerOfTypedDigits() throws Exception {
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
        ((EditText) dialer.findViewById(R.id.phoneNumberEditText)).setText("+12025550111");
        DialerActivityViewModel model = new ViewModelProvider(dialer).get(DialerActivityViewModel.class);
        // FoundOnServer is the state that carries the backend's search result for the typed
        // number.
        until(() -> model.getLiveData().getValue() instanceof DialerActivityViewModel.State.FoundOnServer);
        DialerActivityViewModel.State.FoundOnServer found = (DialerActivityViewModel.State.FoundOnServer) model.getLiveData().getValue();
        assertEquals("Backend Name", found.getSearchResult().contact.getFullName());
    }
}
