package com.dormezo.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.fragment.app.DialogFragment;
import com.dormezo.activities.settings.SettingsActivity;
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
