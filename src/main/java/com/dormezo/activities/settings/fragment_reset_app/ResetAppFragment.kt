/*
 * Shows the reset-app screen and drives ResetAppViewModel from it. A view switcher moves between
 * the content, loader and error panels to follow the view model's ResetState, and each failure
 * kind gets its own message. The delete button (after a confirmation dialog) and the try-again
 * button both call retry(). The view model decides from the current state which step to run next,
 * so the fragment holds no reset logic itself.
 */
package com.dormezo.activities.settings.fragment_reset_app

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.display.displayChildByIdAnimated
import app.listing.util.viewBinding
import app.ui.binding.FragmentResetAppBinding
import com.dormezo.activities.settings.fragment_reset_app.ResetAppViewModel.ResetState
import com.dormezo.syncmeapp.R

class ResetAppFragment : Fragment(R.layout.fragment_reset_app) {
    /**
     * Valid only while the view exists, which is why it is first touched in onViewCreated and in
     * listeners created there.
     */
    private val binding by viewBinding(FragmentResetAppBinding::bind)
    private lateinit var viewModel: ResetAppViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the reset state and any running server call survive
        // configuration changes; observing with viewLifecycleOwner drops the observer when the
        // view is destroyed.
        viewModel = ViewModelProvider(this).get(ResetAppViewModel::class.java)
        viewModel.liveData.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                // The live data starts at IDLE, so null is only handled to keep the when
                // exhaustive and is shown like IDLE.
                null, ResetState.IDLE -> binding.viewSwitcher.displayChildByIdAnimated(R.id.contentView)

                // Both in-progress states share one loader; retry() ignores calls made during
                // them.
                ResetState.REMOVING_LOCAL_ACCOUNT,
                ResetState.REMOVING_SERVER_ACCOUNT -> binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)

                // Every error state shows the same panel and differs only in text; tryAgainButton
                // then resumes from the failed step rather than from the start.
                ResetState.ERROR_NO_INTERNET -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.errorContainer)
                    binding.errorTextView.setText(R.string.fragment_reset_app__error_while_resetting__no_internet)
                }

                ResetState.ERROR_WHILE_REMOVING_ACCOUNT_ON_SERVER -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.errorContainer)
                    binding.errorTextView.setText(R.string.fragment_reset_app__error_while_resetting__server_error)
                }

                ResetState.UNKNOWN_ERROR_WHILE_REMOVING_LOCAL_ACCOUNT -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.errorContainer)
                    binding.errorTextView.setText(R.string.fragment_reset_app__error_while_resetting__local_account)
                }

                ResetState.UNKNOWN_ERROR_WHILE_RESETTING_APP -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.errorContainer)
                    binding.errorTextView.setText(R.string.fragment_reset_app__error_while_resetting__failed_clearing_app_data)
                }
            }
        })

        (activity as AppCompatActivity).supportActionBar!!.setTitle(getString(R.string.activity_settings__category_reset_app_data))

        // The app name is passed as a format argument of the description string.
        binding.descTextView.text = getString(R.string.fragment_reset_app__short_description, getString(R.string.app_name))

        // Deletion always goes through this confirmation; from IDLE, the positive button's retry()
        // starts with server account removal.
        binding.deleteAccountButton.setOnClickListener {
            AlertDialog.Builder(requireActivity())
                .setMessage(getString(R.string.fragment_reset_app__confirmation_dialog_desc, getString(R.string.app_name)))
                .setNegativeButton(R.string.dialog_option_cancel, null)
                .setPositiveButton(R.string.delete) { _, _ -> viewModel.retry() }.show()
        }

        binding.tryAgainButton.setOnClickListener { viewModel.retry() }
    }
}
