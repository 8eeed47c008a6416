/*
 * Shows a three-column grid of Facebook photos from the Graph path that albumId selects; the base
 * class does the fetching, the list and the saved state through the overridden hooks. parseItem
 * turns each JSON photo into a pair of URLs: the smallest image, which the cell loads as a
 * thumbnail, and the image whose longer side is nearest targetPhotoSize, which goes to the host on
 * a tap. Items already parsed keep the choice made with the target size set at that time. The
 * pairs are flattened into one string list for the bundle and rebuilt when read back.
 */
package com.dormezo.activities.birthday.social_photo_chooser;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A grid of the user's Facebook photos, or of one album's when an album id is set. A tap hands
 * the URL of the photo's image closest to the target size to the OnPhotoUrlChosenListener host.
 */
public class PhotosFragment extends BasePhotoChooserFragment<String[]> {
	public static final String TAG = PhotosFragment.class.getName();
	private static final String ALBUM_ID_STATE = "ALBUM_ID_STATE";
	private static final String TARGET_SIZE_STATE = "TARGET_SIZE_STATE";

	private String albumId;
	private int targetPhotoSize;

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setTargetPhotoSize(int targetPhotoSize) {
		this.targetPhotoSize = targetPhotoSize;
	}

	@Override protected AbsListView createListView() {
		GridView gridView = new GridView(requireContext());
		gridView.setNumColumns(3);
		return gridView;
	}

	@Override protected String getGraphPath() {
		// With no album id the user's own photos are listed; albumId "123" gives "/123/photos".
		return albumId == null ? "/me/photos" : "/" + albumId + "/photos";
	}

	@Override protected String getFields() {
		return "id,images";
	}

	/** Item: {thumbnail URL, URL of the image closest to the target size}. */
	@Nullable @Override protected String[] parseItem(@Nullable JSONObject json) {
		// One pass finds both picks. For target 600 and images with longer sides 960, 600 and 130,
		// best is the 600 image (diff 0) and smallest is the 130 one. Because the comparisons are
		// strict, a tie keeps the earlier image.
		JSONArray images = json == null ? null : json.optJSONArray("images");
		if (images == null || images.length() == 0) {
			return null;
		}
		String best = null;
		String smallest = null;
		int bestDiff = Integer.MAX_VALUE;
		int smallestSide = Integer.MAX_VALUE;
		for (int i = 0; i < images.length(); i++) {
			JSONObject image = images.optJSONObject(i);
			if (image == null) {
				continue;
			}
			// A missing width or height counts as 0.
			int side = Math.max(image.optInt("width"), image.optInt("height"));
			String source = image.optString("source", null);
			int diff = Math.abs(side - targetPhotoSize);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = source;
			}
			if (side < smallestSide) {
				smallestSide = side;
				smallest = source;
			}
		}
		// The photo is dropped when the image nearest the target has no source.
		return best == null ? null : new String[]{smallest, best};
	}

	@Override protected View bindItemView(String[] item, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
		// Cells are square at a third of the grid width. Before layout the width is 0, so the
		// height falls back to WRAP_CONTENT.
		int side = parent.getWidth() / 3;
		imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side > 0 ? side : ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Glide.with(imageView).load(item[0]).into(imageView);
		return imageView;
	}

	@Override protected void onItemChosen(String[] item) {
		// Nothing happens when the host activity does not implement the listener.
		if (getActivity() instanceof OnPhotoUrlChosenListener) {
			((OnPhotoUrlChosenListener) getActivity()).onPhotoUrlChosen(item[1]);
		}
	}

	@Override protected void saveArguments(@NonNull Bundle outState) {
		outState.putString(ALBUM_ID_STATE, albumId);
		outState.putInt(TARGET_SIZE_STATE, targetPhotoSize);
	}

	@Override protected void restoreArguments(@NonNull Bundle state) {
		// A missing key leaves the value set before restore in place.
		albumId = state.getString(ALBUM_ID_STATE, albumId);
		targetPhotoSize = state.getInt(TARGET_SIZE_STATE, targetPhotoSize);
	}

	@Override protected void writeItems(@NonNull Bundle outState, String key, ArrayList<String[]> items) {
		// Pairs are flattened in order, so {t0,b0},{t1,b1} becomes [t0,b0,t1,b1].
		ArrayList<String> flat = new ArrayList<>();
		for (String[] item : items) {
			flat.add(item[0]);
			flat.add(item[1]);
		}
		outState.putStringArrayList(key, flat);
	}

	@Nullable @Override protected ArrayList<String[]> readItems(@NonNull Bundle state, String key) {
		ArrayList<String> flat = state.getStringArrayList(key);
		if (flat == null) {
			return null;
		}
		ArrayList<String[]> items = new ArrayList<>();
		// The list is read back two entries at a time; an odd trailing entry, as in a list of 5,
		// is dropped.
		for (int i = 0; i + 1 < flat.size(); i += 2) {
			items.add(new String[]{flat.get(i), flat.get(i + 1)});
		}
		return items;
	}
}
