package com.dormezo.activities.after_call.fragments

import android.Manifest
import android.app.Application
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.db.DBProvider
import com.dormezo.db.remind_me_later.RemindMeLaterDTO
import com.dormezo.sms.SmsSenderViewModel
import com.dormezo.syncmecore.concurrency.AsyncTaskManager

class BaseAfterCallFragmentViewModel(application: Application) : SmsSenderViewModel(application) {

    sealed class CallInfo {
        class Success(
                val isContactBlocked: Boolean,
                val remindMeLaterDTO: RemindMeLaterDTO?) : CallInfo()

        data object Loading : CallInfo()
    }

    val callInfoLiveData: MutableLiveData<CallInfo> = MutableLiveData()

    private val taskPool = AsyncTaskManager(1, 1, 60)

    override fun onCleared() {
        super.onCleared()
        taskPool.cancelAll(true)
    }

    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @UiThread
    fun reloadData(contactPhoneNumber: String, cancelPreviousLoading: Boolean = false) {
        // A second call while Loading is ignored unless cancelPreviousLoading is set. After a
        // Success, the value is not reset to Loading, so observers keep the old result until the
        // new one arrives. Only the first load sets Loading.
        when (callInfoLiveData.value) {
            is CallInfo.Loading -> if (!cancelPreviousLoading) return else taskPool.cancelAll(true)
            is CallInfo.Success -> Unit
            null -> callInfoLiveData.value = CallInfo.Loading
        }

        taskPool.submitRunnable {
            val isBlocked = CallerIdDBManager.isSpamPhone(contactPhoneNumber)
            val remineData = DBProvider.instance.database.remindMeLaterDao.findByPhoneNumber(contactPhoneNumber)
            // postValue is used because it may be called from any thread.
            callInfoLiveData.postValue(CallInfo.Success(isBlocked, remineData))
        }
    }
}
