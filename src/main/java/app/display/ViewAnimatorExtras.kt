/*
 * Forwards to displayChildView with animation on, returning its result.
 */
package app.display

import android.view.View
import android.widget.ViewAnimator

fun ViewAnimator.displayChildViewAnimated(viewToSwitchTo: View): Boolean = displayChildView(viewToSwitchTo, true)
