/*
 * Shows a bar of eight greeting card categories above a circular, endless card list, and fetches
 * the selected category's cards through a LoaderManager loader, caching each result per category.
 * Choosing a category updates the highlight and clears the list, then either shows cached cards at
 * once or shows the ViewSwitcher's progress child until the loader delivers. The instance is
 * retained across configuration changes, so onCreateView reuses its view, adapters and cache. A
 * network observer can trigger a fresh load, and tapping a card asks the hosting activity to open
 * the editor.
 */
package app.greetingcard.chooser;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.birthdays.ui.StickyHeaderDecorator;
import app.display.ViewAnimatorKt;
import app.monitor.NetworkStateLiveData;
import app.prefs.AppPreferences;
import app.util.AndroidExtensionsKt;
import app.util.KeyboardUtils;

import com.dormezo.activities.birthday.greeting_card_chooser.GreetingCardChooserActivity;
import com.dormezo.birthdays.general.enums.GreetingCardCategory;
import com.dormezo.birthdays.infrastructure.ui.custom_views.circlelist.CircleListView;
import com.dormezo.birthdays.infrastructure.ui.custom_views.circlelist.CircularViewModifier;
import com.dormezo.birthdays.objects.GreetingCardCategoryObject;
import com.dormezo.birthdays.objects.GreetingCardObject;
import com.dormezo.birthdays.workflows.WFGreetingCard;
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader;
import com.dormezo.syncmecore.concurrency.LoaderCallbacks;
import com.dormezo.syncmeapp.R;
import com.dormezo.utils.PhoneUtil;
import com.dormezo.utils.analytics.AnalyticsService;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GreetingCardChooserFragment extends Fragment {

    /**
     * Every load uses this one id, so only one card loader exists under it, and a category change
     * reuses that loader instead of starting a second.
     */
    private static final int LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId();
    public static final String CLASS_CANONICAL_NAME = GreetingCardChooserFragment.class.getCanonicalName();

    private HListView listView;
    private ViewSwitcher viewSwitcher;
    private CategoryAdapter categoryAdapter;
    private GreetingCardAdapter cardAdapter;
    private GreetingCardCategory selectedCategory = GreetingCardCategory.BIRTHDAY;
    /**
     * Cards already fetched, keyed by category; only non-null results are stored, so a failed
     * fetch runs again on the next visit.
     */
    private final Map<GreetingCardCategory, ArrayList<GreetingCardObject>> cardsByCategory = new HashMap<>();
    private CircleListView circleList;
    private View rootView;
    /**
     * Set once the circle list centers an item, and saved with the state, so a restored view can
     * scroll back to center.
     */
    private boolean centered;
    /**
     * False only during the first onCreateView of this instance; it limits the tutorial check to
     * that first call.
     */
    private boolean initialized;

    HListView getListView() {
        return listView;
    }

    CircleListView getCircleList() {
        return circleList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance alive across configuration changes is what lets onCreateView reuse
        // rootView and the cache instead of rebuilding them.
        setRetainInstance(true);
    }

    private void onCardCentered(View view, int i) {
        centered = true;
    }

    private void onLoadRequested(Boolean loadRequested) {
        if (loadRequested) {
            // The loader is destroyed first because initLoader with an existing id would reattach
            // to the old loader instead of fetching again.
            LoaderManager.getInstance(getActivity()).destroyLoader(LOADER_ID);
            loadCards();
        }
    }

    private void onCategoryClicked(AdapterView adapterView, View view, int i, long l) {
        GreetingCardCategory categoryObject = categoryAdapter.getItem(i).getGreetingCardCategory();
        // Tapping the category that is already selected does nothing: no event is tracked and no
        // load runs.
        if (selectedCategory == categoryObject) {
            return;
        }

        AnalyticsService.INSTANCE.trackBirthdaysSelectedGreetingCardCategory(categoryObject.getValue());
        selectedCategory = categoryObject;
        loadCards();
    }

    private void setupCategories() {
        // The bar shows the categories in this order; BIRTHDAY, the default selection, sits at
        // position 2.
        List<GreetingCardCategoryObject> categories = new ArrayList<>();
        categories.add(new GreetingCardCategoryObject(R.string.fragment_greeting_card_chooser__congratulations_category, GreetingCardCategory.CONGRATULATIONS, R.drawable.down_bar_greetings_button));
        categories.add(new GreetingCardCategoryObject(R.string.fragment_greeting_card_chooser__holiday_category, GreetingCardCategory.HOLIDAY, R.drawable.down_bar_holiday_button));
        categories.add(new GreetingCardCategoryObject(R.string.fragment_greeting_card_chooser__birthday_category, GreetingCardCategory.BIRTHDAY, R.drawable.down_bar_birthday_button));
        categories.add(new GreetingCardCategoryObject(R.string.fragment_greeting_card_chooser__valentiens_category, GreetingCardCategory.VALENTINES, R.drawable.down_bar_love_button));
        categories.add(new GreetingCardCategoryObject(R.string.fragment_greeting_card_chooser__vacation_category, GreetingCardCategory.VACATION, R.drawable.down_bar_vacation_button));
        categories.add(new GreetingCardCategoryObject(R.string.fragment_greeting_card_chooser__birth_category, GreetingCardCategory.BITRH, R.drawable.down_bar_baby_button));
        categories.add(new GreetingCardCategoryObject(R.string.fragment_greeting_card_chooser__mother_day_category, GreetingCardCategory.MOTHERS_DAY, R.drawable.down_bar_mom_button));
        categories.add(new GreetingCardCategoryObject(R.string.fragment_greeting_card_chooser__get_well_category, GreetingCardCategory.GET_WELL, R.drawable.down_bar_get_well_button));
        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        listView.setAdapter(categoryAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> GreetingCardChooserFragment.this.onCategoryClicked(parent, view, position, id));
    }

    private void loadCards() {

        final FragmentActivity activity = getActivity();
        // The highlight is updated before loading, so the tapped category shows as selected even
        // while the progress view is up.
        categoryAdapter.setSelectedCategory(selectedCategory);
        categoryAdapter.notifyDataSetChanged();

        final ArrayList<GreetingCardObject> cachedCards = cardsByCategory.get(selectedCategory);
        // Clearing first makes every list position blank and invisible, so the previous category's
        // cards never show under the new selection.
        cardAdapter.setCards(null);
        final LoaderManager loaderManager = LoaderManager.getInstance(activity);
        if (cachedCards != null) {
            ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.circle_list);
            cardAdapter.setCards(cachedCards);
            // Starting at the middle of Integer.MAX_VALUE positions, 1073741823, leaves room to
            // scroll far either way around the wrapping list.
            circleList.setSelection(cardAdapter.getCount() / 2);
            circleList.smoothScrollToPosition(cardAdapter.getCount() / 2);
        } else {
            ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, android.R.id.progress);

            // If a loader with this id still exists for an earlier category, initLoader keeps it
            // and only swaps in these callbacks; onLoadFinished then sees the mismatch and
            // restarts it.
            loaderManager.initLoader(LOADER_ID, null, new LoaderCallbacks<ArrayList<GreetingCardObject>>() {
                @NonNull
                @Override
                public Loader<ArrayList<GreetingCardObject>> onCreateLoader(int id, Bundle args) {
                    // Reads selectedCategory when the loader is created, which after a restart is
                    // the category current at that moment.
                    return new CategoryCardLoader(activity, selectedCategory);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<GreetingCardObject>> loader, ArrayList<GreetingCardObject> data) {
                    if (AndroidExtensionsKt.isFragmentGone(GreetingCardChooserFragment.this)) {
                        return;
                    }
                    CategoryCardLoader cardLoader = (CategoryCardLoader) loader;
                    if (data != null) {
                        // Stored under the category the loader ran for, even if the user has moved
                        // on, so a later visit to that category needs no fetch.
                        cardsByCategory.put(cardLoader.getCategory(), data);
                    }
                    // The category changed while loading: restart for the current one
                    if (cardLoader.getCategory() != selectedCategory) {
                        loaderManager.destroyLoader(LOADER_ID);
                        loaderManager.initLoader(LOADER_ID, null, this);
                        return;
                    }

                    ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.circle_list);

                    // A null result while the device reports internet access counts as a server
                    // failure and raises the activity's busy dialog; the list is still set to
                    // null, which leaves it blank.
                    if (data == null && PhoneUtil.isInternetOn(getActivity())) {
                        ((GreetingCardChooserActivity) getActivity()).setServerBusyDialogVisible(true);
                    }
                    cardAdapter.setCards(data);
                    circleList.setSelection(cardAdapter.getCount() / 2);
                    circleList.smoothScrollToPosition(cardAdapter.getCount() / 2);
                }
            });
        }
    }

    private static class CategoryCardLoader extends BaseAsyncLoader<ArrayList<GreetingCardObject>> {
        private final GreetingCardCategory category;

        protected CategoryCardLoader(Context context, GreetingCardCategory category) {
            super(context);
            this.category = category;
        }

        @WorkerThread
        @Override
        public ArrayList<GreetingCardObject> loadInBackground() {
            return new WFGreetingCard().getGreetingCardsByCategory(category);
        }

        public GreetingCardCategory getCategory() {return category;}
    }


    @Override
    public @NonNull View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // A retained instance already has its view; it is passed to KeyboardUtils.removeFromParent
        // and returned again, so setup and the first load run only once per instance.
        if (rootView != null) {
            KeyboardUtils.removeFromParent(rootView);
        } else {
            rootView = inflater.inflate(R.layout.birthdays_fragment_greeting_card_chooser, container, false);
            listView = rootView.findViewById(R.id.horizontalListView);
            viewSwitcher = rootView.findViewById(R.id.fragment_greeting_card_chooser__viewSwitcher);
            circleList = rootView.findViewById(R.id.circle_list);
            circleList.setViewModifier(new CircularViewModifier());
            circleList.setOnItemCenteredListener((view, i) -> GreetingCardChooserFragment.this.onCardCentered(view, i));
            // The anonymous subclass supplies the click action and reads selectedCategory at click
            // time, so the editor gets the category shown now.
            cardAdapter = new GreetingCardAdapter(activity) {
                @Override
                void onCardSelected(@NonNull GreetingCardObject card) {
                    ((GreetingCardChooserActivity) getActivity()).openGreetingCardEditor(card, selectedCategory);
                }
            };

            circleList.setAdapter(cardAdapter);
            circleList.setSimpleScrollListener(new CenteringScrollListener(this));

            setupCategories();

            loadCards();
        }


        // Restores the card list position and the centered flag written by onSaveInstanceState;
        // the keys must match the ones used there.
        if (savedInstanceState != null) {
            Parcelable parcelable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                    savedInstanceState.getParcelable("SAVED_STATE_LISTVIEW", Parcelable.class) :
                    savedInstanceState.getParcelable("SAVED_STATE_LISTVIEW");
            circleList.onRestoreInstanceState(parcelable);
            centered = savedInstanceState.getBoolean("SAVED_STATE_CENTERED_LISTVIEW_ITEM");
            if (centered) {
                circleList.scrollToCenter();
            }
        }


        FragmentManager fm = activity.getSupportFragmentManager();
        StickyHeaderDecorator sticky = (StickyHeaderDecorator) fm.findFragmentByTag(StickyHeaderDecorator.TAG);
        // The tutorial shows only if none is attached yet, this is the instance's first view, and
        // the preference says it was never shown; the preference is set at once so it appears
        // once.
        if (sticky == null && !initialized && !AppPreferences.instance.getGreetingsCardsTutorialShown()) {
            new StickyHeaderDecorator().show(fm, StickyHeaderDecorator.TAG);
            AppPreferences.instance.setGreetingsCardsTutorialShown(true);
        }

        initialized = true;

        // A new observer is registered for each created view and tied to that view's lifecycle, so
        // it stops with the view; onLoadRequested reloads when it receives true.
        NetworkStateLiveData networkState = new NetworkStateLiveData(getActivity().getApplication());
        networkState.observe(getViewLifecycleOwner(), this::onLoadRequested);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cardAdapter != null) {
            // Cancels the queued and running preview loads only when the fragment itself is
            // destroyed, since the retained adapter outlives each of its views.
            cardAdapter.cancelLoads();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("SAVED_STATE_LISTVIEW", circleList.onSaveInstanceState());
        outState.putBoolean("SAVED_STATE_CENTERED_LISTVIEW_ITEM", centered);
    }

}
