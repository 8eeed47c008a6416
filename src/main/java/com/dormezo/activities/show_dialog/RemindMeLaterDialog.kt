/*
 * Shows a loading dialog that looks up a saved reminder by its database id and, once it is found,
 * opens the dialer with the reminder's formatted phone number. The view model runs the lookup off
 * the main thread and publishes Loading, Success or Error through its LiveData. The dialog
 * observes that LiveData and reacts in handleLoadState. Success and Error both end by dismissing
 * the dialog, and the dismissal finishes the hosting activity when isDismissed is true. Callers
 * set the id with withReminderId before the dialog is shown, because onCreateDialog reads it from
 * the arguments.
 */
package com.dormezo.activities.show_dialog

import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormezo.db.DBProvider
import com.dormezo.db.remind_me_later.RemindMeLaterDTO
import com.dormezo.infra.BaseViewModel
import com.dormezo.infra.DataState
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.syncmeapp.R
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.bundleOfIgnoreNulls
import com.dormezo.utils.getLongOrNull
import app.contacts.util.PhoneNumbers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import app.util.getOrCreateArguments

class RemindMeLaterDialog : BaseDialogFragment() {
    companion object {
        private val TAG = RemindMeLaterDialog::class.java.canonicalName!!
        val tag = TAG

        private const val ARG_REMIND_ME_LATER_DB_ID = "EXTRA_REMIND_ME_DB_ID"

        private fun handleLoadState(fragment: RemindMeLaterDialog, state: DataState<RemindMeLaterDTO>?) {
            // Success and Error both dismiss, so the dialog closes after one load result. Loading
            // and the initial null value leave it on screen.
            when (state) {
                is DataState.Error -> fragment.dismissAllowingStateLoss() // no reminder to remind, immediately go away
                is DataState.Loading -> Unit // do nothing
                is DataState.Success -> {
                    fragment.dialReminderNumber(state.data)
                    fragment.dismissAllowingStateLoss()
                }
                null -> Unit // do nothing
            }
        }
    }

    @UiThread
    private fun dialReminderNumber(remindMeLaterDTO: RemindMeLaterDTO) {
        val activity = activity ?: return
        // formatNumber may return null, and a blank result is skipped too, so the dialer opens
        // only for a non-empty number. With no attached activity, nothing is dialed.
        remindMeLaterDTO.phoneNumber.let { PhoneNumbers.formatNumber(it) }?.let { phoneNumber ->
            if (phoneNumber.isNotBlank()) {
                ThirdPartyIntentsUtil.dialPhone(activity, phoneNumber)
            }
        }
    }

    /**
     * Returns the same instance so it can be chained after construction. An id that reads back as
     * null makes loadReminder publish Error, which dismisses the dialog at once.
     */
    fun withReminderId(remindMeLaterDbId: Long?) : RemindMeLaterDialog = apply {
        arguments = bundleOfIgnoreNulls(ARG_REMIND_ME_LATER_DB_ID to remindMeLaterDbId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(activity!!).apply {
            setTitle(R.string.loading)
            setView(R.layout.dialog_remind_me_phone_call)
        }

        val viewModel = ViewModelProvider(this).get(RemindMeLaterViewModel::class.java)
        with(viewModel) {
            val remindMeLaterDbId = getOrCreateArguments().getLongOrNull(ARG_REMIND_ME_LATER_DB_ID)
            // The view model survives configuration changes, so a value that is already set means
            // the load has started before. Calling loadReminder again would repeat the query.
            if (liveData.value == null)  {
                loadReminder(remindMeLaterDbId)
            }
            liveData.observe(this@RemindMeLaterDialog) { handleLoadState(this@RemindMeLaterDialog, it) }
        }

        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The hosting activity is closed together with the dialog only when isDismissed reports
        // true.
        if (isDismissed) {
            activity?.finish()
        }
    }

    class RemindMeLaterViewModel(
        application: Application,
    ) : BaseViewModel(application) {
        val liveData = MutableLiveData<DataState<RemindMeLaterDTO>>()

        @UiThread
        fun loadReminder(remindMeLaterDbId: Long?) {
            // Without an id there is nothing to query, so Error is set synchronously on the UI
            // thread.
            if (remindMeLaterDbId == null) {
                liveData.value = DataState.Error()
                return
            }

            liveData.value = DataState.Loading()
            viewModelScope.launch {
                // setValue above works because the method runs on the UI thread. Inside this IO
                // block postValue is needed, since setValue may only be called from the main
                // thread. runInterruptible lets cancelling viewModelScope interrupt the blocking
                // query.
                runInterruptible(Dispatchers.IO) {
                    // A missing row is reported as Error, the same as a null id.
                    DBProvider.instance.database.remindMeLaterDao.findById(remindMeLaterDbId)?.let { remindMeLaterDTO ->
                        liveData.postValue(DataState.Success(remindMeLaterDTO))
                    } ?: run {
                        liveData.postValue(DataState.Error())
                    }
                }
            }
        }
    }
}
