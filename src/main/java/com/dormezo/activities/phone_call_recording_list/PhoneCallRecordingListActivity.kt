/*
 * Shows the user's recorded phone calls in a list grouped under date titles, with inline playback,
 * sharing, deleting, contact lookup and multi-selection. The view model pushes view states. Each
 * loaded state replaces `items`, prunes or restores the selection and adds or removes the premium
 * header at position 0. One player instance is shared by all rows: `playingItemId` marks which
 * record is expanded, `playingHolder` is the bound row that shows its progress, and the player
 * listener drives `updatePlaybackViews` for that row. During a configuration change the player is
 * parked in the view model in `onDestroy` and picked up again in
 * `onCreateWithAllPermissionsGiven`, so that audio keeps playing. The selection is keyed by record
 * id in `selectedFilePaths`, and a non-empty selection means the screen is in selection mode.
 */
package com.dormezo.activities.phone_call_recording_list

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.collection.LongSparseArray
import androidx.collection.keyIterator
import androidx.core.text.HtmlCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import calls.CallType
import app.callrecording.report.CallRecordingReportDialog
import app.collections.CollectionUtils
import app.collections.asPairIterator
import app.collections.collectionSize
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.material.snackbar.Snackbar
import com.dormezo.activities.contact_details.ContactDetailsActivity
import com.dormezo.activities.in_app_billing.InAppBillingActivity
import com.dormezo.activities.permission_dialog.PermissionDialogActivity
import com.dormezo.activities.settings.PhoneCallRecordingSettingsFragment
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.caller_id.full_screen_caller_id.prepareToPlayVideoFromFile
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.listeners.DateChangedBroadcastReceiver
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.syncmecore.ui.DialogListener
import android.content.DialogInterface
import com.dormezo.syncmecore.ui.showWithFragmentManager
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.PhoneCallRecordingEvent.*
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.date_generator.DateNameGenerator
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.utils.images.CircularImageLoader.SpinningCheckableCircularViewHolder
import com.dormezo.utils.tryStartActivity
import com.dormezo.activities.contact_details.ContactDetailsLauncher
import app.ui.binding.PhoneCallRecordingHeaderBinding
import app.ui.binding.PhoneCallRecordingListBinding
import app.ui.binding.PhoneCallRecordingListItemBinding
import app.ui.binding.PhoneCallRecordingTimeTitleItemBinding
import app.util.ViewUtil
import app.util.getOrCreateArguments
import app.util.isActivityInvalid
import app.util.setClickCallback
import app.util.setDrawablesRelative
import app.util.setIconWithAttrTint
import app.util.setMaxLines
import app.util.StatusBarUtils.setStatusBarColorFromAttr
import logging.logError
import app.util.notificationManager
import permissions.PermissionHelper
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.model.CallRecord
import app.model.ReportState
import app.listing.util.setContentView
import app.display.displayChildByIdAnimated
import java.io.File
import java.util.Calendar
import java.util.HashSet
import java.util.concurrent.TimeUnit

@SuppressLint("UseRequireInsteadOfGet")
class PhoneCallRecordingListActivity : TrackableBaseActionBarActivity() {
    /**
     * Lazy without synchronization, so the binding must only be touched from the main thread,
     * which is where every lifecycle and click callback here runs.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { PhoneCallRecordingListBinding.inflate(layoutInflater) }
    private lateinit var viewModel: PhoneCallRecordingListViewModel
    private lateinit var dateNameGenerator: DateNameGenerator
    /**
     * Reference "now" for the date titles; it is replaced when the date-change receiver fires, and
     * the adapter is then fully rebound so titles such as today or yesterday are recomputed.
     */
    private var today: Calendar = Calendar.getInstance()
    private val analyticsService = AnalyticsService

    /**
     * Record id to file path for every selected row; an empty array means normal mode, a non-empty
     * one means selection mode, as read by back handling, row clicks and the toolbar.
     */
    private val selectedFilePaths = LongSparseArray<String>()
    /**
     * Id of the record whose row is expanded for playback; it outlives view recycling and is saved
     * across recreation, unlike `playingHolder`.
     */
    private var playingItemId: Long? = null
    /**
     * The bound row currently showing playback controls, or null when that row is off screen or
     * recycled; `updatePlaybackViews` does nothing while it is null.
     */
    private var playingHolder: RecordingViewHolder? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var reportDialogShown: Boolean = false
    /**
     * Used as the seek bar maximum so one progress step is about one pixel; the placeholder is
     * overwritten in onCreate before the adapter creates any seek bar.
     */
    private var screenWidth: Int = Int.MAX_VALUE
    /**
     * Current list from the view model, possibly with a premium header inserted at index 0 by
     * `updatePremiumHeader`; null until the first loaded state.
     */
    private var items: MutableList<PhoneCallRecordingListViewModel.ListItem>? = null

    /**
     * Owned by this activity; released when playback is stopped or its record deleted, or lent to
     * the view model across a configuration change in `onDestroy`.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Refreshes the playing row and re-posts itself every millisecond for as long as playback
     * runs; the player listener removes it on every state change and only restarts it when
     * playback is ready and wants to play.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            // Ends the loop once the activity is finishing or destroyed, so no further frames are
            // posted.
            if (isActivityInvalid) return
            updatePlaybackViews()
            mainHandler.postDelayed(this, 1)
        }
    }

    private val playerListener = object : Player.Listener {
        @Deprecated("Deprecated in Java")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Always stop the pending refresh first, so that at most one refresh loop exists,
            // whatever the new state.
            mainHandler.removeCallbacks(progressUpdater)
            when (playbackState) {
                // Ready and playing starts the refresh loop; ready but paused is a moment the
                // report prompt may be offered.
                Player.STATE_READY -> if (playWhenReady) progressUpdater.run() else {
                    maybeShowReportDialog()
                    updatePlaybackViews()
                }
                Player.STATE_BUFFERING -> updatePlaybackViews()
                Player.STATE_ENDED -> {
                    // Duration can be unknown (negative), so it is clamped to zero first; position
                    // is then clamped into that range, so the comparison below only passes for a
                    // real end of track.
                    val duration = player!!.duration.coerceAtLeast(0)
                    val position = player!!.currentPosition.coerceIn(0, duration)
                    if (position >= duration) maybeShowReportDialog()
                    updatePlaybackViews()
                }
                Player.STATE_IDLE -> updatePlaybackViews()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Playback failures are only reported and toasted; the player is kept, so the row
            // still shows its controls.
            analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__ERROR_WHILE_PLAYING, error.toString())
            Toast.makeText(this@PhoneCallRecordingListActivity, R.string.activity_phone_call_recording__playback_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        setContentView(binding)
        // Must be set before the adapter below is created, because new seek bars take this width
        // as their maximum.
        screenWidth = resources.displayMetrics.widthPixels
        setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)
        // Tracked only on first creation, not on recreation; the extra is mandatory here (see
        // `withPreviousScreen`) and must be a `PreviousScreen` name, otherwise `valueOf` throws.
        if (savedInstanceState == null) {
            val previousScreen = intent.getStringExtra(EXTRA_PREVIOUS_SCREEN)!!.let { PreviousScreen.valueOf(it) }
            analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__SHOWN, previousScreen.name)
        }

        // The bluetooth notice stays indefinitely on each launch until the user taps its action,
        // which stores the dismissal permanently.
        if (!AppPreferences.phoneCallRecordingBluetoothMessageDismissed) {
            val snackbar = Snackbar.make(binding.coordinatorLayout, R.string.activity_phone_call_recording_list__bluetooth_recording_message, Snackbar.LENGTH_INDEFINITE)
                .setMaxLines()
                .setAction(R.string.got_it) { AppPreferences.phoneCallRecordingBluetoothMessageDismissed = true }
            ViewUtil.enableButtonTouch(snackbar.view)
            snackbar.show()
        }

        binding.actionModeToolbar.setNavigationOnClickListener { onBackPressed() }
        binding.actionModeToolbar.menu.add(R.string.activity_phone_call_recording_list__select_all_action_item)
            .setIconWithAttrTint(this, R.drawable.ic_select_all_24_px, android.R.attr.textColorPrimary)
            .setClickCallback {
                analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__MULTI_SELECTION__PRESSED_TO_SELECT_ALL)
                // Select-all adds every call record row of the current list to the selection,
                // keyed by id; header and date rows are skipped.
                if (items?.isNotEmpty() == true) {
                    var atLeastOneSelected = false
                    items!!.forEach { item ->
                        if (item is PhoneCallRecordingListViewModel.ListItem.CallRecordItem) {
                            if (selectedFilePaths.containsKey(item.callRecord.id)) atLeastOneSelected = true
                            selectedFilePaths.put(item.callRecord.id, item.callRecord.filePath)
                        }
                    }
                    if (!atLeastOneSelected) return@setClickCallback
                    setVisibleItemsSelected(true)
                    binding.recyclerView.adapter!!.notifyDataSetChanged()
                    updateSelectionToolbar()
                }
            }
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        // Bulk delete always builds a new dialog from the current selection.
        binding.deleteSelectedItemsButton.setOnClickListener {
            analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__MULTI_SELECTION__PRESSED_TO_DELETE)
            showDeleteDialog(forceShow = true, singleItemToDelete = null)
        }
        // After recreation the fragment manager may have restored a delete dialog; this call finds
        // it and attaches a fresh listener without showing a new one.
        showDeleteDialog(forceShow = false, singleItemToDelete = null)
        // Shares the selected files that still exist on disk; ids whose files are gone are removed
        // from the list through the view model, and the selection is cleared in both cases.
        binding.shareSelectedItemsButton.setOnClickListener {
            analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__MULTI_SELECTION__PRESSED_TO_SHARE)
            val files = ArrayList<File>(selectedFilePaths.size())
            val fileIds = ArrayList<Long>()
            selectedFilePaths.asPairIterator().forEach { (id, filePath) ->
                val file = File(filePath)
                if (file.exists()) {
                    files.add(file)
                } else {
                    fileIds += id
                }
            }
            // The share intent is only started when at least one file exists; a failed start (no
            // app to handle it) gives a toast.
            if (files.isNotEmpty() && !tryStartActivity(ThirdPartyIntentsUtil.prepareIntentForSharingFiles(this, files))) {
                Toast.makeText(this, R.string.com_dormezo_app_not_available, Toast.LENGTH_SHORT).show()
            }
            selectedFilePaths.clear()
            setVisibleItemsSelected(false)

            if (fileIds.isNotEmpty()) {
                viewModel.deleteRecordings(fileIds, null)
                Toast.makeText(this, R.string.activity_phone_call_recording_list__some_selected_recording_files_missing_for_sharing, Toast.LENGTH_LONG).show()
            }

            updateSelectionToolbar()
        }
        setSupportActionBar(binding.toolbar)

        // The player handed over in `onDestroy` during a configuration change is taken back here
        // and cleared from the view model, so only one side holds it at a time.
        viewModel = ViewModelProvider(this)[PhoneCallRecordingListViewModel::class.java]
        player = viewModel.player
        if (savedInstanceState != null) {
            // Restores the expanded row only if a player survived; without one there is nothing to
            // show progress for, so the row stays collapsed.
            playingItemId = if (player == null) null else savedInstanceState.getLong(SAVED_STATE_CURRENTLY_PLAYING_ITEM_ID)
        }
        viewModel.player = null
        // The listener was removed before the handover, so it has to be attached again for state
        // changes to reach this instance.
        player?.addListener(playerListener)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        dateNameGenerator = DateNameGenerator.DateNameGenerator2(this)

        // Adapter with three view types: 1 is a call recording row, 2 is the premium header, 3 is
        // a date title; the type comes from each list item's `viewType`.
        binding.recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Scratch calendar for the item being bound; it shadows the activity's `today`, which
            // remains the reference date passed alongside it.
            private val today = Calendar.getInstance()
            private val circularProccessor = CircularImageLoader()
            private val contactImagesManager = ContactImagesManager.INSTANCE
            private val asyncTaskManager = AsyncTaskManager(1, 3, 60)
            private val contactImageWidth = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)
            private val timeFormat = android.text.format.DateFormat.getTimeFormat(this@PhoneCallRecordingListActivity)

            init {
                // Stable ids let RecyclerView match rows across `notifyDataSetChanged`, and
                // `getItemId` supplies them from record ids and timestamps.
                setHasStableIds(true)
            }

            // All click and seek listeners are attached once per holder here; they read
            // `this.callRecord` at click time, so they follow whatever item the holder is
            // currently bound to.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val layoutInflater = LayoutInflater.from(this@PhoneCallRecordingListActivity)

                return when (viewType) {
                    // call record item
                    1 -> {
                        val binding = PhoneCallRecordingListItemBinding.inflate(layoutInflater, parent, false)
                        return RecordingViewHolder(binding).apply {
                            // Progress runs from 0 to screenWidth rather than in milliseconds; it
                            // is converted back to a time on user seeks and set from
                            // position/duration in `updatePlaybackViews`.
                            binding.playbackSeekBar.max = screenWidth
                            binding.playbackSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                                    if (fromUser && player != null) {
                                        // Only user drags seek. For example, with a 1080 px width,
                                        // progress 540 and a 60000 ms duration, the seek goes to
                                        // 540/1080*60000 = 30000 ms.
                                        player!!.seekTo(progress.toDouble().div(screenWidth).times(player!!.duration).toLong())
                                    }
                                }

                                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                                override fun onStopTrackingTouch(seekBar: SeekBar) {}
                            })
                            binding.playButton.setOnClickListener {
                                // At or past the end the button restarts from zero; otherwise it
                                // toggles between pause and play.
                                if (player!!.currentPosition >= player!!.duration) {
                                    player!!.seekTo(0)
                                    player!!.playWhenReady = true
                                } else if (player!!.playWhenReady) {
                                    analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__PRESSED_TO_PAUSE_PLAYBACK)
                                    player!!.playWhenReady = false
                                } else {
                                    player!!.playWhenReady = true
                                }
                            }
                            // Tapping a row toggles its selection while selection mode is active;
                            // otherwise it collapses the row if it is already the playing one, or
                            // makes it the playing row and starts its file.
                            val onClickListener = View.OnClickListener {
                                val callRecord = this.callRecord
                                if (!selectedFilePaths.isEmpty()) {
                                    this@PhoneCallRecordingListActivity.onItemSelected(callRecord, this)
                                } else {
                                    val previousHolder = playingHolder
                                    // Tapping the playing row again stops playback entirely: the
                                    // player is released and the row is rebound collapsed.
                                    if (previousHolder === this) {
                                        playingItemId = null
                                        playingHolder = null
                                        // A non-null payload lets the default item animator rebind
                                        // this same holder in place instead of cross-fading a
                                        // replacement.
                                        notifyItemChanged(bindingAdapterPosition, "")
                                        player?.release()
                                        player = null
                                    } else {
                                        // The new row becomes the playing one before the old row
                                        // is rebound, so the old row binds as collapsed.
                                        playingItemId = this.callRecord.callRecord.id
                                        playingHolder = this
                                        previousHolder?.let { notifyItemChanged(it.bindingAdapterPosition, "") }
                                        // A missing file gives a toast, leaves nothing marked as
                                        // playing, and asks the view model to drop the record,
                                        // which in turn refreshes the list.
                                        if (!File(callRecord.callRecord.filePath).exists()) {
                                            Toast.makeText(
                                                this@PhoneCallRecordingListActivity,
                                                R.string.activity_phone_call_recording_list__error_while_playing_recording_file_not_found,
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            player?.release()
                                            player = null
                                            playingItemId = null
                                            playingHolder = null
                                            viewModel.deleteRecording(callRecord.callRecord.id, null)
                                        } else {
                                            analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__SELECTED_ITEM_TO_START_PLAYING)
                                            notifyItemChanged(bindingAdapterPosition, "")
                                            // The row is rebound first so its playback group is
                                            // visible and `playingHolder` is set, then `playFile`
                                            // creates a player whose listener updates that row.
                                            playFile(callRecord.callRecord.filePath)
                                        }
                                    }
                                }
                            }

                            binding.contentView.setOnClickListener(onClickListener)
                            circularContactView.setOnClickListener(onClickListener)

                            // A long press pauses any playback and toggles selection, which is how
                            // selection mode is entered from an empty selection.
                            val onLongClickListener = View.OnLongClickListener {
                                val callRecord = this.callRecord
                                pausePlayback()
                                onItemSelected(callRecord, this)
                                true
                            }
                            binding.contentView.setOnLongClickListener(onLongClickListener)
                            circularContactView.setOnLongClickListener(onLongClickListener)

                            binding.deleteButton.setOnClickListener {
                                analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__PRESSED_TO_DELETE)
                                val item = this.callRecord
                                pausePlayback()
                                // Deleting a single row uses a dialog that holds only that record,
                                // independent of the current selection.
                                showDeleteDialog(true, item.callRecord)
                            }
                            binding.contactInfoButton.setOnClickListener {
                                analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__PRESSED_TO_CONTACT_INFO)
                                val item = this.callRecord
                                // The holder's cached contact bitmap is passed along with the
                                // contact.
                                startActivity(ContactDetailsActivity.prepareIntent(Intent(this@PhoneCallRecordingListActivity, ContactDetailsActivity::class.java), item.contact, this.cachedBitmap, ContactDetailsLauncher::class.java))
                            }
                            binding.shareButton.setOnClickListener {
                                analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__SINGLE_SELECTION__PRESSED_TO_SHARE)
                                val filePath = File(this.callRecord.callRecord.filePath)
                                // A missing file is removed from the list instead of being shared.
                                if (!filePath.exists()) {
                                    viewModel.deleteRecording(this.callRecord.callRecord.id, null)
                                    Toast.makeText(this@PhoneCallRecordingListActivity, R.string.activity_phone_call_recording_list_item__share_error_file_not_found, Toast.LENGTH_SHORT).show()
                                } else if (!tryStartActivity(ThirdPartyIntentsUtil.prepareIntentForSharingFile(this@PhoneCallRecordingListActivity, filePath))) {
                                    Toast.makeText(this@PhoneCallRecordingListActivity, R.string.com_dormezo_app_not_available, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                    // premium header item
                    2 -> {
                        class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

                        val binding = PhoneCallRecordingHeaderBinding.inflate(layoutInflater, parent, false)
                        binding.root.setOnClickListener {
                            startActivity(InAppBillingActivity.createIntent(this@PhoneCallRecordingListActivity, PrePurchaseScreen.PHONE_CALL_RECORDING_LIST_ACTIVITY))
                        }
                        binding.titleTextView.text = HtmlCompat.fromHtml(getString(R.string.activity_phone_call_recording_header_item__title), HtmlCompat.FROM_HTML_MODE_LEGACY)
                        // Local holder classes exist only to wrap the root view; binding for these
                        // rows goes through the view binding classes on `itemView`.
                        HeaderViewHolder(binding.root)
                    }
                    // date title item
                    3 -> {
                        class TimeTitleViewHolder(view: View) : RecyclerView.ViewHolder(view)

                        val binding = PhoneCallRecordingTimeTitleItemBinding.inflate(layoutInflater, parent, false)
                        TimeTitleViewHolder(binding.root)
                    }
                    else -> throw Exception("unknown item type")
                }
            }

            override fun getItemCount(): Int = items.collectionSize()

            // Record ids, the header's 0 and date timestamps together form the stable ids.
            override fun getItemId(position: Int): Long = when (val item = items!![position]) {
                is PhoneCallRecordingListViewModel.ListItem.CallRecordItem -> item.callRecord.id
                PhoneCallRecordingListViewModel.ListItem.HeaderItem -> 0L
                is PhoneCallRecordingListViewModel.ListItem.DateHeaderItem -> item.timeInMs
            }

            override fun getItemViewType(position: Int): Int = items!![position].viewType

            override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
                val item = items!![position]
                when (getItemViewType(position)) {
                    3 -> {
                        item as PhoneCallRecordingListViewModel.ListItem.DateHeaderItem
                        // Date title holders keep no binding, so one is re-bound from the item
                        // view on every bind.
                        val binding = PhoneCallRecordingTimeTitleItemBinding.bind(genericHolder.itemView)
                        today.timeInMillis = item.timeInMs
                        // The activity's reference date and the item's date both go to the
                        // generator, which picks the title text.
                        binding.titleTextView.text = dateNameGenerator.formatDate(this@PhoneCallRecordingListActivity.today, today)
                    }
                    1 -> {
                        // The holder keeps the item so its click listeners act on the record now
                        // shown.
                        genericHolder as RecordingViewHolder
                        item as PhoneCallRecordingListViewModel.ListItem.CallRecordItem
                        genericHolder.callRecord = item
                        val contact = item.contact
                        val hasNumber = !item.callRecord.phoneNumber.isNullOrBlank()
                        // Contact details need a number, so the button is hidden for calls without
                        // one.
                        genericHolder.binding.contactInfoButton.isVisible = hasNumber

                        val contactDisplayName = contact?.fullName
                        val contactPhoneNumber = item.formattedPhoneNumber

                        // Name fallback: contact name with the number below it, else the formatted
                        // number alone, else the private-number text.
                        when {
                            !contactDisplayName.isNullOrBlank() -> {
                                genericHolder.binding.nameTextView.text = contactDisplayName.trim()
                                genericHolder.binding.phoneTextView.text = contactPhoneNumber
                                genericHolder.binding.phoneTextView.isVisible = true
                            }
                            !contactPhoneNumber.isNullOrEmpty() -> {
                                genericHolder.binding.nameTextView.text = contactPhoneNumber
                                genericHolder.binding.phoneTextView.isVisible = false
                            }
                            else -> {
                                genericHolder.binding.nameTextView.setText(R.string.private_number)
                                genericHolder.binding.phoneTextView.isVisible = false
                            }
                        }
                        // Rebinding applies the selection state without animation, so recycled
                        // rows do not animate when they scroll in.
                        genericHolder.setSelected(selectedFilePaths.containsKey(item.callRecord.id), false)

                        // Calls without a matched contact load the avatar by raw phone number
                        // only; matched contacts pass key, thumbnail path and name as well.
                        if (contact == null)
                            circularProccessor.load(contactImagesManager, asyncTaskManager, item.callRecord.phoneNumber, null, null, null, contactImageWidth, genericHolder)
                        else
                            circularProccessor.load(contactImagesManager, asyncTaskManager, contact.contactPhoneNumber, contact.contactKey, contact.photoThumbnailPath, contact.fullName, contactImageWidth, genericHolder)

                        // Duration is in milliseconds and truncated to whole seconds. For example,
                        // 125000 ms is 125 s, shown with the minutes-and-seconds text as 2 and 5;
                        // 45000 ms uses the seconds-only text with 45.
                        genericHolder.binding.durationTextView.text = (item.callRecord.duration / 1000).let { seconds ->
                            val minutes = seconds / 60
                            val remainingSeconds = seconds % 60
                            if (seconds >= 60) {
                                this@PhoneCallRecordingListActivity.getString(R.string.activity_phone_call_recording_list_item__call_recording_duration_minutes_and_seconds, minutes, remainingSeconds)
                            } else
                                this@PhoneCallRecordingListActivity.getString(R.string.activity_phone_call_recording_list_item__call_recording_duration_seconds, seconds)
                        }

                        genericHolder.binding.timeTextView.text = timeFormat.format(item.dateTimeStart)
                        // The same duration in compact minutes:seconds form, reusing the timer
                        // format also used for the playback clock.
                        genericHolder.binding.shortStyleDurationTextView.text = getString(R.string.activity_create_caller_id_clip__timer_format, item.callRecord.duration / 1000 / 60, item.callRecord.duration / 1000 % 60)

                        // Only incoming and outgoing calls get a direction icon; any other call
                        // type clears the drawable.
                        val resIncomingOutgoing = when (item.callRecord.callType) {
                            CallType.INCOMING -> R.drawable.ic_incomingcall_grey
                            CallType.OUTGOING -> R.drawable.ic_outgoingcall_grey
                            else -> null
                        }
                        genericHolder.binding.timeTextView.setDrawablesRelative(resIncomingOutgoing?.let { AppCompatResources.getDrawable(this@PhoneCallRecordingListActivity, it) })

                        val isBeingPlayed = item.callRecord.id == playingItemId
                        genericHolder.binding.playbackGroup.isVisible = isBeingPlayed
                        // The non-playback views become invisible rather than gone, so they keep
                        // their space while the playback group is shown.
                        genericHolder.binding.nonPlaybackGroup.isInvisible = isBeingPlayed

                        // Binding the playing record claims this holder as `playingHolder`; a
                        // different holder that held it before is rebound so it collapses, and the
                        // controls are refreshed from the player at once.
                        if (isBeingPlayed) {
                            val previousHolder = playingHolder
                            playingHolder = genericHolder

                            if (previousHolder != null && previousHolder !== genericHolder) {
                                notifyItemChanged(previousHolder.bindingAdapterPosition, "")
                            }
                            updatePlaybackViews()
                        }
                    }
                }
            }

            // Forgets the playing holder when its view is recycled, so progress updates never
            // reach a view showing another item.
            override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
                super.onViewRecycled(holder)
                if (playingHolder === holder) {
                    playingHolder = null
                }
            }
        }

        // ids of items that were selected before the activity was recreated
        val selectedIdsToRestore = HashSet<Long>()
        CollectionUtils.addAllLongs(savedInstanceState?.getLongArray(SAVED_STATE_SELECTED_ITEMS_IDS), selectedIdsToRestore)

        viewModel.state.observe(this) { state ->
            when (state) {
                is PhoneCallRecordingListViewModel.ViewState.MissingPermissionsState ->
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.noPermissionsView)
                is PhoneCallRecordingListViewModel.ViewState.LoadedState -> {
                    val list = state.data
                    val filePathsById = state.itemIdsAndFilePaths
                    updateItems(list)
                    if (!selectedFilePaths.isEmpty()) {
                        // The keys are copied to a list first so that entries can be removed while
                        // looping.
                        for (id in selectedFilePaths.keyIterator().asSequence().toList()) {
                            if (!filePathsById.containsKey(id)) {
                                selectedFilePaths.remove(id)
                            }
                        }
                    }
                    if (selectedIdsToRestore.isNotEmpty()) {
                        for ((id, filePath) in filePathsById) {
                            if (selectedIdsToRestore.contains(id)) {
                                selectedFilePaths.put(id, filePath)
                            }
                        }
                        // Cleared after the first load so later reloads do not re-select items the
                        // user has since deselected.
                        selectedIdsToRestore.clear()
                    }
                    // Empty is judged before the premium header is added, and
                    // `updatePremiumHeader` skips empty lists, so an empty result shows the empty
                    // view without a header.
                    binding.viewSwitcher.displayChildByIdAnimated(if (list.isEmpty()) R.id.empty else R.id.recyclerView)
                    updatePremiumHeader()
                    updateSelectionToolbar()
                }
                PhoneCallRecordingListViewModel.ViewState.LoadingState ->
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
                is PhoneCallRecordingListViewModel.ViewState.ErrorState -> {
                    logError(state.ex)
                    // Errors are logged and then rethrown on the main thread.
                    throw state.ex
                }
            }
        }
        binding.noPermissionsView.permissionTextView.setText(R.string.activity_phone_call_recording_list_item__missing_permissions)
        binding.noPermissionsView.permissionImageView.setImageResource(R.drawable.recording_permission)
        binding.noPermissionsView.permissionButton.setOnClickListener {
            // Request code 1 is matched in `onActivityResult`; on a false result the code goes
            // straight to enabling recording, warning on Android P and later, and reloading.
            if (!PermissionDialogActivity.requestPermissionsIfNeeded(this, null, 1, false, PhoneCallRecordingListViewModel.getRequiredPermissions())) {
                AppSettings.setPhoneCallRecordingEnabled(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PhoneCallRecordingSettingsFragment.RecordingWarningDialog().show(supportFragmentManager, null)
                }
                binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
                viewModel.loadRecordings()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Enabling happens only when every required permission group is now granted after the
        // permission screen returns.
        if (requestCode == 1 && PermissionHelper.hasAllGroupPermissions(this, PhoneCallRecordingListViewModel.getRequiredPermissions())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PhoneCallRecordingSettingsFragment.RecordingWarningDialog().show(supportFragmentManager, null)
            }
            AppSettings.setPhoneCallRecordingEnabled(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen pauses playback but keeps the player and the expanded row.
        pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        // The recorded-call notification is cleared each time the list is shown, and recordings
        // are reloaded so new calls appear.
        notificationManager.cancel(NotificationType.CALL_RECORDED.id)
        viewModel.loadRecordings()
        // The receiver resets the reference date on a date change and rebinds all rows so date
        // titles stay correct while the screen is open.
        val dateChangedReceiver = object : DateChangedBroadcastReceiver() {
            override fun onDateChanged(previousDate: Calendar, newDate: Calendar) {
                this@PhoneCallRecordingListActivity.today = Calendar.getInstance()
                binding.recyclerView.adapter!!.notifyDataSetChanged()
            }
        }
        dateChangedReceiver.registerOnResume(this, today)
        // Premium status may have changed on the billing screen, so the header is re-checked on
        // every resume.
        updatePremiumHeader()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.settings)
            .setIconWithAttrTint(this, R.drawable.ic_settings_white, android.R.attr.textColorPrimary)
            .setClickCallback {
                val intent = Intent(this@PhoneCallRecordingListActivity, SettingsActivity::class.java)
                SettingsActivity.prepareIntent(intent, SettingsActivity.MainCategory.PhoneCallRecording)
                analyticsService.trackPhoneCallRecordingEvent(PHONE_CALL_RECORDING_LIST_ACTIVITY__PRESSED_ON_SETTINGS_BUTTON)
                startActivity(intent)
            }
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // On a configuration change the player is detached from this instance's listener and
        // parked in the view model for the next instance; otherwise it is released.
        if (isChangingConfigurations) {
            player?.removeListener(playerListener)
            viewModel.player = player
        } else {
            player?.release()
            viewModel.player = null
            player = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        playingItemId?.let {
            outState.putLong(SAVED_STATE_CURRENTLY_PLAYING_ITEM_ID, it)
        }
        // Only ids are saved; the file paths are looked up again from the next loaded state.
        outState.putLongArray(SAVED_STATE_SELECTED_ITEMS_IDS, selectedFilePaths.keyIterator().asSequence().toList().toLongArray())
    }

    override fun onBackPressed() {
        // Back first leaves selection mode, clearing the selection and highlights; only with
        // nothing selected does it leave the screen.
        if (selectedFilePaths.isEmpty()) {
            super.onBackPressed()
        } else {
            selectedFilePaths.clear()
            updateSelectionToolbar()
            setVisibleItemsSelected(false)
        }
    }

    private fun updateItems(value: MutableList<PhoneCallRecordingListViewModel.ListItem>?) {
        items = value
        // A full refresh, since the new list may differ in any position.
        binding.recyclerView.adapter?.notifyDataSetChanged()
    }

    @UiThread
    private fun setVisibleItemsSelected(select: Boolean) {
        // Only attached rows are updated with animation; rows bound later pick up the state in
        // `onBindViewHolder`.
        for (i in 0 until binding.recyclerView.childCount) {
            val holder = binding.recyclerView.getChildViewHolder(binding.recyclerView.getChildAt(i))
            if (holder is RecordingViewHolder && holder.itemView.isSelected != select) {
                holder.setSelected(select, true)
            }
        }
    }

    @UiThread
    fun onItemSelected(callRecordItem: PhoneCallRecordingListViewModel.ListItem.CallRecordItem, recordingViewHolder: RecordingViewHolder) {
        val fileId = callRecordItem.callRecord.id
        // Toggles membership: an unselected id is added with its path, a selected one is removed,
        // and the toolbar and row animation follow.
        val selected = !selectedFilePaths.containsKey(fileId)
        if (selected) {
            selectedFilePaths.put(fileId, callRecordItem.callRecord.filePath)
        } else {
            selectedFilePaths.remove(fileId)
        }
        updateSelectionToolbar()
        recordingViewHolder.setSelected(selected, true)
    }

    /**
     * With forceShow false, only an existing dialog found by tag is reused and no new one is
     * shown; with forceShow true, a new dialog is filled from the single record or a copy of the
     * selection and shown.
     */
    private fun showDeleteDialog(forceShow: Boolean, singleItemToDelete: CallRecord?) {
        val dialog = if (!forceShow) {
            val existing = supportFragmentManager.findFragmentByTag(RecordingDeleteDialog.dialogTag) as RecordingDeleteDialog? ?: return
            // A dialog re-created by the fragment manager comes back with an empty `recordings`
            // array, since it is a plain field; such a dialog is dismissed.
            if (existing.recordings.isEmpty()) {
                existing.dismiss()
                return
            }
            existing
        } else {
            val newDialog = RecordingDeleteDialog()
            when {
                singleItemToDelete != null -> newDialog.recordings.put(singleItemToDelete.id, singleItemToDelete.filePath)
                else -> CollectionUtils.copyInto(selectedFilePaths, newDialog.recordings)
            }
            newDialog
        }
        // Captured before the listener so the positive handler knows whether this was a single-row
        // delete.
        val singleSelection = dialog.recordings.size() == 1
        dialog.setDialogListener(object : DialogListener() {
            override fun onPositivePressed(dialogFragment: DialogInterface?) {
                val ids = ArrayList<Long>(dialog.recordings.size())
                for (index in 0 until dialog.recordings.size()) {
                    ids.add(dialog.recordings.keyAt(index))
                }
                val playingId = playingItemId
                // Deleting the record that is playing releases the player first and clears the
                // playing markers.
                if (playingId != null && ids.contains(playingId)) {
                    player?.release()
                    player = null
                    playingItemId = null
                    playingHolder = null
                }
                ids.forEach { selectedFilePaths.remove(it) }
                // File paths are collected by index in the same order as the ids, so both lists
                // line up entry by entry.
                viewModel.deleteRecordings(ids, (0 until dialog.recordings.size()).mapTo(ArrayList()) { dialog.recordings.valueAt(it) })
                // Multi-item deletes clear the selection highlight on visible rows.
                if (!singleSelection) setVisibleItemsSelected(false)
                updateSelectionToolbar()
            }
        })
        if (forceShow) {
            dialog.show(this@PhoneCallRecordingListActivity, RecordingDeleteDialog.dialogTag)
        }
    }

    @UiThread
    private fun pausePlayback() {
        // Pauses only while actually playing and not yet at the end, so a finished track keeps its
        // ended state.
        if (player != null && player!!.currentPosition < player!!.duration && player!!.playWhenReady) {
            player!!.playWhenReady = false
        }
    }

    private fun maybeShowReportDialog() {
        if (reportDialogShown) return
        // Needs at least 4000 ms of playback; a null player falls back to 3999 and so always
        // returns here.
        if ((player?.currentPosition ?: 3999L) < 4000L) return
        val holder = playingHolder ?: return
        // Only records with a config still in the not-reported state qualify.
        val callRecordConfig = holder.callRecord.callRecord.config ?: return
        if (callRecordConfig.reportedState != ReportState.NOT_REPORTED) return

        val prefs = AppPreferences
        val lastShownTime = prefs.phoneCallRecordingReportDialogShownTime
        val now = System.currentTimeMillis()
        // At most once per seven days: for example, if it was last shown three days ago, nothing
        // happens, and at eight days the time is stored and the dialog shown.
        if (lastShownTime != null && now - lastShownTime < reportIntervalMillis) return
        prefs.phoneCallRecordingReportDialogShownTime = now
        val reportDialog = CallRecordingReportDialog()
        reportDialog.getOrCreateArguments().putParcelable("ARG_CALL_RECORD_CONFIG", callRecordConfig)
        reportDialog.showWithFragmentManager(supportFragmentManager)
    }

    @UiThread
    private fun playFile(recordingFilePath: String) {
        // Any previous player is released before a new one is built, so only one instance plays at
        // a time.
        player?.release()
        player = SimpleExoPlayer.Builder(applicationContext).build()
        player!!.prepareToPlayVideoFromFile(this, File(recordingFilePath))
        player!!.addListener(playerListener)
        player!!.volume = 1f
        // Starts right away; the listener then sees buffering and ready states and updates the
        // row.
        player!!.playWhenReady = true
    }

    @UiThread
    private fun updateSelectionToolbar() {
        val count = selectedFilePaths.size()
        // Selection mode shows the bottom toolbar and swaps to the action toolbar titled with the
        // count.
        val inSelectionMode = count > 0
        binding.multiSelectionBottomToolbar.isVisible = inSelectionMode
        binding.toolbarViewSwitcher.displayChildByIdAnimated(if (inSelectionMode) R.id.actionModeToolbar else R.id.toolbar)
        binding.actionModeToolbar.title = getString(R.string.activity_phone_call_recording_list__multi_selection_title, count)
    }

    @UiThread
    private fun updatePlaybackViews() {
        // Needs a player whenever a playing holder exists; callers only invoke this while one is
        // set up.
        val holder = playingHolder ?: return
        when (player!!.playbackState) {
            Player.STATE_IDLE -> holder.binding.playButtonImageView.setImageResource(R.drawable.ic_play_sign_red)
            Player.STATE_BUFFERING -> {
                holder.binding.playButtonImageView.setImageResource(R.drawable.ic_round_pause_button)
                // While buffering, the seek bar and clock are reset to zero and nothing else is
                // computed.
                holder.binding.playbackSeekBar.progress = 0
                holder.binding.playbackTimeTextView.text = getString(R.string.activity_create_caller_id_clip__timer_format, 0, 0)
                return
            }
            Player.STATE_READY -> holder.binding.playButtonImageView.setImageResource(if (player!!.playWhenReady) R.drawable.ic_round_pause_button else R.drawable.ic_play_sign_red)
            Player.STATE_ENDED -> holder.binding.playButtonImageView.setImageResource(R.drawable.ic_play_sign_red)
        }
        val duration = player!!.duration.coerceAtLeast(0)
        val position = player!!.currentPosition.coerceIn(0, duration)
        holder.binding.playbackSeekBar.progress = when (player!!.playbackState) {
            // A finished track shows a full bar; otherwise the position is scaled. For example,
            // 15000 ms of 60000 ms at 1080 px gives 270, and an unknown duration gives 0.
            Player.STATE_ENDED -> screenWidth
            else -> if (duration <= 0) 0 else (position / duration.toDouble() * screenWidth).toInt()
        }
        // The clock shows whole elapsed seconds as minutes:seconds; 125400 ms gives 125 s, shown
        // as 2 and 5.
        val computedSeconds = position / 1000
        holder.binding.playbackTimeTextView.text = getString(R.string.activity_create_caller_id_clip__timer_format, computedSeconds / 60, computedSeconds % 60)
    }

    @UiThread
    private fun updatePremiumHeader() {
        // Nothing to decorate before the first load or when the list is empty.
        if (items.isNullOrEmpty()) return

        // Full premium removes a leading header; otherwise one is inserted at index 0 if absent,
        // so the header appears at most once.
        val premium = PremiumFeatures.isFullPremium()
        val firstItem = items!![0]

        if (premium) {
            if (firstItem is PhoneCallRecordingListViewModel.ListItem.HeaderItem) {
                items!!.removeAt(0)
                binding.recyclerView.adapter!!.notifyItemRemoved(0)
            }
        } else {
            if (firstItem !is PhoneCallRecordingListViewModel.ListItem.HeaderItem) {
                items!!.add(0, PhoneCallRecordingListViewModel.ListItem.HeaderItem)
                binding.recyclerView.adapter!!.notifyItemInserted(0)
            }
        }
    }

    enum class PreviousScreen {
        RECORDING_NOTIFICATION,
        MAIN_ACTIVITY_NAVIGATION_DRAWER
    }

    /**
     * Adds the view binding and the bound list item to the checkable avatar holder; `callRecord`
     * is set on every bind before any listener can read it.
     */
    class RecordingViewHolder(val binding: PhoneCallRecordingListItemBinding) : SpinningCheckableCircularViewHolder(
        binding.root,
        binding.photoImageView,
        binding.selectionView,
        binding.selectionVView
    ) {
        lateinit var callRecord: PhoneCallRecordingListViewModel.ListItem.CallRecordItem
    }

    class RecordingDeleteDialog : BaseDialogFragment() {
        /**
         * Record id to file path for the records this dialog deletes; filled by `showDeleteDialog`
         * before the dialog is shown.
         */
        val recordings = LongSparseArray<String>()

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The message text is singular for exactly one recording and plural otherwise.
            val singleSelection = recordings.size() == 1
            val message = if (singleSelection) R.string.activity_phone_call_recording_list__delete_recording_dialog_desc else R.string.activity_phone_call_recording_list__delete_recordings_dialog_desc
            // The positive button hands the click to `onPositivePressed` from the base class;
            // cancel does nothing.
            return AlertDialog.Builder(activity!!)
                .setMessage(message)
                .setPositiveButton(R.string.delete) { dialogInterface, _ -> onPositivePressed(dialogInterface) }
                .setNegativeButton(R.string.dialog_option_cancel, null)
                .create()
        }

        companion object {
            /**
             * Tag used both to show the dialog and to find it again after recreation.
             */
            val dialogTag: String = RecordingDeleteDialog::class.java.canonicalName!!
        }
    }

    companion object {
        private const val EXTRA_PREVIOUS_SCREEN = "EXTRA_PREVIOUS_SCREEN"

        private const val SAVED_STATE_CURRENTLY_PLAYING_ITEM_ID = "SAVED_STATE_CURRENTLY_PLAYING_ITEM_ID"
        private const val SAVED_STATE_SELECTED_ITEMS_IDS = "SAVED_STATE_SELECTED_ITEMS_IDS"

        /**
         * Minimum gap between two report prompts, seven days in milliseconds.
         */
        private val reportIntervalMillis = TimeUnit.DAYS.toMillis(7)

        /**
         * Callers must use this when starting the screen, since first creation reads the extra
         * with `!!`; for example, `RECORDING_NOTIFICATION` stores the string
         * "RECORDING_NOTIFICATION".
         */
        fun withPreviousScreen(intent: Intent, previousScreen: PreviousScreen): Intent = intent.putExtra(EXTRA_PREVIOUS_SCREEN, previousScreen.name)
    }
}
