/*
 * Robolectric test of adding and removing favorites on the Favorites tab, against three phone-book
 * contacts. The add helper taps the add button and takes the started-for-result intent. It pauses
 * MainActivity, builds AddFavoriteActivity from that intent and clicks the named row. It then
 * hands the picker's result back to MainActivity by hand, waits until the contacts provider marks
 * the contact starred, and resumes. favorites reads display names from the view model's Success
 * state, and starred reads the provider's STARRED column. The test checks that both agree after
 * two adds and a removal through the long-press menu.
 */
package com.dormezo.activities.main_activity.fragment_favorites;

import static host.TestSteps.rowWith;
import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import app.contacts.ContactCache;
import app.prefs.AppPreferences;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.activities.main_activity.fragment_favorites.activity_add_favorite.AddFavoriteActivity;
import com.dormezo.syncmeapp.R;
import host.HostStandIns;
import host.PhoneBook;
import host.TestSteps;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setRegistered(true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
        AppPreferences.INSTANCE.setSkipSync(true);
        PhoneBook.add("Alice Arbel", "+12025550131");
        PhoneBook.add("Bob Brenner", "+12025550132");
        PhoneBook.add("Carol Cohen", "+12025550133");
        ContactCache.INSTANCE.registerObserver();
    }

    /**
     * Every state other than Success, including SuccessEmpty, gives an empty list, so a poll on
     * the size simply waits. Only NormalItem entries are counted; other item kinds are skipped.
     */
    private static List<String> favorites(FavoritesFragmentViewModel model) {
        List<String> names = new ArrayList<>();
        if (model.getLiveData().getValue() instanceof FavoritesFragmentViewModel.FavoritesResult.Success)
            for (FavoritesFragmentViewModel.Item i : ((FavoritesFragmentViewModel.FavoritesResult.Success) model.getLiveData().getValue()).getItems())
                if (i instanceof FavoritesFragmentViewModel.Item.NormalItem)
                    names.add(((FavoritesFragmentViewModel.Item.NormalItem) i).getDeviceContact().getDisplayName());
        return names;
    }

    /** The user taps "add favorite", picks name in AddFavoriteActivity, and the tab gets the result. */
    private void add(ActivityController<MainActivity> main, String name) throws Exception {
        MainActivity activity = main.get();
        TestSteps.shown(activity.getWindow().getDecorView(), R.id.addFavoriteButton).performClick();
        // Takes the intent of the most recent start-for-result from the shadow, so each add call
        // sees its own request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddFavoriteActivity.class.getName(), request.intent.getComponent().getClassName());
        // MainActivity is paused while the picker is in front, and resumed only after the result
        // has been delivered and the star written.
        main.pause();
        AddFavoriteActivity picker = Robolectric.buildActivity(AddFavoriteActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Each poll lays out the picker again, because rows can be found only after the list's
        // data has arrived and a layout pass has bound them.
        until(() -> { TestSteps.layout(picker.getWindow().getDecorView()); return rowWith(list, name) != null; });
        assertNotNull(TestSteps.texts(picker).toString(), rowWith(list, name));
        rowWith(list, name).performClick();
        // Robolectric does not route activity results itself. The picker's result code and intent
        // are passed to MainActivity by hand, matched to the original request intent.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A value of 1 means the provider now marks the contact as starred.
        until(() -> starred(name) == 1);
        main.resume();
    }

    private static int starred(String name) {
        // Matches on the exact display name. If several contacts share the name, only the first
        // row is read.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.STARRED}, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void twoFavoritesAreAddedAndOneRemoved() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(app, MainActivity.class), false, MainActivityScreen.FAVORITES)).setup();
        MainActivity activity = main.get();
        FavoritesFragmentViewModel model = new ViewModelProvider(activity).get(FavoritesFragmentViewModel.class);
        // Before anything is added, the tab must report the SuccessEmpty singleton.
        until(() -> model.getLiveData().getValue() == FavoritesFragmentViewModel.FavoritesResult.SuccessEmpty.INSTANCE);

        add(main, "Alice Arbel");
        until(() -> favorites(model).size() == 1);
        add(main, "Carol Cohen");
        until(() -> favorites(model).size() == 2);
        // Favorites are expected in the order they were added. If the check fails, the message
        // shows both STARRED values.
        assertEquals(starred("Alice Arbel") + " " + starred("Carol Cohen"), List.of("Alice Arbel", "Carol Cohen"), favorites(model));
        assertEquals(1, starred("Carol Cohen"));

        // a long touch on Carol's cell opens the context menu; the user chooses to remove her
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        TestSteps.layout(activity.getWindow().getDecorView());
        View cell = rowWith(grid, "Carol Cohen");
        // A drag started through the grid's ItemTouchHelper takes the place of a long press. The
        // loop picks that helper out of the grid's item decorations.
        for (int i = 0; i < grid.getItemDecorationCount(); i++) // the grid's touch helper, as on a long press
            if (grid.getItemDecorationAt(i) instanceof ItemTouchHelper) ((ItemTouchHelper) grid.getItemDecorationAt(i)).startDrag(grid.getChildViewHolder(cell));
        shadowOf(Looper.getMainLooper()).idle();
        // The context menu appears as a popup window. getLatestPopupWindow returns the last popup
        // shown in the app.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        View remove = TestSteps.shown(menu, R.id.removeItemView);
        assertNotNull(remove);
        remove.performClick();

        // Removal has to drop Carol from the list and clear her star, while Alice stays starred.
        until(() -> favorites(model).size() == 1);
        assertEquals(List.of("Alice Arbel"), favorites(model));
        assertEquals(0, starred("Carol Cohen"));
        assertEquals(1, starred("Alice Arbel"));
    }
}
