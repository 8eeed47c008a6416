/*
 * Runs phone-number registration inside one fragment container: it opens on a phone-entry
 * fragment, swaps in a verification fragment once a number is submitted, and pops back to phone
 * entry on an invalid code, an edit request or too many attempts. The fragments report progress
 * through the two listener interfaces this activity implements. When verification or registration
 * completes, the activity either returns RESULT_OK to an activity that started it for a result, or
 * opens the billing or main screen itself, and then finishes.
 */
package com.dormezo.activities.registration.registration_activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.UiThread
import androidx.appcompat.app.AlertDialog
import app.contacts.util.NotificationChannels
import app.listing.util.BaseBindingFragment
import app.permissions.groups.SmsExtendedGroup
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.prefs.RemoteConfig
import app.util.getOrCreateArguments
import app.util.hideSoftKeyboard
import app.util.isActivityInvalid
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import mecard.sync.RegistrationSetup

@SuppressLint("UseRequireInsteadOfGet")
class RegistrationActivity : TrackableBaseActionBarActivity(R.layout.fragment_container), PhoneInsertionFragment.PhoneInsertionListener, VerificationFragment.IVerificationListener {
    class RegistrationNeededAgainDialog : BaseDialogFragment() {
        /**
         * activity!! throws if the dialog is not attached to an activity; the OK button has a null
         * listener, so it only closes the dialog.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = activity!!.run {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.activity_registration_needed_again_title)
            builder.setMessage(R.string.activity_registration_needed_again_desc)
            builder.setPositiveButton(R.string.dialog_option_ok, null)

            builder.create()
        }

        companion object {
            /**
             * Used both to show the dialog and to look it up, so a recreated activity does not
             * stack a second copy.
             */
            val tag: String = RegistrationNeededAgainDialog::class.java.canonicalName!!
        }
    }

    companion object

    private fun routeAfterRegistration() {
        // callingActivity is non-null only when this activity was started for a result; that
        // caller then handles navigation, so the settings change and the screen launches below are
        // skipped.
        val callingActivity = callingActivity
        if(callingActivity != null) {
            setResult(Activity.RESULT_OK)
        } else {
            // On API 33 and above, SMS caller ID is switched off unless notifications are enabled
            // and the SMS permission group is allowed.
            if (Build.VERSION.SDK_INT >= 33 && !(NotificationChannels.notificationManager(this).areNotificationsEnabled() &&
                            SmsExtendedGroup.isAllowed(this))
            ) {
                AppSettings.setSmsCallerIdEnabled(false)
            }

            this.hideSoftKeyboard()
            // Billing is shown only when remote config asks for it and the user was not premium at
            // registration.
            if(RemoteConfig.instance.isInAppBillingActivityNeededAfterRegistration() && !AppPreferences.instance.isPremiumWhenRegistered) {
                startActivity(InAppBillingActivity.createIntent(this, PrePurchaseScreen.REGISTRATION_ACTIVITY))
            } else {
                startActivity(Intent(this@RegistrationActivity, MainActivity::class.java))
            }
        }

        // Runs on both branches, so registration is gone from the back stack afterwards.
        finish()
    }

    override fun onInvalidCode() {
        // Undoes the back-stack entry added in showCodeFragment, which returns to phone entry.
        supportFragmentManager.popBackStack()
    }

    override fun onRegistrationComplete() {
        routeAfterRegistration()
    }

    override fun onVerified() {
        routeAfterRegistration()
    }

    override fun showCodeFragment(fullPhoneNumber: String) {
        if (isActivityInvalid) return

        val fragment = VerificationFragment().apply {
            getOrCreateArguments().putString("arg_phone_number", fullPhoneNumber)
        }
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                    R.anim.slide_in_and_fade_in_from_right, R.anim.slide_out_and_fade_out_to_left,
                    R.anim.slide_in_and_fade_in_from_left, R.anim.slide_out_and_fade_out_to_right)

            replace(R.id.fragmentContainer, fragment)
            // The back-stack entry is what later popBackStack calls undo.
            addToBackStack(null)

            // Commits even if state was already saved, so the swap can happen late at the cost of
            // possibly being lost on restore.
            commitAllowingStateLoss()
        }
    }

    override fun onTooManyAttempts() {
        if (isActivityInvalid) return
        // With no entries, only phone entry is showing, so nothing is popped.
        if (supportFragmentManager.backStackEntryCount != 0) {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onEditNumberRequested() {
        supportFragmentManager.popBackStack()
    }

    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentByTag("CURRENT_FRAGMENT_TAG") as? BaseBindingFragment
        // The tagged fragment may consume the back press by returning true.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        if (savedInstanceState == null) {
            // Subscribes only on first creation, not after recreation.
            RegistrationSetup.subscribeToRegistration()
        }

        val isUpgrade = intent.getBooleanExtra("extra_is_upgrade", false)
        val fragmentManager = supportFragmentManager
        if (savedInstanceState == null) { // prevent re-creation of fragment on configuration change
            fragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.slide_in_and_fade_in_from_left, R.anim.slide_out_and_fade_out_to_right)
                // This tag is what onBackPressed looks up.
                replace(R.id.fragmentContainer, PhoneInsertionFragment(), "CURRENT_FRAGMENT_TAG")
                commit()

            }
        }

        if (isUpgrade) {
            val currentInstance = supportFragmentManager.findFragmentByTag(RegistrationNeededAgainDialog.tag) as RegistrationNeededAgainDialog?

            if (currentInstance == null) {
                RegistrationNeededAgainDialog().show(this, RegistrationNeededAgainDialog.tag)

                // Clearing the extra stops a later recreation with the same intent from showing
                // the dialog again.
                intent.removeExtra("extra_is_upgrade")
            }
        }

        // cancel upgrader notification
        NotificationChannels.notificationManager(this).cancel(NotificationType.UPGRADER.id)
    }
}
