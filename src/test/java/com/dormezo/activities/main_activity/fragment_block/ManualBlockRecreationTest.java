/*
 * Robolectric test that the manual-block dialog on the block list keeps a typed number when the
 * activity is recreated, and blocks that number on OK. The SignedInPhone rule prepares the
 * signed-in state. The test opens MainActivity on the BLOCK_LIST screen, opens the dialog with the
 * floating add button and types a number. It then recreates the activity, finds the restored
 * dialog again by its fragment tag and presses OK. Finally it polls the caller-id database until
 * the number has been stored.
 */
package com.dormezo.activities.main_activity.fragment_block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.prefs.AppPreferences;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.syncmeapp.R;
import host.SignedInPhone;
import host.TestSteps;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ManualBlockRecreationTest {
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    /** A number typed before the screen is recreated is the one blocked when OK is pressed after it. */
    @Test
    public void typedNumberIsBlockedAfterRecreation() throws Exception {
        // Both preferences are set before the activity is built, so MainActivity reads them when
        // it is created.
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainActivity.prepareIntent(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), false, MainActivityScreen.BLOCK_LIST)).setup();
        controller.get().findViewById(R.id.activity_block__floatingManualAddPhoneNumberButton).performClick();
        // Idling the main looper runs the pending fragment transaction that shows the dialog, so
        // dialogOf can find it by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialogOf(controller.get()).findViewById(R.id.dialog_manual_add_to_block_black_list__phoneEditText)).setText("+1 202-555-0143");

        // recreate() destroys the activity and builds a new one from saved state. The dialog found
        // after this is a new instance, so the typed text has to survive that restore.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        dialogOf(controller.get()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list may still be empty right after the click, so until polls it and its result is
        // asserted.
        assertTrue(TestSteps.until(() -> !CallerIdDBManager.INSTANCE.getAllSpamPhones().isEmpty()));
        // The stored number keeps digits only: "+1 202-555-0143" is expected back as
        // "12025550143", with the plus, space and dashes dropped.
        assertEquals("12025550143", CallerIdDBManager.INSTANCE.getAllSpamPhones().get(0).phoneNumber);
    }

    /**
     * The dialog is looked up through the current activity's fragment manager by tag, so this
     * works before and after recreate. If no fragment has that tag, the cast and getDialog call
     * end in a NullPointerException.
     */
    private static AlertDialog dialogOf(MainActivity activity) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BlockFragmentManualAddToBlockBlackListDialogFragment.Companion.getTAG())).getDialog();
    }
}
