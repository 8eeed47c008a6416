/*
 * Explains the MIUI auto-start permission and opens its settings screen. After that screen
 * returns, or on "not now", it moves on to XiaomiSpecialPermissionsFragment. It skips straight
 * ahead when the auto-start intent is unusable. It pops back or finishes instead when the special
 * permission intent is unusable.
 */
package com.dormezo.activities.non_official_permissions_activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.ui.binding.ContinueNotNowBinding
import com.dormezo.syncmeapp.R
import com.dormezo.utils.isUsable
import app.miui.MiuiUtils
import app.util.isFragmentGone
import app.util.popBackStackOrFinish
import app.listing.util.ViewBindingDelegates

class XiaomiAutoStartPermissionFragment : Fragment(R.layout.fragment_xiaomi_auto_start_permission) {

  private val binding by ViewBindingDelegates.viewBinding(this, ContinueNotNowBinding::bind)

  /**
   * Registered as a property initializer, so it exists before the fragment starts. The result is
   * not inspected.
   */
  private val permissionLauncher: ActivityResultLauncher<Intent> =
    registerForActivityResult(
      contract = ActivityResultContracts.StartActivityForResult()
    ) { onPermissionResult(it) }

  /**
   * Does nothing once the fragment is gone. It checks the next screen's intent before navigating,
   * so that screen is shown only when it has a usable intent to open.
   */
  private fun navigateToSpecialPermissions() {
    if (isFragmentGone) {
      return
    }

    with(activity!!) {
      if (!MiuiUtils.permissionIntent(
          this
        ).isUsable(this)
      ) {
        popBackStackOrFinish()
      } else {
        findNavController()
          .navigate(
            R.id.nav_action_goToXiaomiSpecialPermissionsFragment,
            null,
            NavOptions.Builder()
              .build()
          )
      }
    }
  }

  private fun onOpenSettingsClicked(intent: Intent?, view: View) {
    permissionLauncher.launch(intent!!)
  }

  private fun onNextClicked(view: View) {
    navigateToSpecialPermissions()
  }

  /**
   * The result is ignored; the flow moves on whether or not the permission was granted.
   */
  private fun onPermissionResult(result: ActivityResult) {
    navigateToSpecialPermissions()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val intent = MiuiUtils.autoStartIntent()

    // An unusable auto-start intent skips this step before any view is set up.
    if (!intent.isUsable(activity!!)) {
      navigateToSpecialPermissions()
      return
    }

    // Fills the app name into the description text.
    binding.descTextView.text =
      getString(
        R.string.fragment_xiaomi_auto_start_permission_desc,
        getString(R.string.app_name)
      )

    binding.continueButton.setOnClickListener { v -> onOpenSettingsClicked(intent, v) }
    binding.notNowButton.setOnClickListener { v -> onNextClicked(v) }
  }
}
