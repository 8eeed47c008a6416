/*
 * Tests the main screen's navigation drawer: the toolbar's navigation button opens it, a second
 * click closes it, and a third reopens it. The Settings item then starts SettingsActivity. Each
 * wait draws a frame because the drawer only slides as it is drawn.
 */
package com.dormezo.activities.main_activity;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import app.prefs.AppPreferences;
import com.dormezo.activities.settings.SettingsActivity;
import com.dormezo.syncmeapp.R;
import host.SignedInPhone;
import host.TestSteps;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    /** The toolbar's hamburger opens and closes the drawer; the drawer's Settings item opens the settings screen. */
    @Test
    public void hamburgerOpensAndClosesDrawerAndSettingsItemOpensSettings() throws Exception {
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.HISTORY)).setup().get();
        View root = main.getWindow().getDecorView();
        // The button is looked up among the toolbar's children, because Toolbar exposes no direct
        // getter for it.
        View hamburger = hamburger((Toolbar) TestSteps.shown(root, R.id.activity_main__search_bar__toolbar));
        DrawerLayout drawer = main.getBinding().drawerLayout;

        hamburger.performClick();
        // drawn always returns true and comes first in the condition, so every poll draws a frame
        // before checking the drawer.
        assertTrue(until(() -> drawn(root) && drawer.isDrawerOpen(GravityCompat.START)));
        hamburger.performClick();
        // !isDrawerVisible requires the drawer to be fully off screen, which is stricter than
        // !isDrawerOpen while it is still sliding shut.
        assertTrue(until(() -> drawn(root) && !drawer.isDrawerVisible(GravityCompat.START)));

        hamburger.performClick();
        assertTrue(until(() -> drawn(root) && drawer.isDrawerOpen(GravityCompat.START)));
        TestSteps.shown(root, R.id.activity_main__sliding_menu__sectionMore_itemSettings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Building the screen from the captured intent checks that it starts and does not finish
        // at once.
        assertFalse(Robolectric.buildActivity(SettingsActivity.class, next).setup().get().isFinishing());
    }

    /** Draws a frame: Robolectric's window draws none, and the drawer slides as it is drawn. */
    private static boolean drawn(View root) {
        // Draws into a 1080×1920 bitmap and returns true, so it can be chained with && inside
        // until.
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** The toolbar's navigation (hamburger) button. */
    private static View hamburger(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The button is identified by holding the same drawable instance as the navigation
            // icon. The loop throws if no child matches.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) return child;
        }
        throw new AssertionError("no hamburger");
    }
}
