/*
 * Checks that the redeem-code dialog in PurchasesActivity sends each entered code to the
 * redeem_code endpoint and shows a success or failure toast. The redeem helper opens the options
 * menu by hand, picks the item by title, fills the dialog's text field and confirms, then waits
 * for a toast. It resets the toast record first, so each wait sees only the toast from its own
 * attempt.
 */
package com.dormezo.activities.purchases;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import backend.standin.StandInData;
import com.dormezo.syncmeapp.R;
import host.SignedInPhone;
import host.TestSteps;
import store.standin.PlayStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = PlayStore.WithStoreApp.class)
public class RedeemCodeTest {
    private static final String FRIEND = "+12025550177";
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    /** A friend's referral code is sent to redeem_code and accepted; a code nobody has is refused. */
    @Test
    public void redeemCodeReachesBackendAndWrongOneIsRefused() throws Exception {
        // Seeds FRIEND as a user so that a code built from that number is accepted.
        StandInData.user(env.backend, FRIEND);
        PurchasesActivity activity = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits until the screen's progress bar is gone before the menu is used.
        TestSteps.until(() -> TestSteps.shown(root, R.id.progress_bar) == null);

        // The code is '1' plus FRIEND's last nine characters: '+12025550177' has 12 characters, so
        // substring(3) gives '025550177' and the code is '1025550177'.
        redeem(activity, "1" + FRIEND.substring(FRIEND.length() - 9));
        assertEquals(1, StandInData.requests(env.backend, "api/referrals/redeem_code").size());
        assertEquals(activity.getString(R.string.redeem_code_dialog__success), ShadowToast.getTextOfLatestToast());

        redeem(activity, "999999");
        // The refused code still reaches the backend, so the request count rises to two.
        assertEquals(2, StandInData.requests(env.backend, "api/referrals/redeem_code").size());
        assertEquals(activity.getString(R.string.redeem_code_dialog__failure), ShadowToast.getTextOfLatestToast());
    }

    private void redeem(PurchasesActivity activity, String code) throws Exception {
        ShadowToast.reset();
        // A MenuBuilder filled by onCreateOptionsMenu gives a menu to act on without a toolbar;
        // item titles are CharSequence, hence contentEquals.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem redeem = null;
        for (int i = 0; i < menu.size(); i++)
            if (activity.getString(R.string.activity_main__action_bar_item__redeem_code).contentEquals(menu.getItem(i).getTitle())) redeem = menu.getItem(i);
        menu.performItemAction(redeem, 0);
        TestSteps.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(code);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSteps.until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Depth-first search of the view tree; returns the first EditText in child order, or null if
     * there is none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = findEditText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
