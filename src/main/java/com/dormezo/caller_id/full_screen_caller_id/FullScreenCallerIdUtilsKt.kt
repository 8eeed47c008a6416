/*
 * Returns the ImageSwitcher's currently shown child as an ImageView; any other view type fails the
 * cast.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.widget.ImageSwitcher
import android.widget.ImageView

internal fun ImageSwitcher.currentImageView() = currentView as ImageView
