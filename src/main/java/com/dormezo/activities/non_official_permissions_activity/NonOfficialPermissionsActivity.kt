/*
 * Hosts the non-official permissions screens. Once all permissions are granted, it colours the
 * status bar from the theme's window background, using dark icons only in the light theme.
 */
package com.dormezo.activities.non_official_permissions_activity

import android.os.Bundle
import androidx.annotation.UiThread
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import app.util.StatusBarUtils

class NonOfficialPermissionsActivity
  : TrackableBaseActionBarActivity(
  R.layout.activity_non_official_permissions
) {

  @UiThread
  override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
    super.onCreateWithAllPermissionsGiven(savedInstanceState)

    StatusBarUtils
      .setStatusBarColorFromAttr(
        colorAttrId = android.R.attr.windowBackground,
        activity = this,
        useDarkIconsLightTheme = true,
        useDarkIconsForDarkTheme = false
      )
  }
}
