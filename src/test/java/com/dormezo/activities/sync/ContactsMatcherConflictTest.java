/*
 * Runs a full sync in which one phone number matches two LinkedIn profiles, and drives the
 * conflict UI by clicking visible text. It goes through the contacts matcher list and the
 * single-contact matcher, presses back, then Next. SignedInPhone supplies a signed-in environment
 * with a backend, StandInData seeds the two profiles, and SyncActivityTest.runStartedSync runs the
 * service the screen started. The outcome is checked in the contacts provider through photo() and
 * in the backend's request log of wrong-match reports.
 */
package com.dormezo.activities.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.standin.StandInData;
import com.dormezo.activities.sync.fragment.fragment_contacts_matcher.ContactsMatcherFragment;
import com.dormezo.activities.sync.fragment.fragment_single_contact_matcher.SingleContactMatcherFragment;
import com.dormezo.syncmeapp.R;
import host.PhoneBook;
import host.SignedInPhone;
import host.TestSteps;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsMatcherConflictTest {
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true); // the sync button spins endlessly
    }

    /** Clicks the clickable view around the shown text under root. */
    private static boolean click(View root, String text) {
        // Layout is forced first, so visibility and the view tree are current before the search.
        TestSteps.layout(root);
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v != null && v.performClick();
    }

    private static View find(View v, String text) {
        // The depth-first search skips any view that is not VISIBLE together with its whole
        // subtree, so text in hidden screens under the same root is never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against the CharSequence itself, so styled text matches by its
        // characters alone.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static byte[] photo(long contactId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[]{"" + contactId, Photo.CONTENT_ITEM_TYPE}, null)) {
            // Returns the blob of the first photo data row for the contact, or null when it has
            // none, which the final wait uses as one of its done signals.
            return c.moveToFirst() ? c.getBlob(c.getColumnIndex(Photo.PHOTO)) : null;
        }
    }

    /**
     * The backend knows two LinkedIn profiles for Anna's phone: the sync shows her under conflicts; the user opens
     * her, picks Anna Moss and goes on. Anna's contact gets that profile's photo and the other profile is reported
     * as a wrong match.
     */
    @Test
    public void conflictShownAndChoiceKept() throws Exception {
        long anna = PhoneBook.add("Anna Berg", "+12025550101");
        String pics = env.backend.baseUrl() + "/static-content.example/cards/people/";
        // Both profiles are seeded under the same phone, which is what makes the sync list this
        // contact as a conflict rather than a single match.
        StandInData.network(env.backend, "+12025550101", "2", "ln-lind", "Anna", "Lind", pics + "lind.png");
        StandInData.network(env.backend, "+12025550101", "2", "ln-moss", "Anna", "Moss", pics + "moss.png");

        SyncActivity screen = Robolectric.buildActivity(SyncActivity.class).setup().get();
        SyncActivityTest.runStartedSync();
        // The wait needs both the matcher fragment on top and the name on screen, since the list
        // can fill after the fragment appears.
        TestSteps.until(() -> screen.getTopFragment() instanceof ContactsMatcherFragment && TestSteps.texts(screen).contains("Anna Berg"));
        assertTrue(TestSteps.texts(screen).toString(), TestSteps.texts(screen).contains("Anna Berg"));
        View root = screen.getWindow().getDecorView();
        assertTrue(click(root, "Anna Berg"));
        TestSteps.until(() -> screen.getTopFragment() instanceof SingleContactMatcherFragment);
        assertTrue(TestSteps.texts(screen).containsAll(java.util.Arrays.asList("Anna Lind", "Anna Moss")));
        assertTrue(click(root, "Anna Moss"));
        // Back leaves the single-contact screen after the choice, returning to the matcher list
        // where the Next item is.
        screen.onBackPressed();
        TestSteps.until(() -> TestSteps.shown(root, R.id.fragment_manual_matching__nextMenuItem) != null);
        TestSteps.shown(root, R.id.fragment_manual_matching__nextMenuItem).performClick();
        // The photo is written only after Next, so the wait covers both the write and the screen
        // finishing.
        TestSteps.until(() -> photo(anna) != null && screen.isFinishing());

        byte[] moss;
        // The expected bytes come from the same URL the backend serves, so the photo comparison is
        // exact byte for byte.
        try (InputStream in = new URL(pics + "moss.png").openStream()) {
            moss = in.readAllBytes();
        }
        assertArrayEquals(moss, photo(anna));
        assertTrue(screen.isFinishing());
        String wrong = StandInData.requests(env.backend, "api/report_wrong_matches_by_phones.php").toString();
        // The report must name the rejected profile and not the chosen one, and the request log
        // serves as the failure message.
        assertTrue(wrong, wrong.contains("ln-lind") && !wrong.contains("ln-moss"));
    }
}
