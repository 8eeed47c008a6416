/*
 * Checks that a quick message added in the editor for missed incoming calls is offered by the
 * after-call screen's quick replies, and that a blank one is not stored. The add helper taps the
 * floating button, idles so the dialog opens, types and confirms. After the editor part, an
 * AfterCallActivity is opened for a missed incoming call and its quick replies button is tapped.
 * The test then waits for the new message text in the dialog.
 */
package com.dormezo.activities.quick_messages_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.dormezo.activities.after_call.AfterCallActivity;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.caller_id.ICEContact;
import com.dormezo.caller_id.ICEContactStateHandler;
import com.dormezo.syncmeapp.R;
import cynozo.QuickMessageTextDao;
import host.TestSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickMessagesEditorTest {

    private static void add(QuickMessagesEditorActivity editor, String text) {
        TestSteps.shown(editor.getWindow().getDecorView(), R.id.fab).performClick();
        // The dialog only exists after the click's main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void messageAddedInEditorIsOfferedInAfterCallSmsDialogAndEmptyOneRefused() {
        Application app = CallerIdTestEnv.phone();
        QuickMessagesEditorActivity editor = Robolectric.buildActivity(QuickMessagesEditorActivity.class,
                new Intent(app, QuickMessagesEditorActivity.class).putExtra("EXTRA_MESSAGE_TYPE", QuickMessageTextDao.MissedCallType.MissedIncomingCall)).setup().get();
        RecyclerView list = editor.findViewById(R.id.recyclerView);
        // Waits for the existing messages to load so the baseline count is complete.
        CallerIdTestEnv.await(() -> list.getAdapter().getItemCount() > 0);
        int before = list.getAdapter().getItemCount();
        // Spaces only; the count check below expects this to add nothing, while the next call adds
        // one row.
        add(editor, "   ");
        add(editor, "On my way, call you soon");
        assertTrue(CallerIdTestEnv.await(() -> CallerIdTestEnv.texts(list).contains("On my way, call you soon")));
        assertEquals("the blank one was refused", before + 1, list.getAdapter().getItemCount());

        ICEContact caller = new ICEContact();
        caller.setCalledNumber("+12025550177");
        AfterCallActivity afterCall = Robolectric.buildActivity(AfterCallActivity.class,
                AfterCallActivity.prepareIntent(app, caller, ICEContactStateHandler.CallType.MISSED_INCOMING_CALL, null)).setup().get();
        android.view.View quickReplies = TestSteps.shown(afterCall.getWindow().getDecorView(), R.id.quickRepliesButton);
        // A nonzero size shows the button was laid out and not just present in the tree.
        assertTrue(quickReplies.getWidth() > 0 && quickReplies.getHeight() > 0);
        quickReplies.performClick();
        assertTrue(CallerIdTestEnv.await(() -> ShadowDialog.getLatestDialog() != null
                && CallerIdTestEnv.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("On my way, call you soon")));
        // The screen must stay open after the tap.
        assertFalse(afterCall.isFinishing());
    }
}
