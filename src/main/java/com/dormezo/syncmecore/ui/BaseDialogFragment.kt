package com.dormezo.syncmecore.ui

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.util.isActivityInvalid
import kotlin.jvm.internal.Ref

/**
 * A base implementation of {@link DialogFragment} which adds the following logic:
 * 1. Tries to show the dialog up to <tries> times, retrying on the main thread after each failure
 * 2. Calls the dialog listener's callbacks if they are not null
 *
 * <br></br>
 * **Note: ** The dialog will be set to {@link #setRetainInstance(boolean)} to <b>true</b>
 * @see DialogListener
 */
abstract class BaseDialogFragment : DialogFragment() {

  private var dialogListener: DialogListener? = null

  var isDismissed = false
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    //we save the instance of the created dialog so we won't recreate it
    retainInstance = true
  }

  override fun onDestroyView() {
    if (retainInstance) {
      // Clearing the dismiss message keeps the dismissal done while the view is destroyed from
      // reaching onDismiss for a retained dialog.
      dialog?.setDismissMessage(null)
    }

    super.onDestroyView()
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)

    isDismissed = true

    // The listener hears dismissals only while the fragment is added.
    if (isAdded && dialogListener != null) {
      dialogListener?.onDismiss(dialog)
    }
  }

  protected fun onCancelPressed(dialog: DialogInterface?) {
    dialogListener?.onCancelPressed(dialog)
  }

  protected fun onPositivePressed(dialog: DialogInterface?) {
    dialogListener?.onPositivePressed(dialog)
  }

  protected fun onNegativePressed(dialog: DialogInterface?) {
    dialogListener?.onNegativePressed(dialog)
  }

  fun setDialogListener(dialogListener: DialogListener?): BaseDialogFragment {
    this.dialogListener = dialogListener
    return this
  }

  fun show(activity: FragmentActivity, tag: String) {
    show(activity.supportFragmentManager, tag)
  }

  fun showWithMultipleTries(activity: FragmentActivity, tag: String, tries: Int) {
    val mTries = Ref.IntRef()
    mTries.element = tries

    val mHandler = Handler(Looper.getMainLooper())
    ShowWithRetryRunnable(activity, this, tag, mTries, mHandler).run()
  }

  private class ShowWithRetryRunnable(private val activity: FragmentActivity,
                                      private val dialogFragment: BaseDialogFragment,
                                      private val tag: String,
                                      private val remainingTries: Ref.IntRef,
                                      private val handler: Handler) : Runnable {

    override fun run() {
      // An invalid activity ends the attempts without showing anything.
      if (!isActivityInvalid(activity)) {
        try {
          dialogFragment.show(activity, tag)
        } catch (e: IllegalStateException) {
          // Post-decrement compares the old count: with tries = 3, the third failure reads 1 and
          // stops, so show runs three times at most. A start of 0 or less never reads 1.
          if (remainingTries.element-- == 1) {
            return
          }

          // Retries on a later main-loop turn; the shared IntRef keeps the count across reposts.
          handler.post(this)
        }
      }
    }
  }
}
