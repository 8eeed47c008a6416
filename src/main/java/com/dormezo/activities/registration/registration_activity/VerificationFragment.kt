/*
 * Runs the code-entry step of registration. A code reaches verify from typing, from the retry
 * button, or from a push event that fills the field; verify then registers with the server on a
 * worker thread. A successful answer is saved to AppPreferences on that thread, and the result is
 * then handled on the main thread, where the host activity is told through IVerificationListener.
 * isVerifying keeps one request in flight at a time, and the push listener is registered and
 * unregistered along with the fragment's view.
 */
package com.dormezo.activities.registration.registration_activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.event.AppEventType
import app.event.RegisteredEvent
import app.events.AppEvent
import app.events.EventBus
import app.listing.util.BaseBindingFragment
import app.listing.util.viewBinding
import app.prefs.AppPreferences
import app.ui.binding.VerificationFragmentBinding
import com.dormezo.gcm.messages.handlers.general.PushVerificationGCMHandler
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PhoneUtil
import com.dormezo.web_services.smartcloud.SMServicesFacade
import com.dormezo.web_services.smartcloud.general.data_contract.response.DCRegisterUserResponse
import kotlin.concurrent.thread

/** Second registration step: the code the server sent to the number (by SMS, voice call or push). */
class VerificationFragment : BaseBindingFragment(R.layout.fragment_verification) {

    /**
     * Callbacks to the host activity; every call below reaches them on the main thread, from
     * runOnUiThread or a dialog click.
     */
    interface IVerificationListener {
        fun onInvalidCode()
        fun onVerified()
        fun onTooManyAttempts()
        fun onEditNumberRequested()
    }

    private val binding: VerificationFragmentBinding by viewBinding(VerificationFragmentBinding::bind)
    /**
     * Set before a request starts and cleared only on the main thread when it ends, so auto-verify
     * and the retry button cannot send the same code twice.
     */
    private var isVerifying = false

    /**
     * Throws if the fragment was created without "arg_phone_number"; the same number is shown,
     * sent to the server and put in RegisteredEvent.
     */
    private val phoneNumber: String get() = requireArguments().getString("arg_phone_number")!!
    /**
     * Null when the host activity does not implement the interface; the callbacks are then
     * dropped.
     */
    private val listener: IVerificationListener? get() = activity as? IVerificationListener

    private val pushListener = object : EventBus.EventListener2 {
        override fun onEventDispatched(appEvent: AppEvent) {
            // A push without a code is ignored.
            val code = (appEvent as PushVerificationGCMHandler.PushVerificationEvent).code ?: return
            if (view == null) return
            // Filling the field goes through the TextWatcher, so a full-length pushed code is
            // verified without a tap.
            binding.editPin.setText(code)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.txtTitle.text = "+$phoneNumber"
        binding.editPin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Verifies only at exactly CODE_LENGTH characters: typing "123" does nothing, and
                // the fourth digit sends "1234".
                if (s != null && s.length == CODE_LENGTH) verify(s.toString())
            }
        })
        // Unlike the watcher, this sends text of any length, so verify can flag a short code on
        // the field.
        binding.tryAgainButton.setOnClickListener { verify(binding.editPin.text?.toString().orEmpty()) }
        // Offers the code again by voice call (positive button), or a way back to editing the
        // number (negative button).
        binding.noCodeTextView.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.verification_dialog_receive_code_by_voice_title)
                .setMessage(R.string.verification_dialog_receive_code_by_voice_body)
                .setPositiveButton(R.string.dialog_option_ok) { _, _ -> resend() }
                .setNegativeButton(R.string.activity_registration__phone_field_hint) { _, _ -> listener?.onEditNumberRequested() }
                .show()
        }
        // Paired with the unregister in onDestroyView, so a push only reaches the field while the
        // view exists.
        EventBus.register(pushListener, AppEventType.PUSH_VERIFICATION_CODE_ARRIVED)
    }

    override fun onDestroyView() {
        EventBus.unregister(pushListener)
        super.onDestroyView()
    }

    /** Asks for the code again, by a voice call. */
    private fun resend() {
        // The network call stays off the main thread; a successful resend shows nothing.
        thread {
            try {
                SMServicesFacade.INSTANCE.generalService.verifyPhone(phoneNumber, true, null)
            } catch (e: Exception) {
                // The failure dialog needs a live view, so it is skipped if the activity or the
                // view is gone.
                activity?.runOnUiThread { if (view != null) showFailure(R.string.activity_registration_connection_failed, R.string.activity_registration_connection_failed_desc) }
            }
        }
    }

    /** Registers with the code; a wrong code is shown on the code field. */
    private fun verify(code: String) {
        // Drops calls while a request is running.
        if (isVerifying) return
        // This length check serves the retry-button path; the watcher path always has exactly
        // CODE_LENGTH characters.
        if (code.length != CODE_LENGTH) {
            binding.editPin.error = getString(R.string.activity_registration_verification_failed_desc)
            return
        }
        isVerifying = true
        binding.tryAgainButton.isEnabled = false
        // Taken on the main thread before the worker starts, so the worker never calls back into a
        // fragment that may be detached by then.
        val context = requireContext().applicationContext
        val country = AppPreferences.countryName
        thread {
            // Blocking call; the first argument falls back to the phone number when no Android id
            // is available.
            val response = SMServicesFacade.INSTANCE.register(PhoneUtil.getAndroidId(context) ?: phoneNumber, country, phoneNumber, code, false, null)
            // Saved on the worker before the main-thread part runs, so onVerified and
            // RegisteredEvent find the token and the registered flag already stored.
            if (response != null && response.isSuccess) {
                AppPreferences.setServerAccessToken(context, response.token)
                AppPreferences.isPremiumWhenRegistered = PremiumFeatures.isFullPremium()
                AppPreferences.isRegistered = true
                SMServicesFacade.INSTANCE.updateGlobalParams(phoneNumber)
            }
            // If the activity is gone, the UI result is dropped, though a successful registration
            // has already been saved.
            activity?.runOnUiThread {
                isVerifying = false
                // Success needs no view check, because the event and the listener do not touch the
                // binding.
                if (response != null && response.isSuccess) {
                    RegisteredEvent(phoneNumber, response.token, AppPreferences.isPremiumWhenRegistered, null).dispatch()
                    listener?.onVerified()
                    return@runOnUiThread
                }
                // The failure paths use the binding and dialogs, so they need the view.
                if (view == null) return@runOnUiThread
                binding.tryAgainButton.isEnabled = true
                when (response?.errorCode) {
                    // A null code, as when register returned no response, is handled as a
                    // connection failure.
                    null -> showFailure(R.string.activity_registration_connection_failed, R.string.activity_registration_connection_failed_desc)
                    DCRegisterUserResponse.WRONG_VERIFICATION_CODE -> {
                        binding.editPin.error = getString(R.string.activity_registration_verification_failed_desc)
                        // With the code selected, the next digits replace it, and the fourth digit
                        // triggers verify again.
                        binding.editPin.selectAll()
                    }
                    DCRegisterUserResponse.TOO_MANY_ATTEMPTS -> listener?.onTooManyAttempts()
                    else -> {
                        // Any other error code gets a dialog and is also reported to the host as
                        // an invalid code.
                        showFailure(R.string.activity_registration_verification_failed_title, R.string.activity_registration_verification_failed_desc)
                        listener?.onInvalidCode()
                    }
                }
            }
        }
    }

    private fun showFailure(title: Int, message: Int) {
        AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message).setPositiveButton(R.string.dialog_option_ok, null).show()
    }

    companion object {
        /**
         * Used by both the auto-verify trigger and the length check in verify.
         */
        private const val CODE_LENGTH = 4
    }
}
