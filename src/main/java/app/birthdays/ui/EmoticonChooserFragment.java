/*
 * Lets the user pick an emoticon category from a horizontal list and an emoticon from a grid, then
 * passes the chosen preview URL to the hosting GreetingCardChooserActivity for sharing. Each
 * category's list is fetched once through a single reused loader id and kept in a per-instance
 * cache. Each grid cell loads its bitmap in a background task that is cancelled when the cell is
 * recycled or the list is swapped. The selected category lives in a static field, so every
 * instance shares it and it outlives a recreated fragment. When the network comes back online, the
 * load for the current category runs again.
 */
package app.birthdays.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.collections.CollectionUtils;
import app.display.ViewAnimatorKt;
import app.monitor.NetworkStateLiveData;
import app.util.AndroidExtensionsKt;
import app.util.KeyboardUtils;

import com.dormezo.activities.birthday.greeting_card_chooser.GreetingCardChooserActivity;
import com.dormezo.birthdays.general.enums.EmoticonCategory;
import com.dormezo.birthdays.objects.EmoticonCategoryObject;
import com.dormezo.birthdays.objects.EmoticonObject;
import com.dormezo.birthdays.workflows.WFEmoticons;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.concurrency.AsyncTaskEx;
import com.dormezo.syncmecore.concurrency.AsyncTaskManager;
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader;
import com.dormezo.syncmecore.concurrency.LoaderCallbacks;
import com.dormezo.utils.PhoneUtil;
import com.dormezo.utils.analytics.AnalyticsService;
import com.dormezo.utils.images.ImageAccessHelper;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmoticonChooserFragment extends Fragment {
    public static final String TAG = EmoticonChooserFragment.class.getCanonicalName();
    /**
     * One id serves every category: initLoader with this id reuses whatever loader already exists,
     * which is why onLoadFinished checks which category a result belongs to.
     */
    private static final int loaderId = BaseAsyncLoader.getNewUniqueLoaderId();
    @NonNull
    private static EmoticonCategory selectedCategory = EmoticonCategory.BIRTHDAY;
    /**
     * Keyed by category; only non-null results are stored, so a failed fetch is tried again the
     * next time its category is loaded.
     */
    private final Map<EmoticonCategory, ArrayList<EmoticonObject>> emoticonCache = new HashMap<>();
    private HListView categoryList;
    private GridView emoticonGrid;
    private ViewSwitcher viewSwitcher;
    private LayoutInflater inflater;
    private CategoryAdapter categoryAdapter;
    private EmoticonAdapter emoticonAdapter;

    /**
     * The preview image URL serves as the emoticon's id for both analytics and sharing; the cast
     * requires the host to be GreetingCardChooserActivity, captured when the view was created.
     */
    private void onEmoticonClick(FragmentActivity activity,AdapterView parent, View convertView, int position, long id) {
        String itemId = emoticonAdapter.getItem(position).getPreviewImageUrl();
        AnalyticsService.INSTANCE.trackBirthdaysSelectedEmoticon(itemId);
        ((GreetingCardChooserActivity) activity).shareEmoticon(itemId, selectedCategory);
    }

    /**
     * Destroying the loader first makes initLoader build a fresh one, so a category whose fetch
     * returned null is requested again; categories already cached are served from the cache
     * instead.
     */
    private void onNetworkStateChanged(Boolean isOnline) {
            if (isOnline) {
            LoaderManager loaderManager = LoaderManager.getInstance(getActivity());
            loaderManager.destroyLoader(loaderId);
            loadEmoticons();
        }
    }

    private void onCategorySelected(it.sephiroth.android.library.widget.AdapterView parent, View convertView, int position, long id) {
        EmoticonCategory clickedCategory = categoryAdapter.getItem(position).getEmoticonCategory();
        // Tapping the current category again does nothing, so the grid is neither reset nor
        // reloaded.
        if (selectedCategory == clickedCategory) {
            return;
        }
        AnalyticsService.INSTANCE.trackBirthdaysSelectedEmoticonCategory(clickedCategory.getValue());
        EmoticonAdapter emoticonAdapter = this.emoticonAdapter;
        if (emoticonAdapter != null) {
            // Stops bitmap tasks for the old category's cells before the list changes.
            emoticonAdapter.cancelLoading();
        }
        selectedCategory = clickedCategory;
        loadEmoticons();
        // Scrolls back to the first emoticon and redraws the category row so the highlight moves
        // to the new selection.
        emoticonGrid.setSelection(0);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Rows appear in the order they are added here; each pairs a label, its category and an icon.
     */
    private void setupCategories() {
        List<EmoticonCategoryObject> categories = new ArrayList<>();
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__animals_category, EmoticonCategory.ANIMALS, R.drawable.down_bar_animal_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__birthday_category, EmoticonCategory.BIRTHDAY, R.drawable.down_bar_birthday_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__casino_category, EmoticonCategory.CASINO, R.drawable.down_bar_vegas_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__education_category, EmoticonCategory.EDUCATION, R.drawable.down_bar_school_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__emoticons_category, EmoticonCategory.ICONS, R.drawable.down_bar_emoji_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__entertaiment_category, EmoticonCategory.ENTERTAINMENT, R.drawable.down_bar_entertainment_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__holiday_category, EmoticonCategory.HOLIDAYS, R.drawable.down_bar_holiday_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__valentines_category, EmoticonCategory.LOVE, R.drawable.down_bar_love_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__saint_patrick_category, EmoticonCategory.SAINT_PATRICK, R.drawable.down_bar_stpatrick_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__sports_category, EmoticonCategory.SPORTS, R.drawable.down_bar_sports_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__toys_category, EmoticonCategory.TOYS, R.drawable.down_bar_baby_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__travel_category, EmoticonCategory.TRAVEL, R.drawable.down_bar_travel_button));
        categories.add(new EmoticonCategoryObject(R.string.fragment_emoticon_chooser__anniversary_category, EmoticonCategory.ANNIVERSARY, R.drawable.down_bar_wedding_button));
        categoryAdapter = new CategoryAdapter(categories);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener((parent, convertView, position, id) -> onCategorySelected(parent, convertView, position, id));
    }

    /**
     * Shows the cached list at once when present; otherwise it shows the progress child and asks
     * the shared loader for data, which onLoadFinished stores and displays.
     */
    private void loadEmoticons() {
        //try to load from cache
        ArrayList<EmoticonObject> emoticonsFromCache = emoticonCache.get(selectedCategory);
        if (emoticonsFromCache != null) {
            ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.fragment_emoticon_chooser_gridView);
            emoticonAdapter.setEmoticons(emoticonsFromCache);
        }
        else {
            ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, android.R.id.progress);
            LoaderManager loaderManager = LoaderManager.getInstance(getActivity());
            loaderManager.initLoader(loaderId, null,  new LoaderCallbacks<ArrayList<EmoticonObject>>() {
                @Override
                @NonNull
                public Loader<ArrayList<EmoticonObject>> onCreateLoader(int id, Bundle args) {
                    return new EmoticonLoader(getActivity(), selectedCategory);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<EmoticonObject>> genericLoader, ArrayList<EmoticonObject> data) {
                    // Results arriving after the fragment is gone are dropped, since its views can
                    // no longer be updated.
                    if (AndroidExtensionsKt.isFragmentGone(EmoticonChooserFragment.this)) {
                        return;
                    }
                    EmoticonLoader loader = (EmoticonLoader) genericLoader;
                    //save data in cache
                    if (data != null) {
                        // Stored under the loader's own category, not the selected one, so a
                        // result that is now stale still saves a later fetch.
                        emoticonCache.put(loader.category, data);
                    }

                    //re-init loader if this data is not for the current category
                    if (loader.category != selectedCategory) {
                        // The user switched category while this loader ran, for example BIRTHDAY
                        // was loading when ANIMALS was tapped; destroying and re-initialising with
                        // these same callbacks makes onCreateLoader build a loader for the current
                        // category, and the progress child stays visible until that one finishes.
                        loaderManager.destroyLoader(loaderId);
                        loaderManager.initLoader(loaderId, null, this);
                        return;
                    }

                    ViewAnimatorKt.displayChildByIdAnimated(viewSwitcher, R.id.fragment_emoticon_chooser_gridView);

                    // A null result while the device is online is treated as a server failure and
                    // shown as a busy dialog; while offline no dialog appears, and the network
                    // observer retries once the connection returns.
                    if (data == null && PhoneUtil.isInternetOn(EmoticonChooserFragment.this.getActivity())) {
                        ((GreetingCardChooserActivity) getActivity()).setServerBusyDialogVisible(true);
                    }
                    emoticonAdapter.setEmoticons(data);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the emoticon cache outlives the view;
        // onCreateView still runs again and builds fresh views and a new EmoticonAdapter.
        setRetainInstance(true);
    }

    @Override
    public @NonNull
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View emoticonChooserView = inflater.inflate(R.layout.birthdays_fragment_emoticon_chooser, container, false);
        // Must exist before loadEmoticons runs below, which may call setEmoticons on it straight
        // from the cache.
        emoticonAdapter = new EmoticonAdapter();

        categoryList = (HListView) emoticonChooserView.findViewById(R.id.fragment_emoticon_chooser_emoticonHorizontalListView);
        emoticonGrid = (GridView) emoticonChooserView.findViewById(R.id.fragment_emoticon_chooser_gridView);
        emoticonGrid.setAdapter(emoticonAdapter);
        viewSwitcher = (ViewSwitcher) emoticonChooserView.findViewById(R.id.fragment_emoticon_chooser__viewSwitcher);

        FragmentActivity activity = getActivity();
        emoticonGrid.setOnItemClickListener((parent, convertView, position, id) -> onEmoticonClick(activity, parent, convertView, position, id));
        setupCategories();
        // setupCategories and loadEmoticons rely on categoryList, emoticonGrid and viewSwitcher
        // being assigned above.
        loadEmoticons();
        // Bound to the view lifecycle, so the observer stops when the view is destroyed.
        new NetworkStateLiveData(getActivity()).observe(getViewLifecycleOwner(), this::onNetworkStateChanged);
        return emoticonChooserView;
    }

    @Override
    public void onDestroy() {
        // Cancels pending image tasks so none of them finish after the fragment is destroyed.
        emoticonAdapter.cancelLoading();
        super.onDestroy();
    }

    /**
     * Fetches one category's emoticons off the main thread; its category field is read back in
     * onLoadFinished to tell which category a result belongs to.
     */
    private static class EmoticonLoader extends BaseAsyncLoader<ArrayList<EmoticonObject>> {
        private final EmoticonCategory category;

        public EmoticonLoader(Context context, EmoticonCategory category) {
            super(context);
            this.category = category;
        }

        @WorkerThread
        @Override
        public ArrayList<EmoticonObject> loadInBackground() {
            return new WFEmoticons().getEmoticonsByCategory(category);
        }
    }

    /**
     * Stored as the cell's tag so a recycled cell can find its image view and cancel the bitmap
     * task still running for its previous item.
     */
    private static class EmoticonViewHolder {
        private ImageView imageView;
        private AsyncTaskEx<Void, Void, Bitmap> loadTask;
    }

    /**
     * Feeds the grid from the current category's list and loads each cell's preview bitmap, square
     * at imageSize pixels, through taskManager.
     */
    private class EmoticonAdapter extends BaseAdapter {
        private ArrayList<EmoticonObject> emoticons;
        private final int imageSize  = getResources().getDimensionPixelSize(R.dimen.fragment_emoticon_chooser__emoticon_size);
        private final AsyncTaskManager taskManager = new AsyncTaskManager(1, 5, 10);

        /**
         * Pending image tasks are cancelled before the list is replaced, so bitmaps meant for the
         * old list are not written into cells now showing the new one.
         */
        public void setEmoticons(ArrayList<EmoticonObject> emoticons) {
            taskManager.cancelAll(true);
            this.emoticons = emoticons;
            notifyDataSetChanged();
        }

        void cancelLoading() {
            taskManager.cancelAll(true);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            EmoticonViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.birthdays_fragment_emoticon_chooser_emoticon, viewGroup, false);
                holder = new EmoticonViewHolder();
                holder.imageView = convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (EmoticonViewHolder) convertView.getTag();
            }

            //canceling existing task if we have so we can reuse the cell
            if (holder.loadTask != null && !holder.loadTask.isCancelled()) {
                holder.loadTask.cancel(true);
            }

            //first, load from existing if we can
            String urlToLoad = getItem(i).getPreviewImageUrl();
            // This first lookup runs on the main thread with different flags from the background
            // lookup below; on a hit the bitmap is shown at once and no task is started.
            Bitmap cachedBitmap = ImageAccessHelper.INSTANCE.getBitmap(urlToLoad, imageSize, imageSize, true, false, false, true);
            if (cachedBitmap != null) {
                holder.imageView.setImageBitmap(cachedBitmap);
            }
            else {
                //not available yet, load from disk or download
                holder.imageView.setImageResource(R.drawable.fragment_emoticon_chooser__loading_emoticon_background);
                holder.loadTask = new AsyncTaskEx<Void, Void, Bitmap>() {
                    @Override
                    public Bitmap doInBackground(Void... params) {
                        return ImageAccessHelper.INSTANCE.getBitmap(urlToLoad, imageSize, imageSize, false, true, true, true);
                    }

                    @Override
                    public void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            holder.imageView.setImageBitmap(result);
                        }
                        // Clearing the reference lets the next getView for this cell skip
                        // cancelling a task that has already finished.
                        holder.loadTask = null;
                    }
                };

                taskManager.submit(holder.loadTask);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // emoticons is null until the first setEmoticons call and can be set to null by a
            // failed load, so the count goes through sizeSafe rather than calling size() directly.
            return CollectionUtils.sizeSafe(emoticons);
        }

        @Override
        public EmoticonObject getItem(int i) {
            // Not null-checked; the grid only asks for positions below getCount.
            return emoticons.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Renders each category as an icon with a label and darkens the icon of the selected category.
     */
    private class CategoryAdapter extends BaseAdapter {
        private class CategoryViewHolder {
            public ImageView icon;
            public TextView label;
        }

        private final List<EmoticonCategoryObject> categories;
        private final LayoutInflater inflater;

        private CategoryAdapter(List<EmoticonCategoryObject> categories) {
            this.categories = categories;
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            CategoryViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.birthdays_greeting_card_categories, viewGroup, false);

                holder = new CategoryViewHolder();
                holder.label = (TextView) convertView.findViewById(android.R.id.text1);
                holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);

                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            holder.icon.setImageResource(getItem(i).getCategoryIconId());

            holder.label.setText(getItem(i).getCategoryNameResId());

            // Compares the row's category id with the static selection; a match gets a grey
            // multiply filter that scales each colour channel by 123/255, about 48%.
            if (getItemId(i) == selectedCategory.getValue()) {
                holder.icon.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
            } else {
                // Recycled rows may still carry the filter from an earlier selection, so it is
                // cleared explicitly here.
                KeyboardUtils.setViewVisibility(holder.icon, View.VISIBLE);
                holder.icon.setColorFilter(null);
            }
            return convertView;
        }

        @Override
        public EmoticonCategoryObject getItem(int position) {
            return categories.get(position);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public long getItemId(int position) {
            // Serves as the row id, which getView compares with selectedCategory.getValue().
            return categories.get(position).getCategoryId();
        }
    }
}
