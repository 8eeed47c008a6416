package com.dormezo.syncmecore.ui

import android.content.DialogInterface

/*
  A simple listener for all dialog callbacks
  Use it with <base dialogFragment>.setDialogListener(...)

  @see BaseDialogFragment
*/
abstract class DialogListener {
  /**
   * The method which handles onCancel events
   *
   * @param dialog an instance of the dialog interface if there is, otherwise null
   */
  open fun onCancelPressed(dialog: DialogInterface?) {}

  /**
   * The method which handles onDismiss events
   *
   * @param dialog an instance of the dialog interface if there is, otherwise null
   */
  open fun onDismiss(dialog: DialogInterface?) {}

  /**
   * The method which handles all OK onPositivePressed events
   *
   * @param dialog an instance of the dialog interface if there is, otherwise null
   */
  open fun onPositivePressed(dialog: DialogInterface?) {}

  /**
   * The method which handles all Cancel/Back/Negative events
   *
   * @param dialog an instance of the dialog interface if there is, otherwise null
   */
  open fun onNegativePressed(dialog: DialogInterface?) {}
}
