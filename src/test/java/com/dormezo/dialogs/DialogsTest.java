package com.dormezo.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.dormezo.activities.settings.SettingsActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import me.sync.callerid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** The what's-new list is padded at its sides by the theme's dialog padding. */
    @Test
    public void whatsNewListHasDialogPadding() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        Dialogs.WhatsNewDialog.showWhatsNew(activity);
        shadowOf(Looper.getMainLooper()).idle();
        View root = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Dialogs.WhatsNewDialog.dialogTag))
                .requireDialog().getWindow().getDecorView();
        int padding = activity.getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dialog_padding_material);
        assertEquals(padding, listIn(root).getPaddingLeft());
        assertEquals(padding, listIn(root).getPaddingRight());
    }

    /** Five stars and OK in the rate dialog reach the listener once, as done. */
    @Test
    public void rateFiveStarsReportsDoneOnce() {
        List<Boolean> results = new ArrayList<>();
        AlertDialog dialog = showRateUs(results);
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), results);
    }

    /** The rate dialog answered Later is gone from the screen's fragments, so a recreated screen does not show it again. */
    @Test
    public void rateLaterRemovesDialog() {
        AlertDialog dialog = showRateUs(new ArrayList<>());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Dialogs.RateUsDialog.dialogTag));
    }

    /** Feedback chosen and OK reach the listener once, as done, and the dialog is gone from the screen's fragments. */
    @Test
    public void feedbackOkReportsDoneOnce() {
        List<Boolean> results = new ArrayList<>();
        Dialogs.FeedbackDialog.showDialog(activity, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(Dialogs.FeedbackDialog.dialogTag)).requireDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), results);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Dialogs.FeedbackDialog.dialogTag));
    }

    private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();

    /** Shows the rate dialog with a listener that collects its results, and returns its dialog. */
    private AlertDialog showRateUs(List<Boolean> results) {
        Dialogs.RateUsDialog.showDialog(activity, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Dialogs.RateUsDialog.dialogTag)).requireDialog();
    }

    /** The first list view under v, or null. */
    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) v).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
