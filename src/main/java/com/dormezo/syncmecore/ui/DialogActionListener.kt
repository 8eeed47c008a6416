package com.dormezo.syncmecore.ui

/** Dialog callbacks for [DialogFragmentEx] and [BaseDialogFragment]; override the ones needed. */
abstract class DialogActionListener : DialogListener()
