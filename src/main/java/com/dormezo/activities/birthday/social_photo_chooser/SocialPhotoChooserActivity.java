/*
 * Lets the user pick a Facebook photo either from a photo list or by first choosing an album,
 * shown as two tabs of a ViewPager. Picking a photo directly returns its URL as an OK result.
 * Choosing an album opens SocialAlbumPhotoChooserActivity with request code 1 and forwards the URL
 * that screen returns. The two fragment fields are what the pager adapter hands out, so onCreate
 * rebuilds or reuses them on recreation. onSaveInstanceState saves each fragment under its TAG
 * together with the selected tab index. A connectivity listener is active between onStart and
 * onStop and shows a toast when the connection is lost.
 */
package com.dormezo.activities.birthday.social_photo_chooser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.dormezo.activities.birthday.SocialAlbumPhotoChooserActivity;
import com.dormezo.general.events.ConnectivityEvent;
import com.dormezo.general.events.ConnectivityEventType;
import com.dormezo.sn_managers.fb.responses.custom.FBAlbumMetaData;
import com.dormezo.syncmecore.events.EventDispatcher;
import app.events.AppEvent;
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity;

import me.sync.callerid.R;

public class SocialPhotoChooserActivity extends TrackableBaseActionBarActivity implements OnAlbumSelectedListener, OnPhotoUrlChosenListener {
	private static final String LAST_ITEM_SHOWN_STATE = "LAST_ITEM_SHOWN_STATE";
	private ViewPager viewPager;
	private int targetPhotoSize;

	/**
	 * The adapter writes the current tab into this bundle; onSaveInstanceState swaps it for the
	 * outgoing state bundle.
	 */
	private Bundle pagerState = new Bundle();
	private PhotosFragment photosFragment = new PhotosFragment();
	private AlbumsFragment albumsFragment = new AlbumsFragment();

	/**
	 * A value of -1 means there is no tab to restore; otherwise it holds the tab index to select
	 * after setup.
	 */
	private int lastItemShown = -1;
	private final EventDispatcher.SyncEventListener connectivityListener = new EventDispatcher.SyncEventListener() {
		@Override public void onEventDispatched(AppEvent event) {
			ConnectivityEvent connectivityEvent = (ConnectivityEvent) event;
			boolean connected = connectivityEvent.isConnected();
			if (!connected) {
				Toast.makeText(SocialPhotoChooserActivity.this, R.string.no_internet_connection_toast, Toast.LENGTH_LONG).show();
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreateWithAllPermissionsGiven(Bundle savedInstanceState) {
		super.onCreateWithAllPermissionsGiven(savedInstanceState);

		setContentView(R.layout.activity_social_photo_chooser);

		setSupportActionBar((Toolbar) findViewById(R.id.activity_social_photo_chooser__toolbar));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		lastItemShown = savedInstanceState == null ? -1 : savedInstanceState.getInt(LAST_ITEM_SHOWN_STATE, -1);

		actionBar.setElevation(0);

		// When the caller gave no size, the larger screen dimension is used; for example, a
		// 1080x1920 screen gives 1920. The size is also passed on to the album screen.
		targetPhotoSize = getIntent().getIntExtra("EXTRA_TARGET_PHOTO_SIZE_TO_GET", Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// On recreation, new fragment instances are built from the bundles saved under each
		// fragment's TAG, because getItem hands out these fields. Fragments the framework has
		// already restored for the pager are reused in their place, since the pager shows those.
		if (savedInstanceState != null) {
			photosFragment = new PhotosFragment();
			photosFragment.restoreState(savedInstanceState.getBundle(PhotosFragment.TAG));

			albumsFragment = new AlbumsFragment();
			albumsFragment.restoreState(savedInstanceState.getBundle(AlbumsFragment.TAG));

			// If the manager holds more than one fragment of a type, the last one in the list
			// wins.
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof PhotosFragment) {
					photosFragment = (PhotosFragment) fragment;
				} else if (fragment instanceof AlbumsFragment) {
					albumsFragment = (AlbumsFragment) fragment;
				}
			}
		}

		// This runs after any restore or reuse, so the fragment the pager will use gets the size.
		photosFragment.setTargetPhotoSize(targetPhotoSize);

		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override public Fragment getItem(int position) {
				Fragment fragmentForReturn = null;
				switch (position) {
					case 0:
						fragmentForReturn = photosFragment;
						break;
					case 1:
						fragmentForReturn = albumsFragment;
						break;
					default:
						// Only positions 0 (photos) and 1 (albums) exist, matching getCount.
						throw new RuntimeException("tried to reach a page that doesn't exist");
				}
				return fragmentForReturn;
			}

			// Each time the pager settles on a tab, its index is written into whichever bundle
			// pagerState currently refers to.
			@Override public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				getPagerState().putInt(LAST_ITEM_SHOWN_STATE, position);
			}

			@Override public int getCount() {
				return 2;
			}

			@Override public CharSequence getPageTitle(int position) {
				String title = null;
				switch (position) {
					case 0:
						title = getString(R.string.activity_social_photo_chooser__photos_title);
						break;
					case 1:
						title = getString(R.string.activity_social_photo_chooser__albums_title);
						break;
					default:
						throw new RuntimeException("tried to reach a page that doesn't exist");
				}
				return title;
			}
		});

		TabLayout slidingTabStrip = (TabLayout) findViewById(R.id.viewPagerSlidingTabsStrip);
		slidingTabStrip.setupWithViewPager(viewPager);

		// Selection is posted so that it runs after this creation pass returns; for example, a
		// saved index of 1 reopens the albums tab.
		if (lastItemShown >= 0) {
			(new Handler()).post(new Runnable() {
				@Override public void run() {
					viewPager.setCurrentItem(lastItemShown);
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventDispatcher.EventBus.register(connectivityListener, ConnectivityEventType.CONNECTIVITY_CHANGE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventDispatcher.EventBus.unregister(connectivityListener);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		// From here on pagerState is outState, so the tab writes from this method and from the
		// adapter go into the saved state.
		pagerState = outState;
		super.onSaveInstanceState(outState);
		if (photosFragment != null) {
			Bundle saveStateBundle = new Bundle();
			// Each fragment's bundle is marked with isChangingConfigurations() before the fragment
			// writes its own state into it, and onCreate passes that bundle to restoreState.
			BasePhotoChooserFragment.putChangingConfigurations(saveStateBundle, isChangingConfigurations());
			photosFragment.onSaveInstanceState(saveStateBundle);
			outState.putBundle(PhotosFragment.TAG, saveStateBundle);
		}

		if (albumsFragment != null) {
			Bundle saveStateBundle = new Bundle();
			BasePhotoChooserFragment.putChangingConfigurations(saveStateBundle, isChangingConfigurations());
			albumsFragment.onSaveInstanceState(saveStateBundle);
			outState.putBundle(AlbumsFragment.TAG, saveStateBundle);
		}

		// The current tab is stored last and read back in onCreate as lastItemShown.
		getPagerState().putInt(LAST_ITEM_SHOWN_STATE, viewPager.getCurrentItem());
	}

	public Bundle getPagerState() {
		return pagerState;
	}

	/**
	 * This extra is optional; without it onCreate falls back to the larger screen dimension.
	 */
	public static void putTargetPhotoSize(@NonNull Intent intent, int targetPhotoSize) {
		intent.putExtra("EXTRA_TARGET_PHOTO_SIZE_TO_GET", targetPhotoSize);
	}

	public static String getPhotoUrl(@NonNull Intent intent) {
		return intent.getStringExtra("EXTRA_PHOTO_URL");
	}

	@Override
	public void onAlbumSelected(FBAlbumMetaData album) {
		// Request code 1 matches the case in onActivityResult, which forwards the album screen's
		// chosen URL.
		Intent intent = new Intent(this, SocialAlbumPhotoChooserActivity.class);
		SocialAlbumPhotoChooserActivity.buildIntent(intent, album, targetPhotoSize);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1:
				// Only an OK result is forwarded. A cancelled album screen leaves this chooser
				// open, so the user can pick another album or photo.
				if (resultCode == RESULT_OK) {
					String photoUrl = SocialAlbumPhotoChooserActivity.getPhotoUrl(data);
					Intent dataIntent = new Intent();
					dataIntent.putExtra("EXTRA_PHOTO_URL", photoUrl);
					setResult(RESULT_OK, dataIntent);
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A photo picked on the photos tab is returned directly, with no album screen in between.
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
