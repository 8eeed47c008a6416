/*
 * Shared base for the photo chooser lists. onCreateView builds the subclass's list, attaches the
 * adapter over items and, unless items are already loaded, starts one Graph GET. onLoaded replaces
 * items with the parsed entries and refreshes the adapter. items, loaded and loading are the state
 * these steps share. Saved state can be passed in early through restoreState; onCreate calls it
 * only when nothing has been loaded yet.
 */
package com.dormezo.activities.birthday.social_photo_chooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A Facebook list (photos or albums) shown in an AbsListView. The loaded items are kept in the
 * saved state only for a configuration change; a new process loads them again.
 */
public abstract class BasePhotoChooserFragment<T> extends Fragment {
	private static final String CHANGING_CONFIGURATIONS = "CHANGING_CONFIGURATIONS";
	private static final String ITEMS_STATE = "ITEMS_STATE";

	/**
	 * Backs the adapter; restoreState and onLoaded clear it and fill it again.
	 */
	protected final ArrayList<T> items = new ArrayList<>();
	/**
	 * Once true, onCreateView shows items without making a request.
	 */
	private boolean loaded;
	/**
	 * Set while a request is in flight, so load does not start a second one.
	 */
	private boolean loading;
	protected final BaseAdapter adapter = new BaseAdapter() {
		@Override public int getCount() {
			return items.size();
		}

		@Override public T getItem(int position) {
			return items.get(position);
		}

		@Override public long getItemId(int position) {
			// The position is used as the id, so ids change when items change.
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			return bindItemView(items.get(position), convertView, parent);
		}
	};

	/**
	 * restoreState reuses the saved items only when this flag was written as true.
	 */
	public static void putChangingConfigurations(@NonNull Bundle bundle, boolean changingConfigurations) {
		bundle.putBoolean(CHANGING_CONFIGURATIONS, changingConfigurations);
	}

	/** Takes back what onSaveInstanceState wrote; called before the fragment is attached. */
	public void restoreState(@Nullable Bundle state) {
		if (state == null) {
			return;
		}
		restoreArguments(state);
		ArrayList<T> saved = readItems(state, ITEMS_STATE);
		// Needs both the flag and readable items; otherwise the list stays empty with loaded
		// false, and onCreateView fetches again.
		if (state.getBoolean(CHANGING_CONFIGURATIONS) && saved != null) {
			items.clear();
			items.addAll(saved);
			loaded = true;
		}
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when restoreState already loaded items before the fragment was attached, so they
		// are not restored twice.
		if (savedInstanceState != null && !loaded) {
			restoreState(savedInstanceState);
		}
	}

	@Override public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		saveArguments(outState);
		// Items are always written; whether they are used is decided by the flag when they are
		// restored.
		writeItems(outState, ITEMS_STATE, items);
	}

	@Nullable @Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		AbsListView listView = createListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onItemChosen(items.get(position)));
		if (!loaded) {
			load();
		}
		return listView;
	}

	private void load() {
		// With no current access token nothing is requested, and loaded stays false, so the next
		// onCreateView tries again.
		if (loading || AccessToken.getCurrentAccessToken() == null) {
			return;
		}
		loading = true;
		Bundle parameters = new Bundle();
		parameters.putString("fields", getFields());
		// Requests a single page of up to 100 entries, and no further pages are fetched.
		parameters.putString("limit", "100");
		new GraphRequest(AccessToken.getCurrentAccessToken(), getGraphPath(), parameters, HttpMethod.GET, this::onLoaded).executeAsync();
	}

	private void onLoaded(GraphResponse response) {
		loading = false;
		JSONObject body = response.getJSONObject();
		JSONArray data = body == null ? null : body.optJSONArray("data");
		// On an error or a missing "data" array the old items stay and loaded stays false; loading
		// is already reset, so a later attempt can run.
		if (response.getError() != null || data == null) {
			return;
		}
		items.clear();
		for (int i = 0; i < data.length(); i++) {
			// Entries that are not objects come back as null from optJSONObject, and null items
			// from parseItem are skipped: a three-entry array with one bad entry gives two items.
			T item = parseItem(data.optJSONObject(i));
			if (item != null) {
				items.add(item);
			}
		}
		loaded = true;
		adapter.notifyDataSetChanged();
	}

	protected abstract AbsListView createListView();

	protected abstract String getGraphPath();

	protected abstract String getFields();

	@Nullable
	protected abstract T parseItem(@Nullable JSONObject json);

	protected abstract View bindItemView(T item, View convertView, ViewGroup parent);

	protected abstract void onItemChosen(T item);

	/**
	 * Hook for subclass arguments, paired with restoreArguments; both do nothing by default.
	 */
	protected void saveArguments(@NonNull Bundle outState) {
	}

	protected void restoreArguments(@NonNull Bundle state) {
	}

	protected abstract void writeItems(@NonNull Bundle outState, String key, ArrayList<T> items);

	@Nullable
	protected abstract ArrayList<T> readItems(@NonNull Bundle state, String key);
}
