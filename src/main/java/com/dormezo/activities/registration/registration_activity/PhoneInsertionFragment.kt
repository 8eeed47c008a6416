/*
 * First registration step: the user's phone number. If no country is stored, one is picked and
 * then shown. A custom keypad types into the number field, and ChooseCountryActivity can replace
 * the country. submit parses the input with libphonenumber and stores the country code, region and
 * national number in AppPreferences. It then calls verifyPhone on a background thread and handles
 * the answer on the UI thread. The host activity must implement PhoneInsertionListener, or the
 * success and completion calls are skipped.
 */
package com.dormezo.activities.registration.registration_activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.listing.util.BaseBindingFragment
import app.listing.util.viewBinding
import app.prefs.AppPreferences
import app.ui.binding.PhoneInsertionBinding
import com.dormezo.activities.registration.choose_country_activity.ChooseCountryActivity
import com.dormezo.activities.registration.choose_country_activity.CountryDisplayItem
import com.dormezo.syncmeapp.R
import com.dormezo.web_services.smartcloud.SMServicesFacade
import com.dormezo.web_services.smartcloud.general.data_contract.response.DCVerifyPhoneResponse
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale
import kotlin.concurrent.thread

/** First registration step: the user's phone number, to which the server sends a code. */
class PhoneInsertionFragment : BaseBindingFragment(R.layout.fragment_phone_insertion) {

    interface PhoneInsertionListener {
        fun showCodeFragment(fullPhoneNumber: String)
        fun onRegistrationComplete()
    }

    private val binding: PhoneInsertionBinding by viewBinding(PhoneInsertionBinding::bind)
    private var isSending = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (AppPreferences.countryCode.isBlank()) {
            // Uses the stored country name, else the device locale's country, else "US", in upper
            // case. For example, a blank preference and a German locale give "DE", then calling
            // code 49.
            val region = AppPreferences.countryName.ifBlank { Locale.getDefault().country }.ifBlank { "US" }.uppercase(Locale.US)
            val callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region)
            // getCountryCodeForRegion returns 0 for a region it does not know, and then nothing is
            // stored.
            if (callingCode != 0) {
                AppPreferences.countryName = region
                AppPreferences.countryCode = callingCode.toString()
            }
        }
        showCountry()
        binding.queryKeyboard.editTextToPutCharactersInto = binding.phoneNumberEditText
        // The system keyboard is kept closed, so input comes only from the on-screen queryKeyboard
        // and the backspace button.
        binding.phoneNumberEditText.showSoftInputOnFocus = false
        binding.backspaceButton.setOnClickListener {
            val text = binding.phoneNumberEditText.text ?: return@setOnClickListener
            // Deletes the last character, and does nothing when the field is empty.
            if (text.isNotEmpty()) text.delete(text.length - 1, text.length)
        }
        binding.countryTextViewOverlay.setOnClickListener {
            startActivityForResult(Intent(requireContext(), ChooseCountryActivity::class.java), REQUEST_COUNTRY)
        }
        binding.continueButton.setOnClickListener { submit() }
        binding.doneButton.setOnClickListener { submit() }
    }

    override fun onResume() {
        super.onResume()
        // Registration may have finished meanwhile (e.g. by a push code on the code screen).
        if (AppPreferences.isRegistered) (activity as? PhoneInsertionListener)?.onRegistrationComplete()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_COUNTRY && resultCode == Activity.RESULT_OK && data != null) {
            @Suppress("DEPRECATION")
            val country = data.getParcelableExtra<CountryDisplayItem>(ChooseCountryActivity.EXTRA_COUNTRY_DISPLAY_ITEM) ?: return
            // countryName holds the ISO region code, which showCountry and submit read back.
            AppPreferences.countryName = country.countryIsoCode
            AppPreferences.countryCode = country.phoneCountryCode
            showCountry()
        }
    }

    private fun showCountry() {
        val region = AppPreferences.countryName
        // The country name is shown in the device's language. A blank region gives an empty name.
        val name = Locale("", region).displayCountry
        binding.countryTextView.text = getString(R.string.activity_choose_country__list_item, name, AppPreferences.countryCode)
    }

    /** Checks the number, then asks the server to send it a code. */
    private fun submit() {
        // Blocks a second submit while a request is in flight. It is reset on the UI thread when
        // the answer comes.
        if (isSending) return
        val input = binding.phoneNumberEditText.text?.toString()?.trim().orEmpty()
        val util = PhoneNumberUtil.getInstance()
        val parsed = try {
            // The stored region only fills in the country for numbers without a + prefix. For
            // example, "2025550123" with region "US" parses to country code 1 and national number
            // 2025550123.
            if (input.isEmpty()) null else util.parse(input, AppPreferences.countryName.uppercase(Locale.US))
        } catch (e: NumberParseException) {
            null
        }
        // isPossibleNumber checks only that the length is plausible for the country, not that the
        // number is assigned.
        if (parsed == null || !util.isPossibleNumber(parsed)) {
            binding.phoneNumberEditText.error = getString(R.string.invalid_phone_number)
            return
        }
        binding.phoneNumberEditText.error = null
        // Taken from the parsed number, so typing a + prefix can change the stored country.
        AppPreferences.countryCode = parsed.countryCode.toString()
        // "ZZ" is libphonenumber's unknown region. The stored region is kept when the code maps to
        // no single region.
        util.getRegionCodeForCountryCode(parsed.countryCode)?.takeIf { it != "ZZ" }?.let { AppPreferences.countryName = it }
        AppPreferences.phoneNumber = util.getNationalSignificantNumber(parsed)
        // Read back after the country code and national number are both stored.
        val fullPhoneNumber = AppPreferences.fullPhoneNumber!!
        isSending = true
        binding.continueButton.isEnabled = false
        // The network calls run off the main thread.
        thread {
            val response = try {
                // the global phone_number param overrides the form's; it still holds the number of the app's start
                SMServicesFacade.INSTANCE.updateGlobalParams(fullPhoneNumber)
                SMServicesFacade.INSTANCE.generalService.verifyPhone(fullPhoneNumber, false, null)
            } catch (e: Exception) {
                null
            }
            activity?.runOnUiThread {
                isSending = false
                // The flag is reset first. Views are touched only while the fragment is still
                // added and has a view.
                if (!isAdded || view == null) return@runOnUiThread
                binding.continueButton.isEnabled = true
                when {
                    response != null && response.isSuccess -> (activity as? PhoneInsertionListener)?.showCodeFragment(fullPhoneNumber)
                    // On a null response errorCode is null, so a failed call never matches here
                    // and falls through to the dialog.
                    response?.errorCode == DCVerifyPhoneResponse.INVALID_PHONE_NUMBER ->
                        binding.phoneNumberEditText.error = getString(R.string.invalid_phone_number)
                    else -> AlertDialog.Builder(requireContext())
                        .setTitle(R.string.activity_registration_connection_failed)
                        .setMessage(R.string.activity_registration_connection_failed_desc)
                        .setPositiveButton(R.string.dialog_option_ok, null)
                        .show()
                }
            }
        }
    }

    companion object {
        private const val REQUEST_COUNTRY = 1
    }
}
