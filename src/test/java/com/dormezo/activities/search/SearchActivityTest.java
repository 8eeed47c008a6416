/*
 * Checks SearchActivity against a name seeded for +12025550111: an empty query is refused with a
 * toast, and the national number finds the seeded name. The test reads the activity's
 * SearchViewModel state, since ViewModelProvider with the activity as owner returns the same
 * instance the activity uses. It then opens the found contact's details from the started intent
 * and checks the name and the locked view.
 */
package com.dormezo.activities.search;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import androidx.lifecycle.ViewModelProvider;
import backend.standin.Seed;
import com.dormezo.syncmeapp.R;
import host.SignedInPhone;
import host.TestSteps;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    @Before
    public void setUp() throws Exception {
        Seed.name(env.backend, "+12025550111", "Backend Name");
    }

    @Test
    public void emptyQueryIsRefusedAndANumberFindsTheBackendsName() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchViewModel model = new ViewModelProvider(activity).get(SearchViewModel.class);
        // The search button is used only after the countries have loaded.
        until(() -> model.getLiveData().getValue() instanceof SearchViewModel.SearchState.CountriesLoaded);
        TestSteps.shown(activity.getWindow().getDecorView(), R.id.searchFab).performClick();
        // The empty query is judged at once, with no wait.
        assertTrue(model.getLiveData().getValue() instanceof SearchViewModel.SearchState.InvalidQuery);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.phoneNumberEditText)).setText("2025550111");
        // The number was entered without +1, yet it must match the seeded +12025550111.
        TestSteps.shown(activity.getWindow().getDecorView(), R.id.searchFab).performClick();
        until(() -> model.getLiveData().getValue() instanceof SearchViewModel.SearchState.ContactFound);
        assertEquals("Backend Name", ((SearchViewModel.SearchState.ContactFound) model.getLiveData().getValue()).getSearchResult().searchEntity.name);

        // the result opens the server contact's details, which show what the backend holds
        TestSteps.shown(activity.getWindow().getDecorView(), R.id.foundOnServerView).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The target class is read from the intent and built by reflection, so the test holds
        // whichever details activity the result starts.
        Activity shown = Robolectric.buildActivity(Class.forName(details.getComponent().getClassName()).asSubclass(Activity.class), details).setup().get();
        until(() -> TestSteps.texts(shown).contains("Backend Name"));
        // Repeats the check with the shown texts as the message, so a failure prints what was
        // there.
        assertTrue(TestSteps.texts(shown).toString(), TestSteps.texts(shown).contains("Backend Name"));
        // an unpaid user gets the locked view instead of the full data
        assertTrue(TestSteps.shown(shown.getWindow().getDecorView(), R.id.com_dormezo_activity_search_contact_details_content__locked_view) != null);
    }
}
