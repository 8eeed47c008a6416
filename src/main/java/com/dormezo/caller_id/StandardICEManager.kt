/*
 * Shows the caller's data in a swipeable overlay while a call rings or is dialed, driven by the
 * main-thread callbacks of BaseICEManager. The local lookup result opens a new overlay through
 * showDialog, and the later server result only rebinds the views of an overlay that is still open.
 * The dialog and binding fields are set together in showDialog and cleared together in hideDialog.
 * Every way the overlay ends goes through hideDialog: a new call, a block, answering, the call
 * ending, a swipe or the show timer. Thumbnail loads run on a task pool that hideDialog and each
 * new load cancel.
 */
package com.dormezo.caller_id

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import app.contacts.util.PhoneNumbers
import app.dialogs.DuringCallDialog
import app.prefs.AppSettings
import app.ui.binding.DuringCallBinding
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.images.CircularImageLoader

/**
 * Shows the caller's data in the movable overlay (DuringCallDialog) while a call rings or is
 * dialed. The overlay hides when the call is answered or ends, or after the chosen show time.
 */
@SuppressLint("MissingPermission")
class StandardICEManager(context: Context) : BaseICEManager(context) {

    /**
     * Runs the auto-hide timer that showDialog arms.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runs the caller thumbnail loads started by bind.
     */
    private val taskPool = AsyncTaskManager(1, 1, 5)
    /**
     * A single instance is kept so that removeCallbacks in hideDialog can find and cancel a
     * pending auto-hide.
     */
    private val hideRunnable = Runnable { hideDialog() }

    /**
     * Non-null only while an overlay is on screen; it is set and cleared together with binding.
     */
    private var dialog: DuringCallDialog? = null
    /**
     * A null binding tells onRemoteContactFetched that no overlay is open, so there is nothing to
     * update.
     */
    private var binding: DuringCallBinding? = null

    @UiThread
    override fun onIncomingCallStarted(originalNumber: String?) {
        // Clears any overlay still left from the previous call before the new call's lookups
        // report back.
        hideDialog()
    }

    @UiThread
    override fun onOutgoingCallStarted(originalNumber: String?) {
        hideDialog()
    }

    @UiThread
    override fun onLocalContactFetchedIncoming(localContact: ICEContact, isCallFinished: Boolean, recentCallTimeForPhoneNumberInMs: Long?) {
        // Incoming and outgoing calls share one display path; only the direction of the call
        // differs.
        onLocalContactFetched(localContact, isCallFinished, recentCallTimeForPhoneNumberInMs)
    }

    @UiThread
    override fun onLocalContactFetchedOutgoing(localContact: ICEContact, isCallFinished: Boolean, recentCallTimeForPhoneNumberInMs: Long?) {
        onLocalContactFetched(localContact, isCallFinished, recentCallTimeForPhoneNumberInMs)
    }

    @UiThread
    override fun onRemoteContactFetchedIncoming(remoteContact: ICEContact, mergedContact: ICEContact, isCallFinished: Boolean, callType: ICEContactStateHandler.CallType) {
        // Shows the handler's current contact (the base passes handler.contact), not the bare
        // server result.
        onRemoteContactFetched(mergedContact, isCallFinished)
    }

    @UiThread
    override fun onRemoteContactFetchedOutgoing(remoteContact: ICEContact, mergedContact: ICEContact, isCallFinished: Boolean) {
        onRemoteContactFetched(mergedContact, isCallFinished)
    }

    @UiThread
    override fun onMutedBlock(contact: ICEContact, recentCallTimeForPhoneNumberInMs: Long?) {
        hideDialog()
        // Falls back to CUSTOM when the handler holds no block params, as when the call was
        // blocked during screening and the base passed the screening params on directly.
        val blockType = stateHandler?.blockParams?.blockType ?: Blocker.BlockType.CUSTOM
        // A muted call gets the overlay in MUTE_BLOCK mode, with no progress bar and with
        // auto-hide.
        showDialog(contact, false, recentCallTimeForPhoneNumberInMs, DuringCallDialog.Mode.MUTE_BLOCK, true)
        // This runs after bind, so the block reason replaces the subtitle that bind set (the
        // number, or the unknown or offline text).
        binding?.subtitleTextView?.setText(blockType.notificationContentRes)
    }

    @UiThread
    override fun onBlocked() {
        // A disconnected call shows no overlay.
        hideDialog()
    }

    @UiThread
    override fun onIncomingCallAnswered() {
        hideDialog()
    }

    @UiThread
    override fun removeUI() {
        // The base calls this once when the call ends, before it persists the call and decides on
        // the after-call screen.
        hideDialog()
    }

    /**
     * A sample caller for the caller-ID demo; it stays until hideFakeDuringCallDialog.
     */
    @UiThread
    fun showFakeDuringCallDialog() {
        // Any real call overlay is closed first, because only one overlay is tracked at a time.
        hideDialog()
        val fakeContact = object : ICEContact() {
            // Returns a fixed location so the address line is filled without a lookup.
            override fun getFormattedGeoLocation(): String = "NY"
        }
        fakeContact.calledNumber = "555-555-555"
        fakeContact.setContactName("Jamie Sample")
        fakeContact.setContactPhotoThumbnailResId(R.drawable.com_dormezo_pic_jennifer)
        // autoHide is false, so no timer runs; the overlay stays until hideFakeDuringCallDialog, a
        // swipe or a call callback hides it.
        showDialog(fakeContact, false, null, DuringCallDialog.Mode.CALL, false)
    }

    @UiThread
    fun hideFakeDuringCallDialog() {
        hideDialog()
    }

    private fun onLocalContactFetched(localContact: ICEContact, isCallFinished: Boolean, recentCallTime: Long?) {
        // A lookup that finishes after the call has ended shows nothing. Device contacts are shown
        // only when the during-call device contacts setting is on.
        if (isCallFinished || !isAllowedToShowFor(localContact))
            return
        // With no local name, a progress bar shows until the server answers.
        val searching = localContact.contactName.isNullOrEmpty() && isAllowedToSearchForPersonDetailsViaServer(localContact)
        // Always opens a new overlay and starts the show timer again, even if an overlay was
        // already open.
        showDialog(localContact, searching, recentCallTime, DuringCallDialog.Mode.CALL, true)
    }

    private fun onRemoteContactFetched(mergedContact: ICEContact, isCallFinished: Boolean) {
        // only a shown overlay is updated; one the user swiped away stays away
        val binding = binding ?: return
        if (isCallFinished)
            return
        // Called with searching false, so the progress bar and search icon from the local step are
        // replaced by the merged data.
        bind(binding, mergedContact, false, stateHandler?.recentCallTimeForPhoneNumberInMs)
    }

    /**
     * Uses the same rule as isAllowedToSearchForPersonDetailsViaServer in the base.
     */
    private fun isAllowedToShowFor(contact: ICEContact): Boolean =
        !contact.isDeviceContact || AppSettings.isDuringCallDeviceContactsEnabled()

    @UiThread
    private fun showDialog(contact: ICEContact, searching: Boolean, recentCallTime: Long?, mode: DuringCallDialog.Mode, autoHide: Boolean) {
        // Closes any open overlay, cancels its timer and cancels its thumbnail loads, so at most
        // one overlay exists.
        hideDialog()
        val binding = DuringCallBinding.inflate(inflater)
        bind(binding, contact, searching, recentCallTime)
        // The adapter hands out the root view that bind has already filled.
        val adapter = object : CallerIdPagerAdapter(inflater) {
            override fun prepareView(): View = binding.root
        }
        val dialog = object : DuringCallDialog(context, adapter, mode) {
            // A swipe goes through hideDialog, which clears binding, so later server results do
            // not draw on a dismissed overlay.
            override fun onDismissedBySwiping() {
                hideDialog()
            }
        }
        // The fields are set before show, so callbacks fired while the dialog opens already see
        // the new overlay.
        this.binding = binding
        this.dialog = dialog
        dialog.show()
        AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__APPEARED, "standard")
        if (autoHide)
            // The delay comes from the user's show-time setting and is passed to postDelayed as
            // milliseconds.
            mainHandler.postDelayed(hideRunnable, AppSettings.getDuringCallTimeShown())
    }

    @UiThread
    private fun hideDialog() {
        mainHandler.removeCallbacks(hideRunnable)
        taskPool.cancelAll(true)
        dialog?.dismiss()
        dialog = null
        binding = null
    }

    private fun bind(binding: DuringCallBinding, contact: ICEContact, searching: Boolean, recentCallTime: Long?) {
        // Falls back to the raw number when formatting returns null; if both are null, the title
        // becomes the private number text.
        val formattedNumber = PhoneNumbers.format(contact.calledNumber) ?: contact.calledNumber
        // A blank contact name falls back to fullName, so one of the two is enough for a named
        // title.
        val name = contact.contactName.takeIf { !it.isNullOrBlank() } ?: contact.fullName

        binding.progressBar.visibility = if (searching) View.VISIBLE else View.GONE
        // With a name, the title is the name and the subtitle is the number. Without one, the
        // number is the title and the subtitle says why no name is shown.
        if (!name.isNullOrBlank()) {
            binding.titleTextView.text = name
            binding.subtitleTextView.text = formattedNumber
        } else {
            binding.titleTextView.text = formattedNumber ?: context.getString(R.string.private_number)
            binding.subtitleTextView.text = when {
                // While the server is still searching, the subtitle stays empty under the progress
                // bar.
                searching -> null
                // The contact asks for a new fetch, so the offline text is shown instead of
                // unknown.
                contact.isRetryFetchRequired -> context.getString(R.string.com_dormezo_no_internet_connection_toast)
                else -> context.getString(R.string.com_dormezo_unknown)
            }
        }
        binding.addressTextView.text = contact.formattedGeoLocation

        if (contact.reportedAsSpam > 0) {
            binding.spamReportsTextView.text = context.getString(R.string.com_dormezo_reported_as_spam, contact.reportedAsSpam)
            binding.spamReportsTextView.visibility = View.VISIBLE
        } else {
            binding.spamReportsTextView.visibility = View.GONE
        }

        // Only positive times are shown; null, 0 and negative values hide the row. The time is
        // shown relative to now, such as "5 minutes ago".
        if (recentCallTime != null && recentCallTime > 0) {
            binding.recentCallTextView.text = DateUtils.getRelativeTimeSpanString(recentCallTime)
            binding.recentCallTextView.visibility = View.VISIBLE
        } else {
            binding.recentCallTextView.visibility = View.GONE
        }

        val photoView = binding.circularContactView
        // The first matching case wins. Searching overrides everything, and a big spammer gets the
        // spam icon even when it has a name.
        when {
            searching -> photoView.setImageResource(R.drawable.ic_during_search_white, ContextCompat.getColor(context, R.color.call_background_no_photo))
            contact.isBigSpammer -> photoView.setImageResource(R.drawable.ic_during_spam_white, ContextCompat.getColor(context, R.color.after_call_spam_background_no_photo))
            name.isNullOrBlank() -> photoView.setImageResource(R.drawable.ic_during_unknown_white, ContextCompat.getColor(context, R.color.call_background_no_photo))
            else -> {
                // Sets the name-based placeholder first; the loaded photo replaces it when it
                // arrives.
                CircularImageLoader.setLoadingImageAndText(contact.contactPhoneNumber, null, null, name,
                    object : CircularImageLoader.CircularViewHolder(photoView, photoView) {},
                    ContextCompat.getColor(context, R.color.call_background_no_photo),
                    ContextCompat.getColor(context, android.R.color.white))
                // Cancels any earlier load for this overlay, so a slower older photo cannot
                // overwrite the newer contact's picture.
                taskPool.cancelAll(true)
                taskPool.executeTask(object : CallerIDThumbnailAsyncTask(contact) {
                    override fun onPostExecute(contactPhoto: Bitmap?) {
                        // A null result (no photo, or loading failed) keeps the placeholder.
                        if (contactPhoto != null)
                            photoView.setImageBitmap(contactPhoto)
                    }
                }, null)
            }
        }
    }
}
