/*
 * Hosts all settings screens: a MainListFragment of categories or, when the launching intent
 * carries a MainCategory extra, that category's fragment directly. MainCategory is Parcelable, so
 * the same value travels as an intent extra and as the fragment's argument, and every companion
 * intent helper ends in prepareIntent. The toolbar title follows the shown screen, is saved across
 * recreation, and goes back to the plain settings title when the back stack empties.
 */
package com.dormezo.activities.settings

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.ui.binding.ActivitySettingsBinding
import com.dormezo.activities.settings.fragment_messages_settings.MessagesSettingsFragment
import com.dormezo.activities.settings.fragment_reset_app.ResetAppFragment
import com.dormezo.syncmeapp.R
import kotlinx.parcelize.Parcelize

/**
 * Settings screen: a list of categories, or one category when the intent names it.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Plain identifiers for callers that do not build a MainCategory; toCategory maps each one to
     * a category.
     */
    enum class SettingsScreen { CALLER_ID, BLOCK, MESSAGES, CONTACTS_SYNC, CONTACTS_BACKUP, PHONE_CALL_RECORDING, BIRTHDAY }

    /**
     * Each category pairs its screen with the toolbar title resource used by showCategory and by
     * the main list. Messages is a data class because of its optional field; the rest are objects.
     */
    sealed class MainCategory(val category: SettingsScreen, @StringRes val titleRes: Int) : Parcelable {
        @Parcelize
        object CallerId : MainCategory(SettingsScreen.CALLER_ID, R.string.activity_settings__category_in_call_experience)

        @Parcelize
        object Block : MainCategory(SettingsScreen.BLOCK, R.string.prefs_block_title)

        /** titleResId: key of the preference to scroll to, if any. */
        @Parcelize
        data class Messages(@StringRes val titleResId: Int? = null) : MainCategory(SettingsScreen.MESSAGES, R.string.activity_settings__category_messages)

        @Parcelize
        object ContactsSync : MainCategory(SettingsScreen.CONTACTS_SYNC, R.string.activity_settings__category_sync_settings)

        @Parcelize
        object ContactsBackup : MainCategory(SettingsScreen.CONTACTS_BACKUP, R.string.activity_settings__category_contacts_backup)

        @Parcelize
        object PhoneCallRecording : MainCategory(SettingsScreen.PHONE_CALL_RECORDING, R.string.activity_settings__category_call_recording)

        @Parcelize
        object Birthday : MainCategory(SettingsScreen.BIRTHDAY, R.string.activity_settings__birthday_reminder_category_title)
    }

    /**
     * Set in onCreate before anything reads it.
     */
    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.settings)
        // A saved title overrides the default, so a recreated category screen keeps its name.
        savedInstanceState?.getCharSequence(STATE_TITLE)?.let { title = it }
        supportFragmentManager.addOnBackStackChangedListener {
            // Returning to the main list (zero entries) resets the title. A category opened
            // straight from the intent has no entry to pop, so back finishes the activity.
            if (supportFragmentManager.backStackEntryCount == 0) setTitle(R.string.settings)
        }

        // On recreation the fragment manager restores the shown fragment itself, and adding one
        // here would replace it.
        if (savedInstanceState == null) {
            val category = getCategory(intent)
            if (category != null) {
                showCategory(category, false)
            } else {
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, MainListFragment()).commit()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putCharSequence(STATE_TITLE, title)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like back: it pops a category pushed from the list, or finishes the activity.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    fun showCategory(category: MainCategory, addToBackStack: Boolean) {
        // Exhaustive over the sealed class; Messages is matched by type because it carries data,
        // and the objects by equality.
        val fragment: Fragment = when (category) {
            MainCategory.CallerId -> CallerIdSettingsFragment()
            MainCategory.Block -> BlockSettingsFragment()
            is MainCategory.Messages -> MessagesSettingsFragment()
            MainCategory.ContactsSync -> ContactsSyncSettingsFragment()
            MainCategory.ContactsBackup -> ContactsBackupSettingsFragment()
            MainCategory.PhoneCallRecording -> PhoneCallRecordingSettingsFragment()
            MainCategory.Birthday -> BirthdaysSettingsFragment()
        }
        // The arguments carry the category, including any Messages titleResId.
        fragment.arguments = bundleOf(EXTRA_CATEGORY to category)
        // The title is set before the commit.
        setTitle(category.titleRes)
        showFragment(fragment, addToBackStack)
    }

    fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        // Replace, not add, keeps one settings fragment in the container at a time.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment)
        // Only clicks in the list push to the back stack; a category opened from the intent does
        // not.
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /** The category list; reset and (in debuggable builds) developer settings come last. */
    class MainListFragment : PreferenceFragmentCompat() {
        /**
         * The preferences are built in code, not from XML.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val context = requireContext()
            val screen = preferenceManager.createPreferenceScreen(context)
            val settingsActivity = requireActivity() as SettingsActivity
            // Messages() carries no scroll key when opened from the list.
            val categories = listOf(MainCategory.CallerId, MainCategory.Block, MainCategory.Messages(), MainCategory.ContactsSync,
                    MainCategory.ContactsBackup, MainCategory.PhoneCallRecording, MainCategory.Birthday)
            for (category in categories) {
                screen.addPreference(createItem(context, getString(category.titleRes)) { settingsActivity.showCategory(category, true) })
            }
            screen.addPreference(createItem(context, getString(R.string.activity_settings__category_reset_app_data)) {
                // showFragment leaves the title unchanged.
                settingsActivity.showFragment(ResetAppFragment(), true)
            })
            // The Debug item is added only in debuggable builds.
            if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                screen.addPreference(createItem(context, "Debug") {
                    // The title is set by hand because the Debug screen has no category.
                    settingsActivity.title = "Debug"
                    settingsActivity.showFragment(DebugSettingsFragment(), true)
                })
            }
            preferenceScreen = screen
        }

        private fun createItem(context: Context, title: String, onClick: () -> Unit) = Preference(context).apply {
            this.title = title
            // Rows are not indented for an icon.
            isIconSpaceReserved = false
            // Returning true marks the click as handled.
            setOnPreferenceClickListener { onClick(); true }
        }
    }

    companion object {
        const val EXTRA_CATEGORY = "extra_settings_category"
        private const val STATE_TITLE = "state_title"

        /**
         * MESSAGES becomes Messages() without a scroll key.
         */
        private fun SettingsScreen.toCategory(): MainCategory = when (this) {
            SettingsScreen.CALLER_ID -> MainCategory.CallerId
            SettingsScreen.BLOCK -> MainCategory.Block
            SettingsScreen.MESSAGES -> MainCategory.Messages()
            SettingsScreen.CONTACTS_SYNC -> MainCategory.ContactsSync
            SettingsScreen.CONTACTS_BACKUP -> MainCategory.ContactsBackup
            SettingsScreen.PHONE_CALL_RECORDING -> MainCategory.PhoneCallRecording
            SettingsScreen.BIRTHDAY -> MainCategory.Birthday
        }

        /**
         * Above API 33 the typed overload is used; otherwise the untyped lookup goes through as?,
         * which gives null for a missing or other extra. Null makes onCreate show the main list.
         */
        private fun getCategory(intent: Intent): MainCategory? =
            if (Build.VERSION.SDK_INT > 33) intent.getParcelableExtra(EXTRA_CATEGORY, MainCategory::class.java)
            else intent.getParcelableExtra<Parcelable>(EXTRA_CATEGORY) as? MainCategory

        @JvmStatic
        fun prepareIntent(intent: Intent, category: MainCategory): Intent = intent.putExtra(EXTRA_CATEGORY, category)

        @JvmStatic
        fun prepareIntent(intent: Intent, screen: SettingsScreen): Intent = prepareIntent(intent, screen.toCategory())

        /**
         * Gives the same result as prepareIntent with a category.
         */
        @JvmStatic
        fun createIntentForCategory(intent: Intent, category: MainCategory): Intent = prepareIntent(intent, category)

        /**
         * This and the next two helpers give the same result as prepareIntent with a screen.
         */
        @JvmStatic
        fun addCategory(intent: Intent, screen: SettingsScreen): Intent = prepareIntent(intent, screen)

        @JvmStatic
        fun putScreenExtra(intent: Intent, screen: SettingsScreen): Intent = prepareIntent(intent, screen)

        @JvmStatic
        fun putSettingsScreen(intent: Intent, screen: SettingsScreen): Intent = prepareIntent(intent, screen)

        @JvmStatic
        fun openCategory(context: Context, category: MainCategory) {
            // Starts SettingsActivity opened straight on the category.
            context.startActivity(prepareIntent(Intent(context, SettingsActivity::class.java), category))
        }

        @JvmStatic
        fun openCategory(context: Context, screen: SettingsScreen) = openCategory(context, screen.toCategory())
    }
}
