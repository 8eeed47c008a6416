/*
 * Tests the duplicate contacts flow, starting from an address book of two identical "Anna Berg"
 * entries and one "Carl Dunn". setUp grants permissions and stores the preferences that let
 * MainActivity open on the Contacts tab, clears purchases, adds the contacts and starts the
 * contact cache observer. The tests open the duplicates screen from the tab's merge button. A paid
 * user sees one group and merges it, an unpaid user gets the upsell instead, and splitting a group
 * through DuplicateFinder lowers the stored group count. Merging is checked by how many raw
 * contacts share a contact id.
 */
package com.dormezo.activities.contacts_duplicates;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.contacts.ContactCache;
import app.contacts.DeviceContactMapper;
import app.prefs.AppPreferences;
import com.dormezo.activities.in_app_billing.InAppBillingActivity;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.in_app_billing.InAppBillingManager;
import com.dormezo.syncmeapp.R;
import contacts.duplicates.DuplicateFinder;
import host.HostStandIns;
import host.PhoneBook;
import host.TestSteps;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsDuplicatesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Contact ids returned by PhoneBook.add, used to count raw contacts before and after a merge.
     */
    private long anna1, anna2, carl;

    @Before
    public void setUp() throws Exception {
        HostStandIns.register();
        // the search screen's arrows animate endlessly: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setRegistered(true);
        AppPreferences.INSTANCE.setCountryName("US");
        // the user accepted the contacts upload and skipped the sync offer, so the Contacts tab lists the contacts
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
        AppPreferences.INSTANCE.setSkipSync(true);
        // Clearing purchases before each test makes the user unpaid unless a test saves a
        // purchase.
        InAppBillingManager.INSTANCE.removeAllPurchases();
        anna1 = PhoneBook.add("Anna Berg", "+12025550101");
        // Same name and number as anna1, which forms the single duplicate group the tests expect.
        anna2 = PhoneBook.add("Anna Berg", "+12025550101");
        carl = PhoneBook.add("Carl Dunn", "+12025550103");
        // The observer is registered after the contacts are added.
        ContactCache.INSTANCE.registerObserver();
    }

    @After
    public void tearDown() {
        InAppBillingManager.INSTANCE.removeAllPurchases();
    }

    /** The Contacts tab's merge button opens the duplicates screen, which searches the address book. */
    private ContactsDuplicatesActivity openFromContactsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.ALL_CONTACTS)).setup().get();
        View tab = main.getWindow().getDecorView();
        // The tab fills in after setup, so the test waits for the merge button to show before
        // clicking it.
        until(() -> TestSteps.shown(tab, R.id.mergeButton) != null);
        TestSteps.shown(tab, R.id.mergeButton).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsDuplicatesActivity.class.getName(), opened.getComponent().getClassName());
        // Builds the duplicates screen from the intent the click recorded, since Robolectric does
        // not launch it.
        return Robolectric.buildActivity(ContactsDuplicatesActivity.class, opened).setup().get();
    }

    /** How many raw contacts make up the contact. */
    private long rawContactsOf(long contactId) {
        // Counts the raw contacts whose CONTACT_ID equals contactId; one before a merge, and two
        // under the contact that keeps both after joining.
        try (Cursor c = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.CONTACT_ID},
                ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{"" + contactId}, null)) {
            return c.getCount();
        }
    }

    /** A paid user sees one group holding both "Anna Berg" entries and not "Carl Dunn"; merging joins them into one contact. */
    @Test
    public void findsTheDuplicatesAndMergesThem() throws Exception {
        // Saving a VALID annual subscription makes this user paid for the duplicates screen.
        InAppBillingManager.PurchasesLocalHandler.INSTANCE.save(app, Collections.singletonList(
                new InAppBillingManager.PurchaseInfo("subscription_annual_10_dollars", "o1", null, null, System.currentTimeMillis(), 0,
                        InAppBillingManager.PurchaseInfo.Status.VALID, 0)));
        ContactsDuplicatesActivity screen = openFromContactsTab();
        View decor = screen.getWindow().getDecorView();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The search finishes asynchronously, so the test waits for the content container and at
        // least one row.
        until(() -> TestSteps.shown(decor, R.id.activity_contacts_duplicates__contentContainer) != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView candidates = list.getChildAt(0).findViewById(R.id.activity_contacts_duplicates__list_item__candidatesRecyclerView);
        // The one group holds two candidates, the two Anna Berg entries.
        assertEquals(2, candidates.getAdapter().getItemCount());
        List<String> texts = TestSteps.texts(screen);
        // Carl Dunn has no duplicate, so his name must not appear anywhere on the screen.
        assertEquals(texts.toString(), 0, texts.stream().filter(t -> t.equals("Carl Dunn")).count());

        TestSteps.shown(decor, R.id.activity_contacts_duplicates__list_item__mergeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either Anna id may be the one that keeps both raw contacts, so the larger of the two
        // counts is checked.
        until(() -> Math.max(rawContactsOf(anna1), rawContactsOf(anna2)) == 2);
        assertEquals(2, Math.max(rawContactsOf(anna1), rawContactsOf(anna2)));
        // Carl was not part of the group and keeps his single raw contact.
        assertEquals(1, rawContactsOf(carl));
    }

    /** An unpaid user gets the screen's upsell (with the number of duplicates found) instead of the list, and it leads to the purchase screen. */
    @Test
    public void unpaidUserGetsTheUpsellInsteadOfMerging() throws Exception {
        ContactsDuplicatesActivity screen = openFromContactsTab();
        View decor = screen.getWindow().getDecorView();
        // No purchase is saved in this test, so setUp leaves the user unpaid and the upsell view
        // appears.
        until(() -> TestSteps.shown(decor, R.id.fragment_duplicates_finder__no_premium) != null);
        assertNotNull(TestSteps.shown(decor, R.id.fragment_duplicates_finder__no_premium));
        assertNull(TestSteps.shown(decor, R.id.activity_contacts_duplicates__list_item__mergeButton));
        // The upsell shows the number of duplicate groups found, one here.
        assertEquals("1", ((android.widget.TextView) screen.findViewById(R.id.fragment_duplicates_finder__no_premium__duplicatesCountTextView)).getText().toString());
        TestSteps.shown(decor, R.id.fragment_duplicates_finder__no_premium__continueButton).performClick();
        assertEquals(InAppBillingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // No merge took place: each Anna still has her own single raw contact.
        assertEquals(1, rawContactsOf(anna1));
        assertEquals(1, rawContactsOf(anna2));
    }

    /** Keeping a group's two contacts apart lowers the stored number of duplicate groups by one. */
    @Test
    public void keepingAGroupApartCountsItOnce() throws Exception {
        // Runs the finder directly on every loaded device contact and takes the first group;
        // iterator().next() throws if no group was found.
        DuplicateFinder.Group group = DuplicateFinder.INSTANCE.findDuplicates(DeviceContactMapper.loadAllContacts(false), null).iterator().next();
        // Finding the duplicates stored one group in AppPreferences.
        assertEquals(1, AppPreferences.INSTANCE.getDuplicateGroupsNumber());
        DuplicateFinder.INSTANCE.splitGroup(app, group.getContacts(), group.getId());
        // Splitting the group's contacts apart brings the stored count from 1 to 0.
        assertEquals(0, AppPreferences.INSTANCE.getDuplicateGroupsNumber());
    }
}
