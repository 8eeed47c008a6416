/*
 * Tests that the manual block dialog, opened from the block tab's floating button, keeps OK
 * disabled for an empty field, separators only, or a cleared field. A full number enables it, and
 * typing never closes the dialog or stores a number.
 */
package com.dormezo.activities.main_activity.fragment_block;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.prefs.AppPreferences;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.syncmeapp.R;
import host.SignedInPhone;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManualBlockDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    @Before
    public void setUp() throws Exception {
        // These flags are set before the main screen is built.
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.BLOCK_LIST)).setup().get();
        // The dialog is opened through the floating button here, not the companion's showDialog.
        activity.findViewById(R.id.activity_block__floatingManualAddPhoneNumberButton).performClick();
        // Runs pending main-thread work so the dialog fragment is committed and shown before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BlockFragmentManualAddToBlockBlackListDialogFragment.Companion.getTAG())).getDialog();
        EditText phone = dialog.findViewById(R.id.dialog_manual_add_to_block_black_list__phoneEditText);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        phone.setText("+1 202-555-0143");
        assertTrue(ok.isEnabled());
        // " - " holds only separators and no digits, so OK is disabled again.
        phone.setText(" - ");
        assertFalse(ok.isEnabled());
        phone.setText("");
        assertFalse(ok.isEnabled());
        // After all the edits, the dialog is still open and the spam table is still empty.
        assertTrue(dialog.isShowing());
        assertTrue(CallerIdDBManager.INSTANCE.getAllSpamPhones().isEmpty());
    }
}
