package com.dormezo.activities.birthday.social_photo_chooser;

import com.dormezo.sn_managers.fb.responses.custom.FBAlbumMetaData;

/** Implemented by the activity hosting an AlbumsFragment: receives the tapped album. */
public interface OnAlbumSelectedListener {
	void onAlbumSelected(FBAlbumMetaData album);
}
