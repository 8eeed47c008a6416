/*
 * Shows the photos of one Facebook album in a PhotosFragment and returns the URL the user picks.
 * Callers fill the launch intent with buildIntent and read the picked URL from the result with
 * getPhotoUrl. onPhotoUrlChosen stores that URL as an OK result and finishes. While the activity
 * is started it listens for connectivity changes and shows a toast when the connection is lost.
 */
package com.dormezo.activities.birthday;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.dormezo.activities.birthday.social_photo_chooser.OnPhotoUrlChosenListener;
import com.dormezo.activities.birthday.social_photo_chooser.PhotosFragment;
import com.dormezo.general.events.ConnectivityEvent;
import com.dormezo.general.events.ConnectivityEventType;
import com.dormezo.sn_managers.fb.responses.custom.FBAlbumMetaData;
import com.dormezo.syncmecore.events.EventDispatcher;
import app.events.AppEvent;
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity;

import me.sync.callerid.R;

public class SocialAlbumPhotoChooserActivity extends TrackableBaseActionBarActivity implements OnPhotoUrlChosenListener {
	/**
	 * The cast to ConnectivityEvent relies on this listener being registered only for
	 * CONNECTIVITY_CHANGE in onStart.
	 */
	private final EventDispatcher.SyncEventListener connectivityListener = new EventDispatcher.SyncEventListener() {
		@Override public void onEventDispatched(AppEvent event) {
			ConnectivityEvent connectivityEvent = (ConnectivityEvent) event;
			boolean connected = connectivityEvent.isConnected();
			if (!connected) {
				Toast.makeText(SocialAlbumPhotoChooserActivity.this, R.string.no_internet_connection_toast, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreateWithAllPermissionsGiven(Bundle savedInstanceState) {
		super.onCreateWithAllPermissionsGiven(savedInstanceState);

		final FBAlbumMetaData album = getIntent().getParcelableExtra("EXTRA_ALBUM");
		final String albumId = album == null ? null : album.getId();

		// Without an album, or with a null or empty album id, there is nothing to load, so the
		// activity closes without setting a result.
		if (album == null || TextUtils.isEmpty(albumId)) {
			finish();
		} else {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setTitle(album.getName());

			// When the caller gave no size, the larger screen dimension is used; for example, a
			// 1080x1920 screen gives 1920.
			int targetPhotoSize = getIntent().getIntExtra("EXTRA_TARGET_PHOTO_SIZE_TO_GET", Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));

			PhotosFragment photosFragment = new PhotosFragment();
			photosFragment.setAlbumId(albumId);
			photosFragment.setTargetPhotoSize(targetPhotoSize);
			// The fragment replaces the root content view and is tagged with PhotosFragment.TAG.
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, photosFragment, PhotosFragment.TAG).commit();
		}
	}

	/**
	 * Fills the two extras that onCreateWithAllPermissionsGiven reads; the album is put as a
	 * Parcelable.
	 */
	public static void buildIntent(@NonNull Intent intent, @NonNull FBAlbumMetaData album, int targetPhotoSize) {
		intent.putExtra("EXTRA_ALBUM", (Parcelable) album);
		intent.putExtra("EXTRA_TARGET_PHOTO_SIZE_TO_GET", targetPhotoSize);
	}

	/**
	 * Reads the URL that onPhotoUrlChosen put into the result data; it is null when the extra is
	 * absent.
	 */
	public static String getPhotoUrl(@NonNull Intent intent) {
		return intent.getStringExtra("EXTRA_PHOTO_URL");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so the toast appears only while the
		// activity is visible.
		EventDispatcher.EventBus.register(connectivityListener, ConnectivityEventType.CONNECTIVITY_CHANGE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventDispatcher.EventBus.unregister(connectivityListener);
	}

	/**
	 * A picked photo ends this screen with an OK result that carries its URL.
	 */
	@Override public void onPhotoUrlChosen(String photoUrl) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("EXTRA_PHOTO_URL", photoUrl);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow behaves like back, closing without a result.
				onBackPressed();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
}
