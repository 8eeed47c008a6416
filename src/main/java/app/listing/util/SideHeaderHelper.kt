/*
 * Orders section items: starred first, then letters and empty headers, then symbols, then digits,
 * with display name deciding order inside a group. It then gives each item an id and a section
 * headerId, and attaches a sticky header decoration driven by those ids. headerId and isStarred
 * must be set by sortAndAssignIds before HeaderAdapter reads them. createDecoration installs
 * nothing and returns null while the list is filtered or empty.
 */
package app.listing.util

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import app.overlay.StickyHeaderDecorator
import app.overlay.StickyHeaderDecoratorBuilder
import app.util.StringUtils2
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter
import java.util.Locale
import kotlin.math.max

object SideHeaderHelper {
    fun <T : SectionItem<*>> createDecoration(recyclerView: RecyclerView?,
                                              adapter: RecyclerView.Adapter<*>,
                                              inflater: LayoutInflater,
                                              oldDecoration: StickyHeaderDecorator?,
                                              itemsFilter: ItemsFilter<T>
    ): StickyHeaderDecorator? {
        if (recyclerView == null) {
            return null
        }

        // The previous decoration is removed first, even when no new one is built, so repeated
        // calls never stack headers.
        oldDecoration?.let { recyclerView.removeItemDecoration(it) }

        // Filtered or empty lists get no sticky headers, and the caller receives null.
        return if (itemsFilter.isFiltered() || itemsFilter.originalList.isNullOrEmpty()) {
            null
        } else {
            val result = StickyHeaderDecoratorBuilder()
                .adapter(adapter)
                .recyclerView(recyclerView)
                .headerAdapter(HeaderAdapter<T>(inflater, itemsFilter), true)
                .build()

            // add sticky header as a decoration
            recyclerView.addItemDecoration(result)

            result
        }
    }

    fun <T : SectionItem<*>> sortItems(items: ArrayList<T>) {
        // sortWith is stable, so items that compare equal keep their relative order.
        items.sortWith { first, second -> compareItems(first, second) }
    }

    private fun compareItems(first: SectionItem<*>, second: SectionItem<*>): Int {
        val group1 = SectionGroup.groupOf(first)
        val group2 = SectionGroup.groupOf(second)

        // Group order decides first: a starred "Zoe" sorts before an unstarred "Adam".
        var result = group1.order.compareTo(group2.order)

        if (result == 0) {
            // Within the same group, display names decide the order, compared through
            // StringUtils2.compareNullSafe.
            result = StringUtils2.compareNullSafe(first.displayName, second.displayName, true)
        }

        return result
    }

    fun <T : SectionItem<*>> assignIds(sortedItems: ArrayList<T>) {
        // ids for items without their own id start after the largest generated one
        var idCounter = 0L
        for (item in sortedItems) {
            // generateId is called in both loops, so it must return the same value each time for
            // an item.
            val idGenerated = item.generateId()
            if (idGenerated > 0) {
                // For example, generated ids 5 and 9 start the counter at 10, and items without
                // their own id get 10, 11 and so on.
                idCounter = max(idCounter, idGenerated + 1L)
            }
        }

        var lastHeader: String? = null
        var previousStar = false
        // The first item with a non-null header gets headerId 1. A leading item with a null header
        // keeps 0.
        var headerId = 0L

        for (item in sortedItems) {
            // ID
            val idGenerated = item.generateId()
            if (idGenerated <= 0) {
                item.id = idCounter++
            } else {
                item.id = idGenerated
            }

            // Header
            val currentHeader = item.header
            // The item stays in the current section when both headers are null, when this and the
            // section's first item are starred, when the headers match, or when the item is
            // flagged. For example, headers A, A, B give header ids 1, 1, 2.
            if (lastHeader == null && currentHeader == null ||
                item.isStarred && previousStar ||
                lastHeader != null && lastHeader == currentHeader || item.isTakingHeaderOfPreviousItem
            ) {
                item.headerId = headerId
            } else {
                item.headerId = ++headerId
                // previousStar and lastHeader change only when a new section starts, so they
                // describe that section's first item.
                previousStar = item.isStarred
                lastHeader = currentHeader
            }
        }
    }

    fun <T : SectionItem<*>> sortAndAssignIds(items: ArrayList<T>) {
        // An empty list needs no sorting or ids.
        if (items.isEmpty()) return

        sortItems(items)
        assignIds(items)
    }

    abstract class SectionItem<T> {
        val displayName: String?
        val header: String?
        val data: T
        val isStarred: Boolean

        /**
         * id and headerId are overwritten by assignIds.
         */
        var id: Long = 0
        var headerId: Long = 0

        /**
         * When true, assignIds puts this item in the previous item's section whatever its header.
         */
        var isTakingHeaderOfPreviousItem = false

        abstract fun generateId(): Long

        constructor(
            data: T,
            isStarredInContacts: Boolean,
            displayName: String?
        ) {
            this.displayName = displayName
            // Starred items get an empty header, so groupOf relies on isStarred for them.
            this.header = if (isStarredInContacts) "" else
                headerFor(displayName)
            this.data = data
            this.isStarred = isStarredInContacts
        }

        constructor(data: T, header: String?, displayName: String?) {
            this.displayName = displayName
            this.header = header
            this.data = data
            // In this constructor, a null header is what marks the item as starred.
            this.isStarred = header == null
        }

        constructor(data: T, displayName: String?) {
            this.displayName = displayName
            this.header = headerFor(displayName)
            this.data = data
            this.isStarred = false
        }

        override fun toString(): String {
            return "$id $header $headerId $isStarred $data"
        }

        companion object {
            /**
             * These leading characters are grouped under "#" together with digits.
             */
            private val DIGITS_HEADER_CHARACTERS = hashSetOf('+', '(', ')', '*', '#')

            fun headerFor(displayName: String?): String {
                val result: String

                val locale = Locale.getDefault()

                result = if (displayName == null || displayName.isEmpty()) {
                    ""
                } else {
                    val firstCharacter = displayName[0]

                    // For example, "+12" and "7a" map to "#", "bob" to "B", and "@x" to the
                    // ellipsis.
                    if (DIGITS_HEADER_CHARACTERS.contains(firstCharacter)) {
                        "#"
                    } else if(firstCharacter.isDigit()) {
                        "#"
                    } else if (firstCharacter.isLetter()) {
                        // Uppercasing uses the device's default locale, so the header letter can
                        // differ between locales.
                        firstCharacter.toString().uppercase(locale)
                    } else {
                        "\u2026"
                    }
                }

                return result
            }
        }
    }

    /**
     * order gives the primary sort key in compareItems, lowest first.
     */
    private enum class SectionGroup(val order: Int) {
        STAR(0), NORMAL(1), SPECIAL_CHARACTER(2), DIGITS(3);

        companion object {
            fun <T : SectionItem<*>> groupOf(item: T): SectionGroup {
                if (item.isStarred) return STAR

                val header = item.header
                // An empty header, from an empty or null name, sorts with the letters in NORMAL.
                return if (header.isNullOrEmpty()) {
                    NORMAL
                } else if (header == "#") {
                    DIGITS
                } else if (header == "\u2026") {
                    SPECIAL_CHARACTER
                } else {
                    NORMAL
                }
            }
        }
    }
}
