/*
 * Shows missed callers over the lock screen, from a MissedCallsData intent extra, and offers call,
 * SMS and block per row, message buttons for the selected row, and shortcuts to the call log and a
 * remind-me chooser. onCreate records the showing on first creation, wires the views and then
 * observes BraveTiaViewModel. Loaded data fills the list, or closes the screen when it is empty.
 * Blocking state decides which rows offer Block, and the WhatsApp package and SMS map toggle
 * buttons. items and selectedIndex are shared by the adapter, the row menus and the message
 * buttons. isCreated is true between onCreate and onDestroy.
 */
package com.dormezo.activities.missed_call_reminder

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppPreferences
import app.ui.binding.BraveTiaBinding
import app.ui.binding.BraveTiaListItemBinding
import app.util.nowMillis
import bravetia.BraveTiaScheduler
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.activities.main_activity.MainActivityScreen
import com.dormezo.activities.show_dialog.ShowDialogActivity
import com.dormezo.ads.ad_view.AdViewManager
import com.dormezo.ads.ad_view.AdViewScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.job_task.missed_call_reminder.BraveTiaWorker
import com.dormezo.remind_me_later.model.RemindMeEntity
import com.dormezo.sms.SendMessageDialogFragment
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.PendingIntentUtil
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.utils.tryStartActivity
import com.google.i18n.phonenumbers.PhoneNumberUtil
import cynozo.QuickMessageTextDao
import kotlinx.parcelize.Parcelize

/**
 * Lock-screen reminder of recent missed calls: call back, text back, block, or open the call log.
 */
class BraveTiaActivity : AppCompatActivity(), SendMessageDialogFragment.SmsSenderHost {

    /**
     * One row of the list. count is shown in the row as that caller's number of missed calls, next
     * to the relative time of timestamp.
     */
    @Parcelize
    class MissedCallsItem(
        val count: Int,
        val phoneNumber: String,
        val formattedPhoneNumber: String,
        val numberType: PhoneNumberUtil.PhoneNumberType?,
        val name: String?,
        val image: String?,
        val lookupKey: String?,
        val reportedAsSpam: Int,
        val timestamp: Long
    ) : Parcelable {
        /**
         * Used both for the row's contact image and for the remind-me entity.
         */
        val contactKey: String? get() = lookupKey
    }

    /** missedCallsPendingTriggerBatchTag is null for a reminder the user asked for. */
    @Parcelize
    class MissedCallsData(
        val isUserReadyToShowAds: Boolean,
        val totalMissedCallsCount: Int,
        val missedCallsItems: ArrayList<MissedCallsItem>,
        val missedCallsPendingTriggerBatchTag: Long?
    ) : Parcelable

    private lateinit var binding: BraveTiaBinding
    private lateinit var viewModel: BraveTiaViewModel
    /**
     * Runs the row image loads. It is cancelled in onDestroy so pending loads stop with the
     * screen.
     */
    private val asyncTaskManager = AsyncTaskManager(1, 1, 60)
    private var items: List<MissedCallsItem> = emptyList()
    /**
     * Indexed by the same positions as items. A missing or null entry means that row offers no
     * Block menu item.
     */
    private var blockingData: Array<BraveTiaViewModel.ExtraDataForBlocking?>? = null
    /**
     * The row that the message buttons, the SMS send and the reminder act on. It is clamped when
     * new data arrives.
     */
    private var selectedIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showOverLockScreen()
        binding = BraveTiaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Set before any data loads, so observers of isCreatedLiveData see the screen as soon as
        // it exists.
        isCreated.value = true

        @Suppress("DEPRECATION")
        val data = intent.getParcelableExtra<MissedCallsData>(EXTRA_MISSED_CALLS_DATA)
        // Runs only on first creation, so recreating the activity, such as on rotation, does not
        // record the showing or reschedule again.
        if (savedInstanceState == null && data != null) {
            onReminderShown(data.missedCallsPendingTriggerBatchTag)
        }

        binding.closeButton.setOnClickListener { finish() }
        binding.topClickableBackgroundView.setOnClickListener { finish() }
        binding.bottomClickableBackgroundView.setOnClickListener { finish() }
        binding.missedCallerRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.missedCallerRecyclerView.adapter = adapter
        binding.descTextView.setText(R.string.activity_missed_calls_reminder__desc)
        bindMessageActions()

        viewModel = ViewModelProvider(this)[BraveTiaViewModel::class.java]
        viewModel.missedCallsState.observe(this) { state ->
            when (state) {
                is BraveTiaViewModel.MissedCallsState.MissedCallsDataLoaded -> {
                    val loaded = state.missedCallsData
                    // A null result or an empty list closes the screen instead of showing an empty
                    // list.
                    if (loaded == null || loaded.missedCallsItems.isEmpty()) finish() else showData(loaded)
                }
                else -> binding.rootViewSwitcher.displayedChild = 0
            }
        }
        viewModel.blockingState.observe(this) { state ->
            blockingData = (state as? BraveTiaViewModel.BlockingListState.BlockingLoaded)?.extraDataForBlocking
            adapter.notifyDataSetChanged()
        }
        viewModel.whatsAppPackage.observe(this) { binding.whatsAppMessageButton.isVisible = it != null }
        viewModel.fullSmsMessagesMapLiveData.observe(this) { map ->
            binding.sendMessageButtonViewSwitcher.displayedChild = if (map.isNullOrEmpty()) 0 else 1
        }
        viewModel.onBraveTiaTriggered(data, BraveTiaScheduler.TriggerSource.ManualByUser)
    }

    override fun onDestroy() {
        super.onDestroy()
        asyncTaskManager.cancelAll(true)
        isCreated.value = false
    }

    @Suppress("DEPRECATION")
    private fun showOverLockScreen() {
        // setShowWhenLocked exists from API 27 (O_MR1). Older versions use the deprecated window
        // flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
    }

    /** Records the showing, so the next periodic run looks only at newer calls. */
    private fun onReminderShown(batchTag: Long?) {
        AppPreferences.missedCallsReminderLastShownTime = nowMillis()
        if (batchTag != null) {
            // With a batch tag, only that batch is rescheduled. Otherwise the worker is
            // rescheduled on the compute executor.
            BraveTiaScheduler.rescheduleForBatch(application, batchTag)
        } else {
            // The Application is captured so the background task holds no reference to this
            // activity.
            val app: Application = application
            SyncExecutors.computeExecutor.execute { BraveTiaWorker.rescheduleForNextTime(app, true, null) }
        }
    }

    private fun showData(data: MissedCallsData) {
        items = data.missedCallsItems
        // showData is reached only with a non-empty list, so the range 0..size-1 is valid. For
        // example, a selection of 4 with 3 items becomes 2.
        selectedIndex = selectedIndex.coerceIn(0, items.size - 1)
        binding.rootViewSwitcher.displayedChild = 1
        binding.titleTextView.text = resources.getQuantityString(R.plurals.activity_missed_calls_reminder__missed_calls,
            data.totalMissedCallsCount, data.totalMissedCallsCount)
        adapter.notifyDataSetChanged()
        // The call log action carries the total count. Both actions read the current items and
        // selection when clicked.
        binding.actionsView.setItems(listOf(
            ActionsView.ActionItem(ActionsView.ItemType.CallLog, data.totalMissedCallsCount) { openCallLog() },
            ActionsView.ActionItem(ActionsView.ItemType.Reminder) { openRemindMe() }
        ))
        showAdIfAllowed(data.isUserReadyToShowAds)
    }

    private fun showAdIfAllowed(isUserReadyToShowAds: Boolean) {
        // The ad area is hidden when the data says the user is not ready for ads or ads were
        // removed by purchase.
        if (!isUserReadyToShowAds || PremiumFeatures.hasRemovedAds()) {
            binding.adViewContainerWithExtraSpace.visibility = View.GONE
            return
        }
        // Observed with this activity as owner, so ad updates stop when the screen is destroyed.
        AdViewManager.preloadAdView(application, AdViewScreen.LockScreenBraveTia, 0, 0).observe(this) { state ->
            if (state is AdViewManager.AdLoadingState.Success) {
                (state.adView.parent as? ViewGroup)?.removeView(state.adView)
                binding.adViewParent.removeAllViews()
                binding.adViewParent.addView(state.adView)
                binding.adViewContainerWithExtraSpace.visibility = View.VISIBLE
            } else if (state is AdViewManager.AdLoadingState.Error) {
                binding.adViewContainerWithExtraSpace.visibility = View.GONE
            }
        }
    }

    /**
     * Null when the list is empty or the index is out of range. Callers then do nothing or pass a
     * null phone.
     */
    private fun selectedPhone(): String? = items.getOrNull(selectedIndex)?.phoneNumber

    private fun bindMessageActions() {
        binding.sendMessageViewSwitcher.displayedChild = 0
        binding.quickRepliesButton.setOnClickListener {
            SendMessageDialogFragment.show(this, selectedPhone(), SendMessageDialogFragment.MessagingApp.SMS,
                QuickMessageTextDao.MissedCallType.MissedIncomingCall)
        }
        binding.typeMessageButton.setOnClickListener {
            tryStartActivity(ThirdPartyIntentsUtil.prepareSendingSmsIntent(binding.messageEditText.text?.toString(), selectedPhone()))
        }
        binding.whatsAppMessageButton.setOnClickListener {
            val pkg = viewModel.whatsAppPackage.value ?: return@setOnClickListener
            // No phone number goes into this intent. Only the typed text is sent, pinned to the
            // package the view model reported.
            tryStartActivity(ThirdPartyIntentsUtil.prepareWhatsAppMessageIntent(binding.messageEditText.text?.toString() ?: "").setPackage(pkg))
        }
        binding.sendEditableSmsMessageButton.setOnClickListener {
            val text = binding.messageEditText.text?.toString()
            // Blank text is ignored. The field is cleared after a send so the same text is not
            // sent twice.
            if (!text.isNullOrBlank()) {
                sendSmsMessageIfPossible(text)
                binding.messageEditText.text = null
            }
        }
    }

    /**
     * Also the callback of SendMessageDialogFragment. With no selected row nothing is sent and the
     * switcher keeps its child.
     */
    override fun sendSmsMessageIfPossible(message: String) {
        val phone = selectedPhone() ?: return
        viewModel.sendSmsMessage(message, phone)
        binding.sendMessageViewSwitcher.displayedChild = 1
    }

    private fun openCallLog() {
        // Opens the history screen in a new task and then closes the reminder.
        startActivity(MainActivity.prepareIntent(Intent(this, MainActivity::class.java), false, MainActivityScreen.HISTORY)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    private fun openRemindMe() {
        val item = items.getOrNull(selectedIndex) ?: return
        // Built from the selected row and marshalled into the extras for the remind-me chooser
        // dialog.
        val entity = RemindMeEntity().setContactKey(item.contactKey).setContactName(item.name)
            .setContactPhoneNumber(item.phoneNumber)
        startActivity(Intent(this, ShowDialogActivity::class.java)
            .putExtra(ShowDialogActivity.EXTRA_DIALOG_TYPE, ShowDialogActivity.DialogType.REMIND_ME_LATER_CHOOSER.id)
            .putExtra("EXTRA_REMIND_ME_ENTITY", PendingIntentUtil.marshall(entity)))
    }

    /**
     * position may be NO_POSITION (-1) while the row is being rebound. getOrNull then returns null
     * and the click is ignored.
     */
    private fun onItemMenu(position: Int, menuItemId: Int) {
        val item = items.getOrNull(position) ?: return
        when (menuItemId) {
            MENU_CALL -> ThirdPartyIntentsUtil.dialPhone(this, item.phoneNumber)
            MENU_SMS -> tryStartActivity(ThirdPartyIntentsUtil.prepareSendingSmsIntent(null, item.phoneNumber))
            // Blocks only when blocking data exists for that row, passing its phone number and
            // suggested name to the view model.
            MENU_BLOCK -> blockingData?.getOrNull(position)?.let {
                viewModel.blockMissedCall(item, it.phoneNumberEx, it.suggestedName)
            }
        }
    }

    private class ItemHolder(val itemBinding: BraveTiaListItemBinding) :
        CircularImageLoader.CircularViewHolder(itemBinding.root, itemBinding.contactView)

    private val adapter = object : RecyclerView.Adapter<ItemHolder>() {
        private val imageLoader = CircularImageLoader()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val holder = ItemHolder(BraveTiaListItemBinding.inflate(layoutInflater, parent, false))
            // The previous and the new rows are both rebound so that only the new one is
            // activated. A click without an adapter position leaves the selection unchanged.
            holder.itemView.setOnClickListener {
                val old = selectedIndex
                selectedIndex = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnClickListener
                notifyItemChanged(old)
                notifyItemChanged(selectedIndex)
            }
            holder.itemBinding.toolbar.setOnMenuItemClickListener { menuItem ->
                onItemMenu(holder.bindingAdapterPosition, menuItem.itemId)
                true
            }
            return holder
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = items[position]
            // The activated state marks the selected row.
            holder.itemView.isActivated = position == selectedIndex
            holder.itemBinding.displayNameTextView.text = item.name ?: item.formattedPhoneNumber
            val count = resources.getQuantityString(R.plurals.activity_missed_calls_reminder__missed_calls, item.count, item.count)
            holder.itemBinding.descTextView.text = "$count · ${DateUtils.getRelativeTimeSpanString(item.timestamp)}"
            imageLoader.load(ContactImagesManager.INSTANCE, asyncTaskManager, item.phoneNumber, item.contactKey, null,
                item.name, resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size), holder)
            // The menu is rebuilt on every bind because holders are recycled between rows. Block
            // is added only for rows with blocking data whose number is not yet blocked.
            holder.itemBinding.toolbar.menu.apply {
                clear()
                add(0, MENU_CALL, 0, R.string.com_dormezo_after_call_action_call).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                add(0, MENU_SMS, 1, R.string.activity_missed_calls_reminder__list_item_context_menu__sms)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                val extra = blockingData?.getOrNull(position)
                if (extra != null && !extra.isBlocked) {
                    add(0, MENU_BLOCK, 2, R.string.com_dormezo_block).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                }
            }
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {
        private const val EXTRA_MISSED_CALLS_DATA = "EXTRA_MISSED_CALLS_DATA"
        private const val MENU_CALL = 1
        private const val MENU_SMS = 2
        private const val MENU_BLOCK = 3

        /**
         * Lives in the companion object, so it is shared by every instance of the screen in the
         * process.
         */
        private val isCreated = MutableLiveData(false)

        /** True while a reminder screen exists. */
        @JvmStatic
        fun isCreatedLiveData(): LiveData<Boolean> = isCreated

        /**
         * Writes under the same key that onCreate reads.
         */
        @JvmStatic
        fun putMissedCallsData(intent: Intent, data: MissedCallsData) {
            intent.putExtra(EXTRA_MISSED_CALLS_DATA, data)
        }
    }
}
