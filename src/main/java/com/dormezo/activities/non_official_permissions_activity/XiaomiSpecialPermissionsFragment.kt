/*
 * Final MIUI step: offers to open the special permission settings, and finishes the host activity
 * when that screen returns, on "not now", or at once when the intent is unusable.
 */
package com.dormezo.activities.non_official_permissions_activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.ui.binding.FragmentXiaomiSpecialPermissionsBinding
import com.dormezo.syncmeapp.R
import com.dormezo.utils.isUsable
import app.miui.MiuiUtils
import app.util.isFragmentGone
import app.listing.util.ViewBindingDelegates

class XiaomiSpecialPermissionsFragment : Fragment(R.layout.fragment_xiaomi_special_permissions) {

  private val binding by ViewBindingDelegates.viewBinding(this, FragmentXiaomiSpecialPermissionsBinding::bind)

  private val permissionLauncher: ActivityResultLauncher<Intent> =
    registerForActivityResult(
      contract = ActivityResultContracts.StartActivityForResult()
    ) { onPermissionResult(it) }

  /**
   * Despite the name, it finishes whenever the fragment is still attached. The usability check
   * happens in onViewCreated.
   */
  private fun finishIfUnusable() {
    if (isFragmentGone) {
      return
    }

    activity!!.finish()
  }

  private fun onOpenSettingsClicked(intent: Intent?, view: View) {
    permissionLauncher.launch(intent!!)
  }

  private fun onDoneClicked(view: View) {
    finishIfUnusable()
  }

  /**
   * The result is ignored; the activity finishes either way.
   */
  private fun onPermissionResult(result: ActivityResult) {
    finishIfUnusable()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val intent =
      MiuiUtils.permissionIntent(
        activity!!
      )

    // With no usable intent, the activity finishes before the buttons are wired.
    if (!intent.isUsable(activity!!)) {
      finishIfUnusable()
      return
    }

    binding.continueButton.setOnClickListener { v -> onOpenSettingsClicked(intent, v) }
    binding.notNowButton.setOnClickListener { v -> onDoneClicked(v) }
  }
}
