/*
 * Lets the user pick where a birthday contact's photo should come from, and returns the choice to
 * the caller as a result. Options are grouped into titled sections and shown in a pinned-header
 * list. The gallery option opens an image picker, and the contact-photo option returns the contact
 * key at once. When the gallery is the only option, the list is skipped and the picker opens
 * directly. Each row first tries a quick thumbnail without network access. If that yields nothing,
 * it shows a placeholder and loads the thumbnail on the shared executor. That load is cancelled
 * when the row is reused and when the activity is destroyed.
 */
package com.dormezo.activities.birthday;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.dormezo.birthdays.helpers.StringHelper;
import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.sync.sync_model.SyncFieldsContainer;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.concurrency.AsyncTaskEx;
import com.dormezo.syncmecore.concurrency.AsyncTaskManager;
import com.dormezo.tools.ui.customViews.pinned_header_listview.IndexedPinnedHeaderListViewAdapter;
import com.dormezo.tools.ui.customViews.pinned_header_listview.PinnedHeaderListView;
import com.dormezo.utils.ContextEx;
import com.dormezo.utils.ThirdPartyIntentsUtil;
import com.dormezo.utils.analytics.AnalyticsService;
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity;
import com.dormezo.utils.images.ContactImagesManager;

import app.collections.CollectionUtils;
import app.contacts.ContactCache;
import app.permissions.groups.ContactsGroup;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import permissions.PermissionGroup;

import ui.ColorUtils;

public class BirthdayPhotoSourceChooserActivity extends TrackableBaseActionBarActivity {
	private static final String EXTRA_BIRTHDAY_OBJECT = "EXTRA_BIRTHDAY_OBJECT";
	private static final String EXTRA_TARGET_PHOTO_SIZE_TO_GET = "EXTRA_TARGET_PHOTO_SIZE_TO_GET";

	private static final String EXTRA_CONTACT_KEY = "EXTRA_CONTACT_KEY";
	private static final String EXTRA_PHOTO_URL = "EXTRA_PHOTO_URL";

	/**
	 * Executor for the background thumbnail loads started in getView; onDestroy cancels its tasks.
	 */
	final AsyncTaskManager executor = new AsyncTaskManager(1, 3, 10);
	private PinnedHeaderListView listView;
	private LayoutInflater inflater;
	private int pinnedHeaderBackgroundColor;
	private int pinnedHeaderTextColor;
	private PhotoSourceAdapter adapter;

	/**
	 * The adapter's flat position maps straight to an option, and the option decides what happens
	 * next.
	 */
	private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoSourceOption option = adapter.getItem(position);
		option.onSelected();
	}

	/**
	 * One selectable source. loadThumbnail(true) is the quick attempt made while binding a row;
	 * loadThumbnail(false) runs off the UI thread and may use the network. Null means the row
	 * shows the camera placeholder.
	 */
	private static abstract class PhotoSourceOption {
		private final String title;

		PhotoSourceOption(String title) {
			this.title = title;
		}

		@Nullable
		abstract Bitmap loadThumbnail(boolean ignoreLoadingFromNetwork);

		public abstract void onSelected();
	}

	private static class PhotoSourceSection {
		private final List<PhotoSourceOption> items = new ArrayList<>();
		String title;

		@Override
		@NonNull
		public String toString() {
			return title + ":" + StringHelper.join(',', items);
		}
	}

	/**
	 * Requires adapter and both header colors to be set first, as onCreateWithAllPermissionsGiven
	 * does.
	 */
	private void setupListView() {
		adapter.setPinnedHeaderBackgroundColor(pinnedHeaderBackgroundColor);
		adapter.setPinnedHeaderTextColor(pinnedHeaderTextColor);
		listView.setPinnedHeaderView(inflater.inflate(R.layout.pinned_header_listview_header, listView, false));
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setOnScrollListener(adapter); // pass scroll events to the adapter
		listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
	}

	/**
	 * Stored as the row view's tag so recycled rows reuse their lookups. pendingLoad holds the
	 * row's in-flight thumbnail load so it can be cancelled when the row is rebound.
	 */
	private static class PhotoSourceViewHolder extends RecyclerView.ViewHolder {
		private final ImageView imageView;
		private final TextView titleView;
		private final TextView headerTextView;
		public AsyncTaskEx<Void, Void, Bitmap> pendingLoad;

		public PhotoSourceViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.activity_birthday_photo_source_chooser__listview_item__albumCoverImageView);
			titleView = itemView.findViewById(R.id.activity_birthday_photo_source_chooser__listview_item__albumSourceTitleTextView);
			headerTextView = itemView.findViewById(R.id.header_text);
		}
	}

	private class PhotoSourceAdapter extends IndexedPinnedHeaderListViewAdapter {
		private final List<PhotoSourceOption> items = new ArrayList<>();

		/**
		 * Flattens the sections into one item list and builds two maps for the section indexer. An
		 * empty or null list clears the indexer and just refreshes the list.
		 */
		private void applySections(List<PhotoSourceSection> sections) {
			items.clear();
			if (CollectionUtils.isEmptyCollection(sections)) {
				setSectionIndexer(null);
				notifyDataSetChanged();
				return;
			}
			final String[] titles = new String[sections.size()];
			final SparseIntArray positionToSection = new SparseIntArray();
			final SparseIntArray sectionToPosition = new SparseIntArray();

			// Starts at -1 so the first section begins at position 0. With section sizes 2 and 1:
			// section 0 maps to 0, positions 0 and 1 map to section 0, and itemSum becomes 1. Then
			// section 1 maps to 2, position 2 maps to section 1, and itemSum becomes 2.
			int itemSum = -1;
			for (int i = 0; i < sections.size(); i++) {
				PhotoSourceSection section = sections.get(i);
				sectionToPosition.put(i, itemSum + 1);
				titles[i] = section.title;
				items.addAll(section.items);
				for (int j = 0; j < section.items.size(); j++) {
					positionToSection.put(itemSum + j + 1, i);
				}
				itemSum += section.items.size();
			}

			setSectionIndexer(new SectionIndexer() {
				@Override
				public String[] getSections() {
					return titles;
				}

				@Override
				public int getSectionForPosition(int position) {
					// Keys were added as the consecutive positions 0..n-1, so the sorted index
					// equals the position.
					return positionToSection.valueAt(position);
				}

				@Override
				public int getPositionForSection(int section) {
					// Clamps the request. Any section at or below 0, or no sections, gives
					// position 0. A section past the end uses the last one, so with sections of
					// sizes 2 and 1, section 5 becomes 1 and returns position 2.
					int sectionsSize = sectionToPosition.size();
					if (section <= 0 || sectionsSize == 0)
						return 0;
					if (section >= sectionsSize) {
						section = (sectionsSize - 1);
					}
					return sectionToPosition.valueAt(section);
				}
			});
			notifyDataSetChanged();
		}

		@Override
		public PhotoSourceOption getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			PhotoSourceViewHolder holder;
			// A fresh row gets a new holder stored in its tag; a recycled row reads the holder
			// back from its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_birthday_photo_source_chooser__listview_item, parent, false);
				holder = new PhotoSourceViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PhotoSourceViewHolder) convertView.getTag();
			}

			final PhotoSourceOption option = getItem(position);

			// set album title
			holder.titleView.setText(option.title);

			// set album cover
			final Bitmap loadedThumbnail = option.loadThumbnail(true);
			// A recycled row may still have a load pending for its previous item, so that load is
			// cancelled before this item's thumbnail is set.
			if (holder.pendingLoad != null) {
				holder.pendingLoad.cancel(true);
				holder.pendingLoad = null;
			}

			if (loadedThumbnail != null) {
				holder.imageView.setImageBitmap(loadedThumbnail);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				// Placeholder first, then a background retry with network allowed. A null result
				// leaves the placeholder in place, and pendingLoad is cleared either way when the
				// task finishes.
				holder.imageView.setImageResource(R.drawable.ic_camera);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				// Captured as final so the anonymous task can update this row once its load
				// completes.
				final PhotoSourceViewHolder pendingHolder = holder;
				holder.pendingLoad = new AsyncTaskEx<Void, Void, Bitmap>() {
					@Override
					public Bitmap doInBackground(Void... params) {
						return option.loadThumbnail(false);
					}

					@Override
					public void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (result != null) {
							pendingHolder.imageView.setImageBitmap(result);
							pendingHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
						pendingHolder.pendingLoad = null;
					}
				};

				executor.submit(holder.pendingLoad);
			}

			bindSectionHeader(holder.headerTextView, null, position);
			return convertView;
		}
	}

	/**
	 * Callers set these extras before launching. The birthday object is read back in
	 * onCreateWithAllPermissionsGiven.
	 */
	@RequiresPermission(Manifest.permission.READ_CONTACTS)
	public static void putBirthdayExtras(@NonNull Intent intent, BirthdayObject birthdayObject, int targetPhotoSizeToGet) {
		intent.putExtra(EXTRA_BIRTHDAY_OBJECT, (Parcelable) birthdayObject);
		intent.putExtra(EXTRA_TARGET_PHOTO_SIZE_TO_GET, targetPhotoSizeToGet);
	}

	/**
	 * Reads the result data. The contact key is set when the contact-photo option is chosen.
	 */
	public static String getContactKey(@NonNull Intent intent) {
		return intent.getStringExtra(EXTRA_CONTACT_KEY);
	}

	/**
	 * Reads the photo URL extra from the result data.
	 */
	public static String getPhotoUrl(@NonNull Intent intent) {
		return intent.getStringExtra(EXTRA_PHOTO_URL);
	}

	@Nullable
	@Override
	protected EnumSet<PermissionGroup> getRequiredPermissionsGroups() {
		return ContactsGroup.INSTANCE.getPermissions();
	}

	@Override
	protected boolean isSystemAlertPermissionRequired() {
		return ContactsGroup.INSTANCE.requiresOverlay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 1 is the picker opened from the list. On success its data is passed on and the
		// activity closes; on cancel the list stays open so the user can choose again.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK)
				setResult(RESULT_OK, data);

			finish();
		}
	}

	@RequiresPermission(Manifest.permission.READ_CONTACTS)
	@UiThread
	@Override
	protected void onCreateWithAllPermissionsGiven(@Nullable Bundle savedInstanceState) {
		super.onCreateWithAllPermissionsGiven(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);

		inflater = LayoutInflater.from(this);

		//noinspection deprecation
		final BirthdayObject birthdayObject = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				? getIntent().getParcelableExtra(EXTRA_BIRTHDAY_OBJECT, BirthdayObject.class)
				: getIntent().getParcelableExtra(EXTRA_BIRTHDAY_OBJECT);
		// contactHasPhoto is true only when the contact is found and has a big photo; only then is
		// the contact-photo option offered.
		SyncFieldsContainer contactDetails = ContactCache.INSTANCE.loadContactByKey(birthdayObject.getContactKey(), true);
		boolean contactHasPhoto = contactDetails != null && contactDetails.getBigPhoto() != null;
		// The same size is used for both width and height of contact thumbnails.
		final int imageSize = getResources().getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size);

		List<PhotoSourceSection> sections = new ArrayList<>();

		//device photos
		final PhotoSourceSection deviceSection = new PhotoSourceSection();
		deviceSection.title = getString(R.string.activity_birthday_photo_source_chooser__device_photos__title);
		// The gallery option has no thumbnail, so it always shows the camera placeholder. If no
		// app can handle the pick intent, a toast is shown and the list stays open.
		deviceSection.items.add(new PhotoSourceOption(getString(R.string.activity_birthday_photo_source_chooser__device_photos__device_collection_item)) {
			@Override
			Bitmap loadThumbnail(boolean ignoreLoadingFromNetwork) {
				return null;
			}

			@Override
			public void onSelected() {
				AnalyticsService.INSTANCE.trackBirthdaysSelectedPhotoFromGallery();
				if (!ContextEx.tryStartActivityForResult(BirthdayPhotoSourceChooserActivity.this, ThirdPartyIntentsUtil.preparePickImageIntent(), 1))
					Toast.makeText(BirthdayPhotoSourceChooserActivity.this, R.string.com_dormezo_app_not_available, Toast.LENGTH_SHORT).show();
			}
		});

		if (contactHasPhoto) {
			// Selecting this option skips the picker: it returns the contact key with RESULT_OK
			// and finishes. Its thumbnail forwards the network flag and its inverse, so the quick
			// pass and the background pass request different loading.
			deviceSection.items.add(new PhotoSourceOption(getString(R.string.activity_birthday_photo_source_chooser__device_photos__contact_photo_item, birthdayObject.getFirstName())) {
				@Override
				@SuppressLint("MissingPermission")
				Bitmap loadThumbnail(boolean ignoreLoadingFromNetwork) {
					return ContactImagesManager.INSTANCE.getProfileImage(birthdayObject.getContactKey(), null, ignoreLoadingFromNetwork, !ignoreLoadingFromNetwork, false, !ignoreLoadingFromNetwork, imageSize, imageSize, true, true);
				}

				@Override
				public void onSelected() {
					AnalyticsService.INSTANCE.trackBirthdaysSelectedPhotoFromAddressBook();

					Intent data = new Intent();
					data.putExtra(EXTRA_CONTACT_KEY, birthdayObject.getContactKey());
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}

		if (!deviceSection.items.isEmpty())
			sections.add(deviceSection);

		// The early return skips inflating the layout, so listView and adapter stay null in that
		// case. A missing picker app ends the activity, since there is no list to fall back to.
		if (sections.size() == 1 && sections.get(0).items.size() == 1) {
			// There's only one section and only one item, so skip the album selection
			// screen and directly go to the pick the photo screen.
			if (!ContextEx.tryStartActivityForResult(this, ThirdPartyIntentsUtil.preparePickImageIntent(), 2)) {
				Toast.makeText(this, R.string.com_dormezo_app_not_available, Toast.LENGTH_SHORT).show();
				finish();
			}

			return;
		}

		setContentView(R.layout.activity_birthday_photo_source_chooser);
		listView = findViewById(R.id.listView);
		listView.setEnableHeaderTransparencyChanges(false);

		pinnedHeaderBackgroundColor = ColorUtils.resolveColor(this, R.color.pinned_header_background);
		pinnedHeaderTextColor = ColorUtils.resolveColor(this, R.color.textColorPrimary);
		// The adapter must exist and hold its sections before setupListView attaches it.
		adapter = new PhotoSourceAdapter();
		adapter.applySections(sections);
		setupListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops any thumbnail loads still queued or running so they no longer touch this
		// activity's rows.
		executor.cancelTasks(true, true);
	}
}
