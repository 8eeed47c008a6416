/*
 * Shows a list of snooze choices for a saved reminder, then schedules, reschedules or deletes that
 * reminder according to the tap. The dialog reads a database id, a parcelled RemindMeLaterDTO and
 * a previously chosen index from its arguments. RemindMeViewModel turns these into a DataState,
 * and onStateChanged switches between the loader and the option list as that state changes.
 * populateOptions builds labels and actions from one list, so each list position, its action and
 * the index that action records stay aligned. A tap runs the action, reports the chosen index as
 * the hosting activity's result and dismisses the dialog; when isDismissed holds, onDismiss also
 * finishes the activity.
 */
package com.dormezo.activities.show_dialog

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.core.text.HtmlCompat
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.util.DateUtils
import app.util.getOrCreateArguments
import app.ui.binding.DialogRemindMeLaterChooserBinding
import app.listing.util.setView
import app.display.displayChildView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormezo.db.DBProvider
import com.dormezo.db.remind_me_later.RemindMeLaterDTO
import com.dormezo.infra.BaseViewModel
import com.dormezo.infra.DataState
import com.dormezo.remind_me_later.RemindMeAlarmReceiver
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.date_generator.DateNameFormattingUtils
import com.dormezo.utils.bundleOfIgnoreNulls
import com.dormezo.utils.getIntOrNull
import com.dormezo.utils.getLongOrNull
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

class RemindMeChooserDialog : BaseDialogFragment() {
  /**
   * Lives in the fragment's ViewModelProvider, so the loaded state survives dialog recreation, and
   * onCreateDialog can skip reloading when liveData already has a value.
   */
  class RemindMeViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Stays null until load runs; onStateChanged treats null like Loading and shows the spinner.
     */
    val liveData = MutableLiveData<DataState<RemindMeLaterDTO>>()

    /**
     * A database id takes priority over a passed DTO: with an id the row is always fetched and any
     * DTO is ignored, without one the DTO is used as is, and with neither the state becomes Error,
     * which dismisses the dialog.
     */
    @UiThread
    fun load(remindMeLaterDbId: Long?, remindMeLaterDTO: RemindMeLaterDTO?) {
      if (remindMeLaterDbId == null) {
        if (remindMeLaterDTO == null) {
          liveData.value = DataState.Error()
        } else {
          liveData.value = DataState.Success(remindMeLaterDTO)
        }

        return
      }

      // Set synchronously on the UI thread before the query starts, so observers show the loader
      // at once.
      liveData.value = DataState.Loading()
      viewModelScope.launch {
        // The lookup runs on the IO dispatcher, which is why results go out through postValue
        // rather than setting value directly; a missing row becomes Error.
        runInterruptible(Dispatchers.IO) {
          val remindMeLaterDTO = DBProvider.instance.database.remindMeLaterDao.findById(remindMeLaterDbId)
          if (remindMeLaterDTO == null) {
            liveData.postValue(DataState.Error())
          } else {
            liveData.postValue(DataState.Success(remindMeLaterDTO))
          }
        }
      }
    }
  }

  /**
   * Holds no extra fields; the text1 view of simple_list_item_1 is looked up again in
   * onBindViewHolder.
   */
  private class OptionViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)

  /**
   * currSelectedItemIndex is the index chosen in an earlier session and only controls which row is
   * bold; the index chosen now is tracked separately and becomes the activity result.
   */
  private fun populateOptions(remindMeLaterDTO: RemindMeLaterDTO, currSelectedItemIndex: Int?, binding: DialogRemindMeLaterChooserBinding) {
    /**
     * Starts at the earlier choice, so that value is reported again if the tapped action leaves it
     * unchanged; each remind action overwrites it with its own position, and cancel clears it to
     * null.
     */
    val newlySelectedItemIndex = AtomicReference(currSelectedItemIndex)

    val nameToRunnableList = mutableListOf<Pair<Int, Runnable>>().apply {

      add(Pair(R.string.com_dormezo_remind_me_later_chooser_dialog__option_10_minutes, Runnable { remindIn10Minutes(remindMeLaterDTO, newlySelectedItemIndex) }))
      add(Pair(R.string.com_dormezo_remind_me_later_chooser_dialog__option_30_minutes, Runnable { remindIn30Minutes(remindMeLaterDTO, newlySelectedItemIndex) }))
      add(Pair(R.string.com_dormezo_remind_me_later_chooser_dialog__option_1_hour, Runnable { remindIn1Hour(remindMeLaterDTO, newlySelectedItemIndex) }))
      add(Pair(R.string.com_dormezo_remind_me_later_chooser_dialog__option_2_hours, Runnable { remindIn2Hours(remindMeLaterDTO, newlySelectedItemIndex) }))
      // Worked once when the list is built, so the time shown in the toast and scheduled is fixed
      // when the dialog opens, even if a part of the day has passed before the tap.
      val (suggestedTime, stringTitle) = nextSuggestedTime()
      add(Pair(stringTitle, Runnable {
        remindAtDaypart(suggestedTime, remindMeLaterDTO, newlySelectedItemIndex)
      }))

      // The cancel row, at position 5, exists only when a reminder time is already set; positions
      // 0 to 4 are always present in this order, and the remind methods record exactly these
      // positions.
      if (remindMeLaterDTO.remindTime != null) {
        add(Pair(R.string.cancel_reminder, Runnable { cancelReminder(newlySelectedItemIndex, remindMeLaterDTO) }))
      }
    }

    /**
     * Labels are resolved once here, so binding only assigns text; for example, a previous index
     * of 2 makes the one-hour row bold through an HTML b tag.
     */
    val contentArr: Array<CharSequence?> = arrayOfNulls<CharSequence>(nameToRunnableList.size)
    for (i in nameToRunnableList.indices) {
      val (nameStringId, _) = nameToRunnableList[i]
      val name = getString(nameStringId)
      val formattedName = if (currSelectedItemIndex == null || i != currSelectedItemIndex) {
        name
      } else {
        HtmlCompat.fromHtml("<b>$name</b>", HtmlCompat.FROM_HTML_MODE_LEGACY)
      }

      contentArr[i] = formattedName
    }

    binding.recyclerView.adapter = object : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {

        // layoutInflater belongs to the enclosing fragment; the parent is passed with attachToRoot
        // false so the RecyclerView adds the row itself.
        val itemView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)

        val holder = OptionViewHolder(itemView)
        // The action is looked up by layoutPosition at click time, not captured at creation,
        // because holders are reused for different positions.
        itemView.setOnClickListener { _ ->
          nameToRunnableList[holder.layoutPosition].second.run()

          // Runs after the action so it sees the index just stored; a null index, as after cancel,
          // gives RESULT_OK without the extra.
          newlySelectedItemIndex.get()?.let { selectedItemIndex ->
            activity?.setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_REMIND_ME_SELECTED_ITEM_INDEX", selectedItemIndex))
          } ?: activity?.setResult(Activity.RESULT_OK)
          // Allowing state loss lets the tap dismiss the dialog even after the host has saved its
          // state.
          dismissAllowingStateLoss()
        }

        return holder
      }

      override fun getItemCount() = contentArr.size

      override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val nameTextView = holder.itemView.findViewById<android.widget.TextView>(android.R.id.text1)
        nameTextView.text = contentArr[position]
      }
    }
  }

  /**
   * Each remind method does the same steps: it shows a toast with the target time formatted by
   * device settings, writes remindTime into the shared DTO, records its list position, and then
   * schedules the alarm.
   */
  private fun remindIn10Minutes(remindMeLaterDTO: RemindMeLaterDTO, newlySelectedItemIndex: AtomicReference<Int?>) {
    AnalyticsService.trackRemindMeEvent(AnalyticsService.AnalyticsRemindMeEvent.REMIND_ME_DIALOG__OPTION_CHOSEN_10_MINUTES)

    val timeInMs = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10)

    val applicationContext = App.instance
    val stringTimeOfLastReminder = DateNameFormattingUtils.formatTimeUsingDeviceSettings(applicationContext, Date(timeInMs))
    Toast.makeText(
      applicationContext, getString(R.string.com_dormezo_missed_call_activity__remind_me_later_action_with_last_reminder, stringTimeOfLastReminder), Toast.LENGTH_LONG
    ).show()

    // Must precede scheduling, since scheduleRemindMeAlarm receives the DTO carrying this time;
    // the DTO is the same object held in the ViewModel's Success state.
    remindMeLaterDTO.remindTime = timeInMs
    newlySelectedItemIndex.set(0)
    // activity!! throws if the fragment is detached; clicks only arrive while the dialog is shown.
    RemindMeAlarmReceiver.scheduleRemindMeAlarm(activity!!, remindMeLaterDTO)
  }

  private fun remindIn30Minutes(remindMeLaterDTO: RemindMeLaterDTO, newlySelectedItemIndex: AtomicReference<Int?>) {
    AnalyticsService.trackRemindMeEvent(AnalyticsService.AnalyticsRemindMeEvent.REMIND_ME_DIALOG__OPTION_CHOSEN_30_MINUTES)

    val timeInMs = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30)

    val applicationContext = App.instance
    val stringTimeOfLastReminder = DateNameFormattingUtils.formatTimeUsingDeviceSettings(applicationContext, Date(timeInMs))
    Toast.makeText(
      applicationContext, getString(R.string.com_dormezo_missed_call_activity__remind_me_later_action_with_last_reminder, stringTimeOfLastReminder), Toast
        .LENGTH_LONG
    ).show()

    remindMeLaterDTO.remindTime = timeInMs
    newlySelectedItemIndex.set(1)
    RemindMeAlarmReceiver.scheduleRemindMeAlarm(activity!!, remindMeLaterDTO)
  }

  private fun remindIn1Hour(remindMeLaterDTO: RemindMeLaterDTO, newlySelectedItemIndex: AtomicReference<Int?>) {
    AnalyticsService.trackRemindMeEvent(AnalyticsService.AnalyticsRemindMeEvent.REMIND_ME_DIALOG__OPTION_CHOSEN_1_HOUR)

    val timeInMs = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)

    val applicationContext = App.instance
    val stringTimeOfLastReminder = DateNameFormattingUtils.formatTimeUsingDeviceSettings(applicationContext, Date(timeInMs))
    Toast.makeText(
      applicationContext, getString(R.string.com_dormezo_missed_call_activity__remind_me_later_action_with_last_reminder, stringTimeOfLastReminder), Toast
        .LENGTH_LONG
    ).show()

    remindMeLaterDTO.remindTime = timeInMs
    newlySelectedItemIndex.set(2)
    RemindMeAlarmReceiver.scheduleRemindMeAlarm(activity!!, remindMeLaterDTO)
  }

  private fun remindIn2Hours(remindMeLaterDTO: RemindMeLaterDTO, newlySelectedItemIndex: AtomicReference<Int?>) {
    AnalyticsService.trackRemindMeEvent(AnalyticsService.AnalyticsRemindMeEvent.REMIND_ME_DIALOG__OPTION_CHOSEN_2_HOURS)

    val timeInMs = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2)

    val applicationContext = App.instance
    val stringTimeOfLastReminder = DateNameFormattingUtils.formatTimeUsingDeviceSettings(applicationContext, Date(timeInMs))
    Toast.makeText(
      applicationContext, getString(R.string.com_dormezo_missed_call_activity__remind_me_later_action_with_last_reminder, stringTimeOfLastReminder), Toast
        .LENGTH_LONG
    ).show()

    remindMeLaterDTO.remindTime = timeInMs
    newlySelectedItemIndex.set(3)
    RemindMeAlarmReceiver.scheduleRemindMeAlarm(activity!!, remindMeLaterDTO)
  }

  /**
   * Unlike the fixed-offset methods, it takes an absolute time from nextSuggestedTime instead of
   * adding to the current time.
   */
  private fun remindAtDaypart(timeInMs: Long, remindMeLaterDTO: RemindMeLaterDTO, newlySelectedItemIndex: AtomicReference<Int?>) {
    AnalyticsService.trackRemindMeEvent(AnalyticsService.AnalyticsRemindMeEvent.REMIND_ME_DIALOG__OPTION_CHOSEN_MORNING_OR_EVENING_OR_AFTERNOON)

    val applicationContext = App.instance
    val stringTimeOfLastReminder = DateNameFormattingUtils.formatTimeUsingDeviceSettings(applicationContext, Date(timeInMs))
    Toast.makeText(
      applicationContext, getString(R.string.com_dormezo_missed_call_activity__remind_me_later_action_with_last_reminder, stringTimeOfLastReminder), Toast
        .LENGTH_LONG
    ).show()

    remindMeLaterDTO.remindTime = timeInMs
    newlySelectedItemIndex.set(4)
    RemindMeAlarmReceiver.scheduleRemindMeAlarm(activity!!, remindMeLaterDTO)
  }

  /**
   * The delete runs on AsyncTaskEx in the background and may finish after the dialog is gone; the
   * index is cleared synchronously so the click handler reports no selection.
   */
  private fun cancelReminder(newlySelectedItemIndex: AtomicReference<Int?>, remindMeLaterDTO: RemindMeLaterDTO) {
    AsyncTaskEx.execute {
      deleteReminder(remindMeLaterDTO)
    }
    newlySelectedItemIndex.set(null)
  }

  private fun deleteReminder(remindMeLaterDTO: RemindMeLaterDTO) {
    DBProvider.instance.database.remindMeLaterDao.deleteById(remindMeLaterDTO.id)
  }

  /**
   * Error closes the dialog instead of showing a message; Success rebuilds the adapter each time
   * it is delivered, for example when the observer is attached again.
   */
  private fun onStateChanged(binding: DialogRemindMeLaterChooserBinding, currSelectedItemIndex: Int?, state: DataState<RemindMeLaterDTO>?) {
    when (state) {
      is DataState.Error -> dismissAllowingStateLoss()
      null, is DataState.Loading -> binding.viewSwitcher.displayChildView(binding.loaderContainer)
      is DataState.Success -> {
        binding.viewSwitcher.displayChildView(binding.contentLayout)
        populateOptions(state.data, currSelectedItemIndex, binding)
      }
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // The builder needs the activity as its context, so this throws when the fragment is not
    // attached.
    val dialog = MaterialAlertDialogBuilder(activity!!).apply {
      setTitle(R.string.remind_me)

      setNegativeButton(R.string.com_dormezo_dialog_option_cancel, null)

      val binding = DialogRemindMeLaterChooserBinding.inflate(layoutInflater)
      setView(binding)

      // Scoped to this fragment, so a recreated dialog gets the same ViewModel and its current
      // state.
      val viewModel = ViewModelProvider(this@RemindMeChooserDialog).get(RemindMeViewModel::class.java)

      val bundle = this@RemindMeChooserDialog.getOrCreateArguments()
      val currSelectedItemIndex =
        bundle.getIntOrNull("EXTRA_REMIND_ME_SELECTED_ITEM_INDEX")

      // Load only on first creation; after recreation the existing state is reused and the
      // database is not queried again.
      if (viewModel.liveData.value == null) {
        val remindMeLaterDbId = bundle.getLongOrNull("EXTRA_REMIND_ME_DB_ID")

        // The typed getParcelable overload is used only on versions strictly above TIRAMISU;
        // otherwise the untyped call is cast, which yields null if the stored value is of another
        // type.
        val remindMeLaterDTO = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
          bundle.getParcelable("EXTRA_REMIND_ME", RemindMeLaterDTO::class.java)
        } else {
          @Suppress("DEPRECATION")
          bundle.getParcelable<Parcelable>("EXTRA_REMIND_ME") as? RemindMeLaterDTO
        }
        viewModel.load(remindMeLaterDbId, remindMeLaterDTO)
      }

      // Observed with the fragment as owner, so updates stop once it is destroyed; binding and the
      // earlier index are captured for every state change.
      viewModel.liveData.observe(this@RemindMeChooserDialog) { state ->
        onStateChanged(binding, currSelectedItemIndex, state)
      }
    }.create()

    return dialog
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // isDismissed comes from BaseDialogFragment; when it holds, the host activity closes along
    // with the dialog.
    if (isDismissed) {
      activity?.finish()
    }
  }

  /**
   * Must be called before the dialog is shown; the keys match those read in onCreateDialog and the
   * result extra set on a tap.
   */
  fun withArguments(remindMeLaterDbId: Long?, selectedItemIndex: Int?, remindMeLaterDTO: RemindMeLaterDTO?): RemindMeChooserDialog {
    arguments = bundleOfIgnoreNulls(
      "EXTRA_REMIND_ME_DB_ID" to remindMeLaterDbId,
      "EXTRA_REMIND_ME" to remindMeLaterDTO,
      "EXTRA_REMIND_ME_SELECTED_ITEM_INDEX" to selectedItemIndex
    )
    return this
  }

  companion object {
    /**
     * Taken from the class's canonical name, so it changes if the class is renamed or moved.
     */
    val logTag: String = RemindMeChooserDialog::class.java.canonicalName!!

    /** Returns the time of the next part of the day (afternoon, evening or next morning) and the string id of its name. */
    fun nextSuggestedTime(): Pair<Long, Int> {
      // The morning calendar serves as the threshold being compared, while the evening calendar
      // holds the returned time; both copies have seconds, minutes and milliseconds passed with 0
      // to DateUtils.setCalendarFields.
      val now = Calendar.getInstance()
      val morning = (now.clone() as Calendar).apply {
        DateUtils.setCalendarFields(this, 0, Calendar.SECOND, Calendar.MINUTE, Calendar.MILLISECOND)
      }
      val evening = (now.clone() as Calendar).apply {
        DateUtils.setCalendarFields(this, 0, Calendar.SECOND, Calendar.MINUTE, Calendar.MILLISECOND)
      }

      @StringRes val nameResId: Int

      // Before 12:00, for example at 10:15, the suggestion is afternoon at 16:00 today.
      morning.set(Calendar.HOUR_OF_DAY, 12)
      if (now.before(morning)) {
        nameResId = R.string.com_dormezo_remind_me_later_chooser_dialog__option_afternoon
        evening.set(Calendar.HOUR_OF_DAY, 16)
      } else {
        // From 12:00 up to 16:00, for example at 13:00, the threshold moves to 16:00 and the
        // suggestion is evening at 20:00 today.
        morning.set(Calendar.HOUR_OF_DAY, 16)
        if (now.before(morning)) {
          nameResId = R.string.com_dormezo_remind_me_later_chooser_dialog__option_evening
          evening.set(Calendar.HOUR_OF_DAY, 20)
        } else {
          // From 16:00 on, for example at 17:30, the day is advanced first and the hour then set,
          // giving 09:00 tomorrow, with add handling month and year rollover.
          evening.add(Calendar.DATE, 1)
          evening.set(Calendar.HOUR_OF_DAY, 9)
          nameResId = R.string.com_dormezo_remind_me_later_chooser_dialog__option_morning
        }
      }

      return Pair(evening.timeInMillis, nameResId)
    }
  }
}
