/*
 * Builds this screen's navigation in code. A bare FrameLayout with the nav_host_fragment id
 * becomes the content view. A NavHostFragment is placed in it, and a two-destination graph is set
 * on its controller: the exclusion list as start, and an action from it to the add-contacts
 * fragment. ExclusionListStore reads and writes the exclusion table through raw SQL. Numbers are
 * normalized the same way on add and remove, so both refer to the same rows.
 */
package com.dormezo.activities.missed_call_assistant_exclusion_list

import android.os.Bundle
import android.widget.FrameLayout
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavAction
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import app.contacts.util.PhoneNumbers
import com.dormezo.activities.missed_call_assistant_exclusion_list.fragment_missed_call_assistant_add_excluded_contacts.MissedCallAssistantAddExcludedContactsFragment
import com.dormezo.activities.missed_call_assistant_exclusion_list.fragment_missed_call_assistant_exclusion_list.MissedCallAssistantExclusionListFragment
import com.dormezo.db.DBProvider
import com.dormezo.syncmeapp.R

/**
 * Hosts the missed-call assistant's exclusion list and the screen that adds contacts to it.
 */
class MissedCallAssistantExclusionSettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.nav_host_fragment }
        setContentView(container)
        // After recreation the fragment manager has already restored the host, so it is reused
        // instead of a second one being added.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
            ?: NavHostFragment().also {
                // commitNow creates the host synchronously, so navController can be read on the
                // next line.
                supportFragmentManager.beginTransaction().replace(R.id.nav_host_fragment, it).setPrimaryNavigationFragment(it).commitNow()
            }
        val navController = navHost.navController
        val provider = navController.navigatorProvider
        val fragmentNavigator = provider.getNavigator(FragmentNavigator::class.java)
        val listDestination = FragmentNavigator.Destination(fragmentNavigator).apply {
            id = R.id.missedCallAssistantExclusionListFragment
            setClassName(MissedCallAssistantExclusionListFragment::class.java.name)
            // The action lets the list screen navigate to the add screen by action id.
            putAction(R.id.nav_action_goToAddNewExcludedContact, NavAction(R.id.missedCallAssistantAddExcludedContactsFragment))
        }
        val addDestination = FragmentNavigator.Destination(fragmentNavigator).apply {
            id = R.id.missedCallAssistantAddExcludedContactsFragment
            setClassName(MissedCallAssistantAddExcludedContactsFragment::class.java.name)
        }
        val graph = NavGraph(provider.getNavigator(NavGraphNavigator::class.java)).apply {
            addDestination(listDestination)
            addDestination(addDestination)
            setStartDestination(listDestination.id)
        }
        // The graph is rebuilt and set on every onCreate, with no start arguments.
        navController.setGraph(graph, null)
    }
}

/** Rows of missed_call_assistant_auto_reply_exclusion_list, kept as normalized numbers. */
internal object ExclusionListStore {
    private const val TABLE = "missed_call_assistant_auto_reply_exclusion_list"

    /**
     * A number that cannot be parsed is stored and matched exactly as given.
     */
    fun normalize(phone: String): String = PhoneNumbers.parsePhone(phone)?.normalizedNumber ?: phone

    @WorkerThread
    fun loadAll(): HashSet<String> {
        val result = HashSet<String>()
        // use closes the cursor even if reading a row throws.
        DBProvider.instance.database.openHelper.readableDatabase.query("SELECT phone_number FROM $TABLE").use { c ->
            while (c.moveToNext()) result.add(c.getString(0))
        }
        return result
    }

    @WorkerThread
    fun add(phones: Collection<String>) {
        val db = DBProvider.instance.database.openHelper.writableDatabase
        // INSERT OR IGNORE skips a row that conflicts with a table constraint instead of failing
        // the whole batch.
        phones.forEach { db.execSQL("INSERT OR IGNORE INTO $TABLE (phone_number) VALUES (?)", arrayOf<Any>(normalize(it))) }
    }

    @WorkerThread
    fun remove(phones: Collection<String>) {
        val db = DBProvider.instance.database.openHelper.writableDatabase
        // Normalizing first makes two spellings of one number delete the same stored row.
        phones.forEach { db.execSQL("DELETE FROM $TABLE WHERE phone_number = ?", arrayOf<Any>(normalize(it))) }
    }
}
