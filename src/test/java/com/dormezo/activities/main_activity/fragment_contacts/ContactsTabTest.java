package com.dormezo.activities.main_activity.fragment_contacts;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import androidx.lifecycle.ViewModelProvider;
import app.prefs.AppPreferences;
import com.dormezo.activities.contacts_search.ContactsSearchActivity;
import com.dormezo.activities.contacts_search.ContactsSearchViewModel;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.syncmeapp.R;
import app.contacts.ContactCache;
import host.HostStandIns;
import host.PhoneBook;
import host.TestSteps;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        AppPreferences.INSTANCE.setSkipSync(true);
        PhoneBook.add("Alice Arbel", "+12025550131");
        PhoneBook.add("Bob Brenner", "+12025550132");
        // the cache is static across tests: watch this test's address book, as a fresh process would
        ContactCache.INSTANCE.registerObserver();
    }


    @Test
    public void tabListsTheAddressBook() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.ALL_CONTACTS)).setup().get();
        ContactsFragmentViewModel model = new ViewModelProvider(activity).get(ContactsFragmentViewModel.class);
        until(() -> model.getLiveData().getValue() instanceof ContactsFragmentViewModel.ContactsResult.Success);
        ContactsFragmentViewModel.ContactsResult.Success result = (ContactsFragmentViewModel.ContactsResult.Success) model.getLiveData().getValue();
        assertEquals(2, result.getItems().stream().filter(i -> i.getItemType() == ContactsFragmentViewModel.ItemType.CONTACT).count());
    }

    @Test
    public void searchFindsAContactByPartOfItsNameAndNothingForAnEmptyQuery() throws Exception {
        ContactsSearchActivity activity = Robolectric.buildActivity(ContactsSearchActivity.class).setup().get();
        ContactsSearchViewModel model = new ViewModelProvider(activity).get(ContactsSearchViewModel.class);
        EditText query = activity.findViewById(R.id.searchEditText);
        query.setText("bren");
        until(() -> model.getLiveData().getValue() instanceof ContactsSearchViewModel.SearchState.Results);
        ContactsSearchViewModel.SearchState.Results results = (ContactsSearchViewModel.SearchState.Results) model.getLiveData().getValue();
        assertEquals(1, results.getItems().size());
        assertEquals("Bob Brenner", results.getItems().get(0).getFormattedTitle().toString());
        query.setText(" ");
        until(() -> model.getLiveData().getValue() == ContactsSearchViewModel.SearchState.EmptyQuery.INSTANCE);
        assertEquals(ContactsSearchViewModel.SearchState.EmptyQuery.INSTANCE, model.getLiveData().getValue());
    }
}
