/*
 * Base for settings screens that show their preferences only when the needed permissions and,
 * optionally, the contact-upload terms are granted. onCreateView wraps the preference list in a
 * switcher beside a no-permission view, whose button opens either the terms screen (request code
 * 10) or PermissionDialogActivity. onActivityResult continues from the terms screen to the
 * permission dialog. onResume re-checks arePermissionsGranted, shows the matching child and calls
 * onPermissionsChanged only when the result differs from lastPermissionsGranted, which is saved
 * across recreation.
 */
package com.dormezo.activities.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import app.display.displayChildByIdAnimated
import app.display.displayChildView
import app.permissions.groups.PhoneDataGroup
import app.prefs.AppPreferences
import app.ui.binding.PreferenceWithPermissionsBinding
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.activities.registration.accept_terms_activity.AcceptContactsUploadTermsActivity
import com.dormezo.syncmeapp.R
import com.dormezo.utils.SystemAlertWindowPermissionUtil
import permissions.PermissionGroup
import permissions.PermissionHelper
import java.util.EnumSet

@SuppressLint("UseRequireInsteadOfGet")
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {
    private var rootView: View? = null
    private var binding: PreferenceWithPermissionsBinding? = null

    /**
     * Descends into groups, so the children of nested categories also get titles that can wrap.
     */
    private fun setMultiLineTitles(preference: Preference) {
        preference.isSingleLineTitle = false
        if (preference is PreferenceGroup) {
            var index = 0
            while (index < preference.preferenceCount) {
                val innerPreference: Preference = preference.getPreference(index)
                setMultiLineTitles(innerPreference)
                index++
            }
        }
    }

    /**
     * Declared as a getter, so each access builds a new listener that reads the overridable checks
     * at click time.
     */
    private val openPermissionsDialog: View.OnClickListener
        get() = View.OnClickListener{v ->
            if (requiresTermsAcceptance() && !AppPreferences.isAllowedToUploadContacts) {
                // The result arrives in onActivityResult, which opens the permission dialog if the
                // terms are now accepted.
                startActivityForResult(Intent(activity, AcceptContactsUploadTermsActivity::class.java), 10)
            } else {
                PermissionDialogActivity.start(activity!!, requiresSystemAlertPermission(), requiredPermissions)
            }
        }

    /**
     * The defaults, 0 and null, mean no icon and no permission groups; subclasses override them.
     */
    @get:DrawableRes
    open val permissionIconRes: Int
        get() = 0
    open val requiredPermissions: EnumSet<PermissionGroup>?
        get() = null

    open fun requiresTermsAcceptance(): Boolean {
        return true
    }

    open fun requiresSystemAlertPermission(): Boolean {
        return false
    }

    /**
     * All three must hold: the overlay permission if required, every group in requiredPermissions,
     * and upload terms unless the subclass opts out. Example: requiresTermsAcceptance true with
     * isAllowedToUploadContacts false returns false even when every runtime permission is granted.
     */
    protected fun arePermissionsGranted(): Boolean {
        val checkTermsAcceptance: Boolean = AppPreferences.isAllowedToUploadContacts
        val creator: FragmentActivity? = activity
        val alertPermissionGranted: Boolean = !requiresSystemAlertPermission() || SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(
            creator!!)
        val dataPermissionGranted: Boolean = PermissionHelper.hasAllGroupPermissions(
            creator!!, requiredPermissions)
        return alertPermissionGranted && dataPermissionGranted && (!requiresTermsAcceptance() || checkTermsAcceptance)
    }

    /**
     * Seeded from saved state or PhoneDataGroup.isAllowed, so the first onResume fires
     * onPermissionsChanged if the full check disagrees.
     */
    private var lastPermissionsGranted = false
    protected open fun onPermissionsChanged(gotAllPermissions: Boolean) {}

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A screen without a title leaves the action bar title unchanged.
        val title: CharSequence = preferenceScreen.title ?: return
        (activity as AppCompatActivity?)!!.getSupportActionBar()!!.setTitle(title)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10 is the request code of the terms acceptance screen
        if (requestCode == 10) {
            // resultCode is ignored; the stored upload preference alone decides whether the
            // permission dialog opens.
            if (!requiresTermsAcceptance() || AppPreferences.isAllowedToUploadContacts) {
                PermissionDialogActivity.start(activity!!, requiresSystemAlertPermission(), requiredPermissions)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The preference list becomes a child of binding.switcher, so onResume can swap between it
        // and the no-permission view.
        rootView = super.onCreateView(inflater, container, savedInstanceState)

        lastPermissionsGranted = if (savedInstanceState != null)
            savedInstanceState.getBoolean(SAVED_INSTANCE__LAST_PERMISSIONS_WERE_GRANTED)
        else
            PhoneDataGroup.isAllowed(activity!!)
        binding = PreferenceWithPermissionsBinding.inflate(inflater, container, false)
        binding!!.noPermissionView.permissionImageView.setImageResource(permissionIconRes)
        binding!!.noPermissionView.permissionTextView.setText(R.string.no_permissions_description)
        binding!!.switcher.addView(rootView)
        binding!!.noPermissionView.permissionButton.setOnClickListener(openPermissionsDialog)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // binding is cleared with the view, so onResume and the button listener, which use
        // binding!!, need a live view.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        val permissionGranted: Boolean = arePermissionsGranted()
        if (permissionGranted) {
            binding!!.switcher.displayChildView(rootView!!)
        } else {
            binding!!.switcher.displayChildByIdAnimated(R.id.fragment_preference_with_permissions__noPermissionView)
        }

        // The callback fires only on a change: returning from the permission dialog with access
        // newly granted calls onPermissionsChanged(true) once.
        if (lastPermissionsGranted != permissionGranted) {
            onPermissionsChanged(permissionGranted)
            lastPermissionsGranted = permissionGranted
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVED_INSTANCE__LAST_PERMISSIONS_WERE_GRANTED, lastPermissionsGranted)
    }

    /**
     * Titles are made multi-line before the screen reaches super, which covers every screen a
     * subclass sets.
     */
    override fun setPreferenceScreen(preferenceScreen: PreferenceScreen?) {
        if (preferenceScreen != null) {
            setMultiLineTitles(preferenceScreen)
        }
        super.setPreferenceScreen(preferenceScreen)
    }

    /**
     * The string resource is used as the preference key; !! throws if that key is not in the
     * current screen. The two functions below do the same lookup.
     */
    fun findPreferenceById(@StringRes prefResId: Int): Preference {
        return findPreference<Preference>(getString(prefResId))!!
    }

    fun requirePreference(@StringRes prefResId: Int): Preference = findPreferenceById(prefResId)

    fun findPreferenceByKeyRes(@StringRes prefResId: Int): Preference = findPreferenceById(prefResId)

    companion object {
        private const val SAVED_INSTANCE__LAST_PERMISSIONS_WERE_GRANTED = "SAVED_INSTANCE__LAST_PERMISSIONS_WERE_GRANTED"
    }
}
