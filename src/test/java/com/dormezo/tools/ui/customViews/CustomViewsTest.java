package com.dormezo.tools.ui.customViews;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import com.dormezo.activities.custom_views.CheckViewSwitcher;
import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.expandable_pinned_header_listview.ExpandableSearchablePinnedHeaderListViewAdapter;
import com.dormezo.tools.ui.customViews.expandable_pinned_header_listview.ExpandableSectionedSectionIndexer.SectionItem;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The app's own views that no screen holds yet. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /** Unchecking without animation partway through a flip leaves the view upright. */
    @Test
    public void checkViewSwitcherStopsFlipUpright() {
        ShadowChoreographer.setPaused(true); // a frame then runs only as the clock is stepped, so the flip stops partway
        CheckViewSwitcher view = new CheckViewSwitcher(context);
        view.setChecked(true, true, false);
        for (int i = 0; i < 8; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        view.setChecked(false, false, false);
        assertEquals(0f, view.getRotationY(), 0f);
    }

    /** Built in code, the view takes the theme's checked text view style, as the view it extends does. */
    @Test
    public void checkableTextViewTakesThemeStyle() {
        assertEquals(new AppCompatCheckedTextView(context, null).getBreakStrategy(), new CheckableTextView(context, null).getBreakStrategy());
    }

    /** A layout's on text shows on a view the layout checks. */
    @Test
    public void checkableTextViewShowsOnTextFromLayout() {
        CheckableTextView view = new CheckableTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textOn, "On").addAttribute(R.attr.textOff, "Off").addAttribute(android.R.attr.checked, "true").build());
        assertEquals("On", view.getText().toString());
    }

    /** A search re-run with the same text after the list grew tells the list view its rows changed. */
    @Test
    public void searchRerunAfterDataChangeNotifies() throws InterruptedException {
        ArrayList<SectionItem<String, String>> items = new ArrayList<>();
        items.add(item("Anna"));
        ExpandableSearchablePinnedHeaderListViewAdapter<String, String> adapter = new ExpandableSearchablePinnedHeaderListViewAdapter<String, String>() {
            @Override public boolean doFilter(SectionItem<String, String> item, CharSequence constraint) { return item.content.startsWith(constraint.toString()); }
            @Override public ArrayList<SectionItem<String, String>> getOriginalList() { return items; }
            @Override public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) { return null; }
            @Override public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) { return null; }
        };
        int[] changes = new int[1];
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { changes[0]++; }
        });
        assertTrue(filter(adapter.getFilter(), "A"));
        items.add(item("Adam"));
        assertTrue(filter(adapter.getFilter(), "A"));
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, changes[0]);
    }

    private static SectionItem<String, String> item(String name) {
        SectionItem<String, String> item = new SectionItem<>();
        item.content = name;
        return item;
    }

    private static boolean filter(Filter filter, String text) throws InterruptedException {
        boolean[] done = new boolean[1];
        filter.filter(text, count -> done[0] = true);
        return until(() -> done[0]);
    }
}
