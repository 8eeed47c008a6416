/*
 * The album list of the photo chooser. It gives BasePhotoChooserFragment the /me/albums Graph
 * path, the fields to fetch and a Gson mapping from JSON to FBAlbumMetaData; the base class does
 * the loading, state and clicks. Each row uses the platform two-line item, with the album name
 * above its photo count.
 */
package com.dormezo.activities.birthday.social_photo_chooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sn_managers.fb.responses.custom.FBAlbumMetaData;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;

/** The user's Facebook albums; a tap hands the album to the OnAlbumSelectedListener host. */
public class AlbumsFragment extends BasePhotoChooserFragment<FBAlbumMetaData> {
	public static final String TAG = AlbumsFragment.class.getName();
	private final Gson gson = new Gson();

	@Override protected AbsListView createListView() {
		return new ListView(requireContext());
	}

	@Override protected String getGraphPath() {
		return "/me/albums";
	}

	@Override protected String getFields() {
		return "id,name,count,cover_photo";
	}

	@Nullable @Override protected FBAlbumMetaData parseItem(@Nullable JSONObject json) {
		// A null entry parses to null, which the base class leaves out of the list.
		return json == null ? null : gson.fromJson(json.toString(), FBAlbumMetaData.class);
	}

	@Override protected View bindItemView(FBAlbumMetaData item, View convertView, ViewGroup parent) {
		// Reuses convertView when the list passes one and inflates a new row only otherwise.
		View view = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(item.getNumberOfPhotos()));
		return view;
	}

	@Override protected void onItemChosen(FBAlbumMetaData item) {
		// A tap reaches the host only when it implements OnAlbumSelectedListener; otherwise it
		// does nothing.
		if (getActivity() instanceof OnAlbumSelectedListener) {
			((OnAlbumSelectedListener) getActivity()).onAlbumSelected(item);
		}
	}

	@Override protected void writeItems(@NonNull Bundle outState, String key, ArrayList<FBAlbumMetaData> items) {
		// Saved as a Parcelable list, which the base class reuses only after a configuration
		// change.
		outState.putParcelableArrayList(key, items);
	}

	@Nullable @Override protected ArrayList<FBAlbumMetaData> readItems(@NonNull Bundle state, String key) {
		return state.getParcelableArrayList(key);
	}
}
