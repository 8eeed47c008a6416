/*
 * Robolectric tests of the birthdays page shown under MainActivity. The first test sets
 * address-book birthdays and posts a backend friend birthday. It runs FetchBirthdaysJobTask's
 * executeTask by reflection and checks that the backend received a get_birthdays_by_phones
 * request. It then opens the BIRTHDAYS screen and expects the names ordered by nearest birthday.
 * The second test stores two birthdays directly through WFFriendsBirthdays.updateAlarms, then
 * rebinds one row with the other's data to check the picture slot. Helpers build BirthdayObjects
 * and date strings thirty years back, and read the list by finding the page fragment in a tab's
 * child fragment manager.
 */
package com.dormezo.activities.main_activity.fragment_contacts.inner_fragments;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.contacts.ContactCache;
import app.prefs.AppPreferences;
import backend.standin.StandInData;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.birthdays.workflows.WFFriendsBirthdays;
import com.dormezo.job_task.FetchBirthdaysJobTask;
import com.dormezo.syncmeapp.R;
import host.SignedInPhone;
import host.TestSteps;
import host.TestUser;
import host.PhoneBook;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsBirthdaysListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    @Before
    public void setUp() throws Exception {
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setSkipSync(true);
    }

    /** Address-book and backend birthdays, fetched by the app, are listed on the birthdays page soonest first. */
    @Test
    public void birthdaysListedInDateOrder() throws Exception {
        // Ann's birthday is 40 days ahead and Bob's is 3. Cid's comes only from the backend and is
        // 12 days ahead, so the expected order is Bob, Cid, Ann.
        PhoneBook.addWithBirthday("Ann Lee", "+12025550101", inDays(40));
        PhoneBook.addWithBirthday("Bob Ray", "+12025550102", inDays(3));
        // Cid is in the address book without a birthday. His date is only in the backend record
        // posted below, which carries the same phone number.
        PhoneBook.add("Cid Moe", "+12025550103");
        // The birthday is sent as epoch milliseconds: the inDays(12) date parsed at midnight in
        // the default time zone.
        TestUser.post(env.backend, "api/birthdays/send_friends_birthdays", "{\"friends\":[{\"uid\":\"c1\",\"network_type\":\"1\","
                + "\"first_name\":\"Cid\",\"last_name\":\"Moe\",\"phone\":\"+12025550103\",\"birthday\":"
                + new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(inDays(12)).getTime() + "}]}");
        // The observer is registered after the phone book is filled, so the cache watches these
        // three contacts.
        ContactCache.INSTANCE.registerObserver();
        // the fetch job as its job service runs it
        java.lang.reflect.Method fetch = FetchBirthdaysJobTask.class.getDeclaredMethod("executeTask", android.content.Context.class);
        fetch.setAccessible(true);
        fetch.invoke(new FetchBirthdaysJobTask(), app);
        // Checks that the job actually queried the backend for birthdays by phone number.
        assertFalse(StandInData.requests(env.backend, "api/birthdays/get_birthdays_by_phones").isEmpty());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.BIRTHDAYS)).setup().get();
        // Polls until three rows are shown; names returns an empty list until the page and its
        // list exist.
        until(() -> names(activity).size() == 3);
        assertEquals(Arrays.asList("Bob Ray", "Cid Moe", "Ann Lee"), names(activity));
    }

    /** A row reused for a birthday with no contact key shows that birthday's initials, not the last contact's picture. */
    @Test
    public void recycledRowWithoutContactKeyDropsThePreviousPicture() throws Exception {
        // Ann has a contact key and Cid has none; their birthdays are 3 and 5 days ahead.
        new WFFriendsBirthdays().updateAlarms(Arrays.asList(birthday("Ann", "Lee", "key-ann", 3), birthday("Cid", "Moe", null, 5)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.BIRTHDAYS)).setup().get();
        until(() -> names(activity).size() == 2);
        RecyclerView list = (RecyclerView) list(activity);
        View ann = null, cid = null;
        // Finds the rendered rows for Ann and Cid by the text of their name views.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTextView);
            if (name != null && name.getText().toString().equals("Ann Lee")) ann = list.getChildAt(i);
            if (name != null && name.getText().toString().equals("Cid Moe")) cid = list.getChildAt(i);
        }
        RecyclerView.ViewHolder row = list.getChildViewHolder(ann);
        // Binds Cid's adapter position into Ann's holder, the way a recycled row is reused. Any
        // picture state left from Ann is still in the holder when Cid's data arrives.
        list.getAdapter().bindViewHolder(row, list.getChildAdapterPosition(cid));
        ViewGroup photo = row.itemView.findViewById(R.id.friendPhotoImageView);
        // The photo view's second child has to show Cid's initials: "Cid" and "Moe" give "CM".
        assertEquals("CM", ((TextView) photo.getChildAt(1)).getText().toString());
    }

    private static BirthdayObject birthday(String first, String last, String contactKey, int inDays) throws Exception {
        BirthdayObject b = new BirthdayObject();
        b.setFirstName(first);
        b.setLastName(last);
        b.setContactKey(contactKey);
        // The first name doubles as uid, which keeps the two test birthdays distinct.
        b.setUid(first);
        // The date string is parsed back at local midnight and stored as epoch milliseconds.
        b.setBirthday(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(inDays(inDays)).getTime());
        return b;
    }

    /** A birthday 30 years ago, days from today. */
    private static String inDays(int days) {
        // Days are added before the 30 years are taken off, so a large offset such as 40 can move
        // into a later month. A result that falls on February 29 becomes February 28 when the
        // earlier year is not a leap year.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.add(Calendar.YEAR, -30);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The names the birthdays list shows, top to bottom. */
    private static List<String> names(MainActivity activity) {
        List<String> out = new ArrayList<>();
        ViewGroup list = list(activity);
        // A null list means the page is not shown yet. The empty result lets callers such as until
        // keep polling.
        if (list == null) return out;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a nameTextView are skipped rather than added as blanks.
            TextView name = list.getChildAt(i).findViewById(R.id.nameTextView);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /** The birthdays page's list, laid out, or null before it is shown. */
    private static ViewGroup list(MainActivity activity) {
        androidx.fragment.app.Fragment page = null;
        // Tabs are searched in fragment-manager order. A tab whose child manager has no fragment
        // with the tag leaves page null, so the search goes on, and the first match is kept.
        for (androidx.fragment.app.Fragment tab : activity.getSupportFragmentManager().getFragments())
            if (tab.isAdded() && page == null) page = tab.getChildFragmentManager().findFragmentByTag(ContactsBirthdaysListFragment.TAG);
        // Returns null while the page fragment exists but has no view yet.
        return page == null || page.getView() == null ? null : (ViewGroup) TestSteps.shown(page.getView(), android.R.id.list);
    }
}
