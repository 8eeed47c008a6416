package com.dormezo.activities.birthday.social_photo_chooser;

/** Implemented by the activity hosting a PhotosFragment: receives the chosen photo's URL. */
public interface OnPhotoUrlChosenListener {
	void onPhotoUrlChosen(String photoUrl);
}
