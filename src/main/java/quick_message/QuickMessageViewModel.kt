/*
 * Keeps the quick messages of one missed-call type in liveData and applies edits to the database
 * off the UI thread. applyMessageType must run first, because it fixes the type once and obtains
 * the DAO inside its task. Each later method submits a task to serialExecutor that writes through
 * that DAO. Every method except reorderMessages then posts a fresh list for the type.
 */
package quick_message

import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import com.dormezo.db.DBProvider
import com.dormezo.db.quick_message_text.QuickMessageTextDTO
import com.dormezo.infra.BaseViewModel
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import cynozo.QuickMessageTextDao
import cynozo.QuickMessageTextDao.MissedCallType

class QuickMessageViewModel(application: Application) : BaseViewModel(application) {

    private lateinit var messageType: MissedCallType
    private var initialized = false
    val liveData = MutableLiveData<List<QuickMessageTextDTO>>()

    private val serialExecutor = AsyncTaskManager(1, 1, 60)
    private lateinit var quickMessageTextDao: QuickMessageTextDao

    @UiThread
    fun applyMessageType(messageType: MissedCallType) {
        // Later calls, for example from a recreated dialog, keep the original type and skip
        // reloading.
        if (initialized) return

        this.messageType = messageType
        initialized = true
        // Other tasks read quickMessageTextDao, which is assigned only inside this task, so they
        // depend on this task having run before them.
        serialExecutor.submitRunnable {
            quickMessageTextDao =
                DBProvider.instance.getQuickMessageTextDao(applicationContext)

            liveData.postValue(quickMessageTextDao.getMessagesByType(messageType))
        }
    }

    @UiThread
    fun addMessage(message: String) {
        serialExecutor.submitRunnable(Runnable {
            quickMessageTextDao.createMessage(type = messageType, message)

            liveData.postValue(quickMessageTextDao.getMessagesByType(messageType))
        })
    }

    @UiThread
    fun updateMessage(existingMessage: QuickMessageTextDTO) {
        serialExecutor.submitRunnable(Runnable {
            quickMessageTextDao.update(existingMessage)

            liveData.postValue(quickMessageTextDao.getMessagesByType(messageType))
        })
    }

    @UiThread
    fun deleteMessages(selectedItemsIds: ArrayList<Long>) {
        // Copied on the UI thread so that later changes to the caller's list do not alter what the
        // queued task deletes.
        val selectedItemsIdsCopy = ArrayList(selectedItemsIds)
        serialExecutor.submitRunnable(Runnable {
            quickMessageTextDao.deleteByIds(selectedItemsIdsCopy)

            liveData.postValue(quickMessageTextDao.getMessagesByType(messageType))
        })
    }

    @UiThread
    fun reorderMessages(items: List<QuickMessageTextDTO>) {
        // Only items whose order differs from their position are changed, in place, and written.
        // For example, orders [0, 2, 1] make the last two items 1 and 2, so two rows are updated.
        val changes = ArrayList<QuickMessageTextDTO>(items.size)

        items.forEachIndexed { index, item ->
            if (item.order != index) {
                item.order = index
                changes.add(item)
            }
        }

        if (changes.isEmpty()) return

        serialExecutor.submitRunnable(Runnable {
            quickMessageTextDao.updateAll(changes)
        })
    }
}
