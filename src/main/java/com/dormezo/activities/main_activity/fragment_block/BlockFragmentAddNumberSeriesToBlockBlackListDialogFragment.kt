/*
 * A dialog that blocks a number series. It hosts BlockByRangeFragment as a child fragment, which
 * reports the typed range through listener. The listener turns that range into a series with
 * CallerIdDBManager.toNumberSeries and enables OK only when the result is not null. OK checks the
 * spam list on the IO executor and adds the series unless an equal number is already there. It
 * then posts back to the main thread to show a toast, dispatch BlockedContactEvent if the series
 * was added, and dismiss.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SpamCallEntity
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.SyncExecutors

/**
 * Blocks a number series: every number that starts with the typed digits. The series is typed in
 * the hosted BlockByRangeFragment and stored on the spam list (see CallerIdDBManager.toNumberSeries).
 */
class BlockFragmentAddNumberSeriesToBlockBlackListDialogFragment : DialogFragment() {

    /**
     * A fun interface, so the listener can be a lambda. The child calls it with the typed range,
     * which may be null.
     */
    fun interface OnBlockItemSelectedListener {
        fun onRangeSelected(range: String?)
    }

    /**
     * Null while the input does not form a series; the OK button's enabled state follows it.
     */
    private var numberSeries: String? = null
    /**
     * Cleared in onDestroyView, so no button reference outlives the dialog's view.
     */
    private var okButton: Button? = null

    /**
     * Kept in a field so the same instance can be handed to a child fragment restored after
     * recreation.
     */
    private val listener = OnBlockItemSelectedListener { range ->
        numberSeries = CallerIdDBManager.toNumberSeries(range)
        okButton?.isEnabled = numberSeries != null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_block__dialog_number_series, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the childFragmentManager restores the child, so it only needs the
        // listener again; adding a new child would stack a second one. commitNow makes the child
        // exist at once.
        val existing = childFragmentManager.findFragmentById(R.id.fragment_block__dialog_number_series__container) as BlockByRangeFragment?
        if (existing != null) existing.setListener(listener)
        else childFragmentManager.beginTransaction()
            .add(R.id.fragment_block__dialog_number_series__container, BlockByRangeFragment.newInstance(listener))
            .commitNow()

        view.findViewById<Button>(R.id.fragment_block__dialog_number_series__cancelButton).setOnClickListener { dismiss() }
        okButton = view.findViewById<Button>(R.id.fragment_block__dialog_number_series__okButton).apply {
            // Restores the enabled state from a series entered before the view was recreated.
            isEnabled = numberSeries != null
            setOnClickListener { addNumberSeries() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        okButton = null
    }

    private fun addNumberSeries() {
        val series = numberSeries ?: return
        // Disabled at once, so a second tap cannot queue another insert while this one runs.
        okButton?.isEnabled = false
        // The application context keeps the toast working even if the dialog is gone by the time
        // the result posts.
        val context = requireContext().applicationContext
        SyncExecutors.ioExecutor.execute {
            // An exact string match against every stored spam number. A duplicate is not inserted
            // and gets the already-blocked toast.
            val added = !CallerIdDBManager.getAllSpamPhones().any { it.phoneNumber == series }
            if (added) CallerIdDBManager.addSpamPhone(SpamCallEntity().apply { phoneNumber = series })
            SyncExecutors.mainHandler.post {
                Toast.makeText(
                    context,
                    if (added) R.string.fragment_block__dialog_add_from_rto_block_black_list__item_added_toast
                    else R.string.fragment_block__dialog_add_from_rto_block_black_list__item_already_blocked_toast,
                    Toast.LENGTH_SHORT
                ).show()
                if (added) BlockedContactEvent().dispatch()
                // The dialog may already be dismissed, or its state saved, by the time this runs;
                // dismissAllowingStateLoss avoids failing in the latter case.
                if (isAdded) dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        /**
         * The canonical class name serves as the fragment tag used by showDialog.
         */
        val TAG: String = BlockFragmentAddNumberSeriesToBlockBlackListDialogFragment::class.java.canonicalName!!

        fun showDialog(activity: AppCompatActivity) {
            BlockFragmentAddNumberSeriesToBlockBlackListDialogFragment().show(activity.supportFragmentManager, TAG)
        }
    }
}
