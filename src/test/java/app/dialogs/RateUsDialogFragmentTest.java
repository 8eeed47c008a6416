/*
 * Robolectric test of the rating prompt shown after the sync summary. It resets the registered and
 * rated flags, closes the summary, picks five stars and confirms. It then checks the stored flag
 * and the thanks toast, and checks that closing the summary again adds no new prompt.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.RatingBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.prefs.AppPreferences;
import com.dormezo.activities.main_activity.MainActivity;
import host.HostStandIns;
import host.TestSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogFragmentTest {

    /** After the sync summary the main screen asks for a rating; five stars is stored and thanked; then it is not asked again. */
    @Test
    public void ratingIsStoredAndNotAskedAgain() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setRegistered(true);
        // Cleared so the main screen is eligible to show the prompt at all.
        AppPreferences.INSTANCE.setHasRatedUs(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).visible().get();
        main.onSummeryDialogClosed();
        TestSteps.settle();
        DialogFragment rate = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(RateUsDialogFragment.TAG);
        assertNotNull(rate);
        AlertDialog dialog = (AlertDialog) rate.getDialog();
        // Confirm starts disabled, so a rating must be chosen before it can be pressed.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((RatingBar) TestSteps.shown(dialog.getWindow().getDecorView(), com.dormezo.syncmeapp.R.id.ratingBar)).setRating(5f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.settle();

        // Confirming with five stars must record that the user rated.
        assertTrue(AppPreferences.INSTANCE.getHasRatedUs());
        assertEquals(main.getString(com.dormezo.syncmeapp.R.string.dialog_rate_us__ratingDoneToast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        main.onSummeryDialogClosed();
        TestSteps.settle();
        Object again = main.getSupportFragmentManager().findFragmentByTag(RateUsDialogFragment.TAG);
        // Either no fragment or the first instance passes; a different fragment under the tag
        // would mean the prompt was shown again.
        assertTrue(again == null || again == rate);
    }
}
