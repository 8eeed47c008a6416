package app.overlay

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Supplies the section headers drawn by [StickyHeaderDecorator]; rows with equal ids share one header. */
interface StickyHeaderAdapter<VH : RecyclerView.ViewHolder> {
    fun onCreateViewHolder(parent: ViewGroup): VH

    fun onBindViewHolder(viewHolder: VH, position: Int)

    fun getHeaderId(position: Int): Long
}
