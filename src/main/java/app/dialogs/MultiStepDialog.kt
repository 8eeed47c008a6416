/*
 * Shows a series of steps inside one dialog. Subclasses fill the list in buildSteps, and
 * onCreateDialog stacks every step's content view in an animator. currentStep is the cursor that
 * both button handlers read: the positive button moves the animator and the cursor forward, and
 * the negative button closes the dialog.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.util.SparseArray
import android.view.View

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import app.ui.binding.DialogAnimatorBinding

import com.dormezo.syncmecore.ui.BaseDialogFragment

abstract class MultiStepDialog : BaseDialogFragment() {

    companion object {
        private val CLASS_NAME = MultiStepDialog::class.java.canonicalName!!
    }

    /**
     * Steps are shown in the order they are added, and each Step.index must equal its position in
     * the list, because that index picks the next step.
     */
    abstract fun buildSteps(steps: ArrayList<Step>)

    private val steps = ArrayList<Step>()
    private var currentStep = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        buildSteps(steps)
        val binding = DialogAnimatorBinding.inflate(layoutInflater)
        val spStep = SparseArray<Step>()
        // The SparseArray maps each list position to its step, so a lookup one past the last step
        // returns null instead of throwing.
        steps.forEachIndexed { index, step ->
            binding.animator.addView(step.contentView)
            spStep.put(index, step)
        }

        val dialog = AlertDialog.Builder(activity!!)
            .setView(binding.root)
            .setTitle(spStep.get(currentStep).titleResId)
            .show()


        spStep.get(currentStep).run {
            binding.positiveButton.setText(getString(positiveButton.textResId))
            binding.negativeButton.setText(getString(negativeButton.textResId))
        }

        // This replays earlier steps on the animator so that a nonzero currentStep starts on the
        // matching view; when it is 0 the loop does nothing.
        for (i in 0 until currentStep)
            binding.animator.showNext()

        binding.positiveButton.setOnClickListener {
            val currentStepObject = spStep.get(currentStep)
            // A missing action counts as approval, and only an explicit false keeps the dialog on
            // this step.
            val check = currentStepObject.positiveButton.operation?.check()
            if (check != null && !check)
                return@setOnClickListener
            binding.animator.showNext()
            // For example, with three steps, positive on index 2 asks for step 3, which is null,
            // so the dialog dismisses.
            val nextStep = currentStepObject.index + 1
            currentStep = nextStep
            spStep.get(nextStep)?.run {
                binding.positiveButton.setText(getString(positiveButton.textResId))
                binding.negativeButton.setText(getString(negativeButton.textResId))
                currentStep = nextStep
            } ?: dismiss()
        }

        binding.negativeButton.setOnClickListener {
            val currentStepObject = spStep.get(currentStep)
            // The action's result is ignored here, and the dialog always closes after it runs.
            currentStepObject.negativeButton.operation?.check()
            dismiss()
        }

        return dialog
    }

    override fun onStop() {
        // The dialog closes whenever the fragment stops; allowing state loss lets the dismiss go
        // through even if the state has already been saved.
        super.onStop()
        dismissAllowingStateLoss()
    }

    class Step(
        val positiveButton: ButtonConfig,
        val negativeButton: ButtonConfig,
        val contentView: View,
        @StringRes val titleResId: Int,
        val index: Int
    ) {
        class ButtonConfig(@StringRes val textResId: Int, val operation: ButtonAction?)

        fun interface ButtonAction {
            fun check(): Boolean
        }
    }
}
