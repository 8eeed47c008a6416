/*
 * Drives CallerIdThemeChooserActivity for a user without a purchase, choosing a premium and then a
 * free remote theme from its list. Each choice taps the row, lets the main looper run so the
 * toolbar fills its menu, then fires menu item 0 to confirm. The stored selection is read on a
 * background thread through CallerIdTestEnv.bg. A premium choice must start InAppBillingActivity
 * and leave the stored theme unchanged; a free one must finish the screen and become the stored
 * theme.
 */
package com.dormezo.activities.caller_id_theme_chooser;

import static com.dormezo.caller_id.CallerIdTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.dormezo.activities.in_app_billing.InAppBillingActivity;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdResourcesManager;
import com.dormezo.caller_id.full_screen_caller_id.RemoteTheme;
import com.dormezo.caller_id.full_screen_caller_id.Theme;
import com.dormezo.syncmeapp.R;
import host.SignedInPhone;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallerIdThemeChooserTest {
    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Set in @Before so frames are already paused when each test builds the activity.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // the preview's ringing animation is endless
    }

    /**
     * Selects the row at the adapter position and confirms it; position must be a valid index, or
     * the view holder lookup returns null and the click throws.
     */
    private static void choose(CallerIdThemeChooserActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Scrolling first makes the RecyclerView bind a view holder for the position, so
        // findViewHolderForAdapterPosition can find it.
        list.scrollToPosition(position);
        CallerIdTestEnv.texts(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: the toolbar fills its menu
        // Fires the toolbar menu item whose id is 0, with no flags, as the confirm action.
        toolbar(a.getWindow().getDecorView()).getMenu().performIdentifierAction(0, 0);
    }

    /** The stored theme, read off the main thread as the app's database requires. */
    private static Theme selected() {
        try {
            return CallerIdTestEnv.bg(FullScreenCallerIdResourcesManager.INSTANCE::getSelectedTheme);
        } catch (Exception e) {
            // Wrapping the checked exception lets selected() be called inside await's lambdas, and
            // a failure surfaces as a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search of the view tree that returns the first Toolbar found, or null if the
     * tree holds none.
     */
    private static Toolbar toolbar(View v) {
        if (v instanceof Toolbar) return (Toolbar) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void freeThemeIsAppliedAndPremiumSendsUnpaidUserToPurchase() throws Exception {
        CallerIdThemeChooserActivity a = Robolectric.buildActivity(CallerIdThemeChooserActivity.class,
                CallerIdThemeChooserActivity.Companion.createIntent(app, CallerIdThemeChooserActivity.PreCallerIdThemeChooserScreen.CALLER_ID_SETTINGS)).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The theme list loads after setup, so the test waits until the adapter exists and holds
        // exactly four themes.
        assertTrue("themes listed", await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        List<Theme> themes = CallerIdTestEnv.bg(() -> FullScreenCallerIdResourcesManager.INSTANCE.getThemes().getThemes());
        // -1 marks "not found"; if the list has no premium or no free RemoteTheme, choose(a, -1)
        // fails on the missing view holder.
        int premium = -1, free = -1;
        for (int i = 0; i < themes.size(); i++)
            if (themes.get(i) instanceof RemoteTheme) if (((RemoteTheme) themes.get(i)).isPremium()) premium = i; else free = i;

        choose(a, premium);
        Intent purchase = shadowOf(a).getNextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), purchase.getComponent().getClassName());
        assertFalse(a.isFinishing());
        // The premium choice must not have been stored: the selected theme is still something
        // other than a RemoteTheme.
        assertFalse(selected() instanceof RemoteTheme);

        choose(a, free);
        assertTrue(a.isFinishing());
        String id = ((RemoteTheme) themes.get(free)).getId();
        // The free choice is stored asynchronously, so the test waits until the stored theme is
        // that RemoteTheme, matched by id.
        assertTrue(await(() -> selected() instanceof RemoteTheme
                && ((RemoteTheme) selected()).getId().equals(id)));
    }
}
