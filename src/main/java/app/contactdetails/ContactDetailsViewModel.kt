/*
 * Exposes a contact's starred flag and note as LiveData, and reloads them in the background
 * whenever the contact cache reports a newer load or change time than the last fetch. observe
 * stores the contact key and adds a resume observer that subscribes to cache notifications (only
 * with contacts permission) and then calls loadIfNeeded. loadIfNeeded compares the larger cache
 * timestamp with fetchTimestamp, starts a task that reads the contact and its note, and publishes
 * both values in onPostExecute. It reloads again if the cache moved on during the load. The cache
 * listener is removed in onCleared.
 */
package app.contactdetails

import android.annotation.SuppressLint
import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.dormezo.infra.BaseViewModel
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import app.contacts.ContactCache
import kotlin.math.max
import permissions.PermissionGroup
import permissions.PermissionHelper

class ContactDetailsViewModel(application: Application) : BaseViewModel(application) {
    val starred: MutableLiveData<Boolean> = MutableLiveData()
    val note: MutableLiveData<String> = MutableLiveData()
    private var contactKey: String? = null
    private val executor: AsyncTaskManager = AsyncTaskManager(1, 1, 60)
    private var loadTask: AsyncTaskEx<Void, Void, Void>? = null
    private val repository: ContactCache = ContactCache
    /**
     * Starts at the smallest Long so that the first loadIfNeeded call always loads, since any real
     * cache time compares greater.
     */
    var fetchTimestamp: Long = Long.MIN_VALUE
        private set
    private val repositoryListener: ContactCache.AddressBookListener = ContactCache.AddressBookListener {
        // Skips while a load is in flight; that load's onPostExecute rechecks the cache
        // timestamps, so a change made meanwhile is still picked up.
        if (loadTask == null) {
            loadIfNeeded()
        }
    }

    @UiThread
    fun observe(lifecycle: Lifecycle, contactKey: String?) {
        this@ContactDetailsViewModel.contactKey = contactKey
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                // Without contacts permission no listener is registered, but the current data is
                // still loaded once per resume.
                if (PermissionHelper.hasGroupPermission(applicationContext, PermissionGroup.CONTACTS)) {
                    repository.addListener(repositoryListener)
                }
                loadIfNeeded()
            }
        })
    }

    @UiThread
    fun loadIfNeeded() {
        // The later of the two cache times decides staleness; e.g. last load 100 and last change
        // 150 give 150, which loads when fetchTimestamp is 120 and is skipped once fetchTimestamp
        // is 150.
        val time = max(repository.getLastLoadTime(), repository.getLastChangeTime())
        if (fetchTimestamp < time) {
            // Recorded before the task starts, so repeated calls with an unchanged cache do not
            // start a second load.
            this.fetchTimestamp = time
            val newLoadTask =
                object : AsyncTaskEx<Void, Void, Void>() {
                    private var starredValue = false
                    private var noteValue: String? = null

                    @SuppressLint("MissingPermission")
                    override fun doInBackground(vararg params: Void): Void? {
                        val c =
                            repository.loadContactByKey(contactKey, true)
                        noteValue = repository.getNote(applicationContext, c)
                        // A contact that cannot be found reads as not starred.
                        starredValue = c?.isStarred == true
                        return null
                    }

                    override fun onPostExecute(result: Void?) {
                        super.onPostExecute(result)
                        // Cleared before publishing so later cache notifications can trigger loads
                        // again.
                        loadTask = null
                        starred.value = starredValue
                        note.value = noteValue
                        // Compares against the timestamp captured when this load started; a newer
                        // cache time means the published values may already be stale, so another
                        // load runs.
                        if (max(
                                repository.getLastLoadTime(),
                                repository.getLastChangeTime()
                            ) > fetchTimestamp
                        ) {
                            loadIfNeeded()
                        }
                    }
                }
            this.loadTask = newLoadTask
            executor.executeTask(newLoadTask, null)
        }
    }

    override fun onCleared() {
        super.onCleared()
        repository.removeListener(repositoryListener)
    }
}
