package com.dormezo.syncmecore.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

/**
 * Dialog fragment whose button clicks reach the listener set by setDialogListener.
 */
public abstract class DialogFragmentEx extends BaseDialogFragment {

    public void showDialog(FragmentActivity activity, String tag) {
        show(activity, tag);
    }

    /** A click on the dialog's positive button. */
    protected void handleDialogClick(DialogInterface dialog) {
        dispatchPositivePressed(dialog);
    }

    protected void dispatchPositivePressed(DialogInterface dialog) {
        onPositivePressed(dialog);
    }

    protected void dispatchNegativePressed(DialogInterface dialog) {
        onNegativePressed(dialog);
    }
}
