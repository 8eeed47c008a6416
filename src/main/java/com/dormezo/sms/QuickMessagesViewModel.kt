/*
 * Supplies the chooser with the stored quick messages of one missed-call type, as a list of
 * display items. loadMessages starts one background query that returns a LiveData. Back on the
 * main thread that LiveData is observed forever through dbObserver. onDbListChanged wraps each
 * emission into QuickMessageEntry items and publishes them on liveData. The requested flag and an
 * existing value make later calls do nothing, and onCleared detaches the permanent observer.
 * QuickMessageItem also defines two fixed extra rows, which the UI appends itself.
 */
package com.dormezo.sms

import android.app.Application
import android.content.Context
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.util.runOnMainThread
import com.dormezo.db.DBProvider
import com.dormezo.db.quick_message_text.QuickMessageTextDTO
import com.dormezo.infra.BaseViewModel
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import cynozo.QuickMessageTextDao.MissedCallType
import kotlin.concurrent.thread

class QuickMessagesViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Rows the chooser can show: a stored message or one of two fixed actions, each able to render
     * its label from a Context.
     */
    sealed class QuickMessageItem {
        class QuickMessageEntry(val quickMessage: QuickMessageTextDTO) : QuickMessageItem() {
            override fun getText(context: Context): String = quickMessage.resolveMessage(context)

            override fun toString(): String {
                return getText(App.getInstance())
            }
        }

        object EditQuickMessagesItem : QuickMessageItem() {
            override fun getText(context: Context): String = context.getString(R.string.after_call_activity_sms_chooser_dialog_fragment__text_message_option_edit_quick_message)

            /**
             * equals and hashCode are pinned so the singleton compares equal to any instance of
             * its own type, with a constant hash.
             */
            override fun equals(other: Any?): Boolean = this === other || other is EditQuickMessagesItem

            override fun hashCode(): Int = 1085011080

            override fun toString(): String {
                return "ExtraItemCustomizeQuickMessages"
            }
        }

        object OpenAppItem : QuickMessageItem() {
            override fun getText(context: Context): String = context.getString(R.string.after_call_activity_sms_chooser_dialog_fragment__text_message_option_open_app)

            override fun equals(other: Any?): Boolean = this === other || other is OpenAppItem

            override fun hashCode(): Int = -1049494912

            override fun toString(): String {
                return "ExtraItemSendMessageViaApp"
            }
        }

        abstract fun getText(context: Context): String
    }

    val liveData = MutableLiveData<ArrayList<QuickMessageItem>>()

    @UiThread
    fun loadMessages(messageType: MissedCallType) {
        // Only the first call starts a query; later calls, even with another messageType, reuse
        // what this instance already holds.
        if (!requested && liveData.value == null) {

            requested = true

            thread {
                dbList = DBProvider.instance.getQuickMessageTextDao(applicationContext)
                    .observeMessages(messageType)

                // observeForever must run on the main thread, and it is skipped once the ViewModel
                // is cleared so no observer outlives it.
                runOnMainThread {
                    if (!isCleared) {
                        dbList!!.observeForever(dbObserver)
                    }
                }
            }
        }
    }

    private val dbObserver = Observer<List<QuickMessageTextDTO>> {
        onDbListChanged(it)
    }

    private var dbList: LiveData<List<QuickMessageTextDTO>>? = null
    private var requested = false

    private fun onDbListChanged(mutableList: List<QuickMessageTextDTO>) {
        val list = ArrayList<QuickMessageItem>().apply {
            for (dto in mutableList)
                add(QuickMessageItem.QuickMessageEntry(dto))
        }
        liveData.value = list
    }

    override fun onCleared() {
        super.onCleared()
        dbList?.removeObserver(dbObserver)
    }
}
