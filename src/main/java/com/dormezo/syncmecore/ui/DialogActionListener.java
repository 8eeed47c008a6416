package com.dormezo.syncmecore.ui;

/**
 * Dialog callbacks for Java callers; every callback does nothing unless overridden.
 */
public abstract class DialogActionListener extends DialogListener {
}
