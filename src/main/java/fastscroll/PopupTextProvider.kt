package fastscroll

import android.view.View

/** Gives the text a fast scroller shows beside its thumb for the row at [position]. */
fun interface PopupTextProvider {
    fun getPopupText(view: View, position: Int): CharSequence
}
