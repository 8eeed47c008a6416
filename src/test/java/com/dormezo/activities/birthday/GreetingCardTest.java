package com.dormezo.activities.birthday;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;
import com.dormezo.activities.birthday.greeting_card_chooser.GreetingCardChooserActivity;
import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.syncmeapp.R;
import host.SignedInPhone;
import host.TestSteps;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GreetingCardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    /**
     * A card without a greeting text opens with an empty text box; a card whose greeting names the
     * friend, edited and shared, sends the card picture to the share sheet, and both screens close.
     */
    @Test
    public void cardChosenEditedAndShared() throws Exception {
        GreetingCardChooserActivity chooser = chooserForAnn();

        ActivityController<EditGreetingCardActivity> blank = edit(chooser, 1, false);
        assertEquals("", greeting(blank.get()).getText().toString());
        blank.pause().stop().destroy();

        ActivityController<EditGreetingCardActivity> editor = edit(chooser, 0, false);
        EditText greeting = greeting(editor.get());
        assertEquals("Happy birthday, Ann!", greeting.getText().toString());
        greeting.setText("Happy birthday, dear Ann!");
        Toolbar toolbar = editor.get().findViewById(R.id.activity_edit_greeting_card__toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);

        IntentForResult share = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File jpeg = new File(app.getExternalFilesDir(null), picture.getLastPathSegment());
        assertEquals(600, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
        shadowOf(editor.get()).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(editor.get().isFinishing());
        shadowOf(chooser).receiveResult(editor.getIntent(), shadowOf(editor.get()).getResultCode(), null);
        assertTrue(chooser.isFinishing());
    }

    /** The editor, turned while the card still loads, shows the card's greeting once it is loaded. */
    @Test
    public void cardTurnedWhileLoadingShowsGreeting() throws Exception {
        ActivityController<EditGreetingCardActivity> editor = edit(chooserForAnn(), 0, true);
        assertEquals("Happy birthday, Ann!", greeting(editor.get()).getText().toString());
    }

    /**
     * The card chooser opened for the friend Ann Lee, whose birthday is today, on a touch screen.
     * The sandbox's windows start out of touch mode while detached views are in it, so cards that
     * arrive before the window shows would lose their start row and scroll toward it without end.
     */
    private GreetingCardChooserActivity chooserForAnn() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        BirthdayObject ann = new BirthdayObject();
        ann.setUid("u1");
        ann.setNetworkType("1");
        ann.setFirstName("Ann");
        ann.setLastName("Lee");
        ann.setBirthday(System.currentTimeMillis());
        Intent open = new Intent(app, GreetingCardChooserActivity.class);
        GreetingCardChooserActivity.Companion.putFriendExtra(open, ann);
        return Robolectric.buildActivity(GreetingCardChooserActivity.class, open).setup().get();
    }

    /**
     * Taps the card at index in the chooser's catalogue, once shown, and opens the editor it starts,
     * turned (recreated) at once when turned is set.
     */
    private static ActivityController<EditGreetingCardActivity> edit(GreetingCardChooserActivity chooser, int index, boolean turned) throws Exception {
        View[] card = new View[1];
        until(() -> (card[0] = card(chooser, index)) != null);
        assertNotNull(card[0]);
        card[0].findViewById(R.id.cardImageView).performClick();
        IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        ActivityController<EditGreetingCardActivity> editor = Robolectric.buildActivity(EditGreetingCardActivity.class, started.intent).setup();
        if (turned) editor.recreate();
        until(() -> greeting(editor.get()) != null);
        assertNotNull(greeting(editor.get()));
        return editor;
    }

    /** The shown view of the card at index in the catalogue, or null. */
    private static View card(GreetingCardChooserActivity chooser, int index) {
        ListView list = (ListView) TestSteps.shown(chooser.getWindow().getDecorView(), R.id.circle_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (list.getItemAtPosition(position) != null && list.getChildAt(i).getVisibility() == View.VISIBLE && position % 2 == index)
                return list.getChildAt(i);
        }
        return null;
    }

    /** The editor's greeting text box, once the card is laid out. */
    private static EditText greeting(EditGreetingCardActivity editor) {
        TestSteps.layout(editor.getWindow().getDecorView());
        ViewGroup container = editor.findViewById(R.id.container);
        for (int i = 0; container != null && i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof EditText) return (EditText) container.getChildAt(i);
        return null;
    }
}
