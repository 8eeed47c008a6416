package com.dormezo.activities.main_activity.fragment_contacts;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.lifecycle.ViewModelProvider;
import app.prefs.AppPreferences;
import com.dormezo.activities.contact_details.ContactDetailsActivity;
import com.dormezo.activities.contacts_search.ContactsSearchActivity;
import com.dormezo.activities.contacts_search.ContactsSearchViewModel;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.syncmeapp.R;
import app.contacts.ContactCache;
import host.HostStandIns;
import host.PhoneBook;
import host.TestSteps;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setRegistered(true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
        AppPreferences.INSTANCE.setCountryName("US");
        // These two contacts are what every test here relies on. tabListsTheAddressBook counts
        // exactly these two, and the other tests tap or search for Bob.
        PhoneBook.add("Alice Arbel", "+12025550131");
        PhoneBook.add("Bob Brenner", "+12025550132");
        // the cache is static across tests: watch this test's address book, as a fresh process would
        ContactCache.INSTANCE.registerObserver();
    }


    /** Opens the Contacts tab; before any sync it offers to sync, and the user chooses to skip. */
    private MainActivity openTab() throws Exception {
        // setup() takes the activity through create, start and resume, so the tab's fragment and
        // view model exist when the waits begin.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.ALL_CONTACTS)).setup().get();
        // Asking the activity's ViewModelProvider for this class again returns this same instance.
        // tabListsTheAddressBook uses that to read the result openTab waited for.
        ContactsFragmentViewModel model = new ViewModelProvider(activity).get(ContactsFragmentViewModel.class);
        // NotSyncedYet is a singleton object, so it is compared by identity. The result of until
        // is not checked here; the step after it relies on the wait having succeeded.
        until(() -> model.getLiveData().getValue() == ContactsFragmentViewModel.ContactsResult.NotSyncedYet.INSTANCE);
        activity.findViewById(R.id.fragment_contacts_sync__notNowButton).performClick();
        // Success carries data and is not a singleton, so it is matched with instanceof.
        until(() -> model.getLiveData().getValue() instanceof ContactsFragmentViewModel.ContactsResult.Success);
        return activity;
    }

    @Test
    public void tabListsTheAddressBook() throws Exception {
        MainActivity activity = openTab();
        ContactsFragmentViewModel model = new ViewModelProvider(activity).get(ContactsFragmentViewModel.class);
        ContactsFragmentViewModel.ContactsResult.Success result = (ContactsFragmentViewModel.ContactsResult.Success) model.getLiveData().getValue();
        // The item list can hold other item types besides contacts, so only CONTACT items are
        // counted. The expected two is one per phone-book entry added in setUp.
        assertEquals(2, result.getItems().stream().filter(i -> i.getItemType() == ContactsFragmentViewModel.ItemType.CONTACT).count());
    }

    /** Tapping a contact in the list opens its details: the device-contact page with its name and number. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy BitmapFactory throws on a contact without a photo
    public void openingAContactShowsItsDetails() throws Exception {
        MainActivity activity = openTab();
        // The tab's ContactsFragment is found among the activity's fragments by type. requireView
        // throws if the fragment has no view yet.
        ViewGroup list = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ContactsFragment)
                .findFirst().get().requireView().findViewById(R.id.recyclerView);
        // A layout pass binds the RecyclerView's rows, so rowWith has rendered rows to search.
        TestSteps.layout(activity.getWindow().getDecorView());
        TestSteps.rowWith(list, "Bob Brenner").performClick();
        // Robolectric does not launch the activity on click. The started intent is taken from the
        // shadow and the details activity is then built from it by hand.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, opened).setup().get();
        // The number may be shown formatted, so every non-digit is stripped and only the ending is
        // matched. "+1 202-555-0132" and "(202) 555-0132" both pass.
        until(() -> TestSteps.texts(details).stream().anyMatch(t -> t.replaceAll("\\D", "").endsWith("2025550132")));
        List<String> shown = TestSteps.texts(details);
        assertTrue(shown.toString(), shown.contains("Bob Brenner"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.replaceAll("\\D", "").endsWith("2025550132")));
        // The details content has to be the ContactDetailsFragment from app.contactdetails2,
        // placed in fragmentContainer.
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof app.contactdetails2.ContactDetailsFragment);
    }

    @Test
    public void searchFindsAContactByPartOfItsNameAndNothingForAnEmptyQuery() throws Exception {
        // Built with no intent; the screen searches the same phone book that setUp filled.
        ContactsSearchActivity activity = Robolectric.buildActivity(ContactsSearchActivity.class).setup().get();
        ContactsSearchViewModel model = new ViewModelProvider(activity).get(ContactsSearchViewModel.class);
        EditText query = activity.findViewById(R.id.searchEditText);
        // The lower-case part "bren" is expected to match only "Bob Brenner", so the search must
        // match part of a name without regard to case.
        query.setText("bren");
        until(() -> model.getLiveData().getValue() instanceof ContactsSearchViewModel.SearchState.Results);
        ContactsSearchViewModel.SearchState.Results results = (ContactsSearchViewModel.SearchState.Results) model.getLiveData().getValue();
        assertEquals(1, results.getItems().size());
        assertEquals("Bob Brenner", results.getItems().get(0).getFormattedTitle().toString());
        // A single space has to count as an empty query: the state must go back to the EmptyQuery
        // singleton, not to an empty Results.
        query.setText(" ");
        until(() -> model.getLiveData().getValue() == ContactsSearchViewModel.SearchState.EmptyQuery.INSTANCE);
        assertEquals(ContactsSearchViewModel.SearchState.EmptyQuery.INSTANCE, model.getLiveData().getValue());
    }
}
