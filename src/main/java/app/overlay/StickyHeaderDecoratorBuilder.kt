package app.overlay

import androidx.recyclerview.widget.RecyclerView

/** Builds a [StickyHeaderDecorator] for an adapter; the caller adds it to the list. */
class StickyHeaderDecoratorBuilder {
    private var adapter: RecyclerView.Adapter<*>? = null
    private var recyclerView: RecyclerView? = null
    private var headerAdapter: StickyHeaderAdapter<*>? = null
    private var overlay = false

    fun adapter(adapter: RecyclerView.Adapter<*>): StickyHeaderDecoratorBuilder = apply { this.adapter = adapter }

    fun recyclerView(recyclerView: RecyclerView): StickyHeaderDecoratorBuilder = apply { this.recyclerView = recyclerView }

    /** [overlay]: draw headers over the rows instead of making room for them. */
    @JvmOverloads
    fun headerAdapter(headerAdapter: StickyHeaderAdapter<*>, overlay: Boolean = false): StickyHeaderDecoratorBuilder = apply {
        this.headerAdapter = headerAdapter
        this.overlay = overlay
    }

    fun build(): StickyHeaderDecorator {
        @Suppress("UNCHECKED_CAST")
        val decorator = StickyHeaderDecorator(
            checkNotNull(headerAdapter) { "headerAdapter is required" } as StickyHeaderAdapter<RecyclerView.ViewHolder>,
            overlay
        )
        (adapter ?: recyclerView?.adapter)?.let { decorator.registerAdapterDataObserver(it) }
        return decorator
    }
}
