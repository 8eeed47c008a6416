/*
 * Sorts list items into header groups and draws a sticky section header above each group in a
 * RecyclerView. Each item works out its header text once, in its constructor, from its display
 * name. sortItems then orders the items by group and name, and prepareHeaders numbers each run of
 * items that share a header. The decoration reads those numbers through the ItemsFilter, so the
 * list must be sorted and numbered before it is drawn, or equal letters get separate headers.
 */
package com.dormezo.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dormezo.syncmeapp.R;
import com.dormezo.tools.ui.customViews.pinned_header_listview.HeaderViewHolder;
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.overlay.StickyHeaderAdapter;
import app.overlay.StickyHeaderDecorator;
import app.overlay.StickyHeaderDecoratorBuilder;

/**
 * Section headers for Java lists: starred items first under a star header, then items grouped by
 * the first letter of their display name ("#" for digits and phone signs).
 */
public final class ListHeadersUtils {
    private ListHeadersUtils() {
    }

    public abstract static class ListItemBase<T> {
        public final String displayName;
        public final String header;
        public final T data;
        public final boolean isStarred;
        public long id;
        public long headerId;

        protected ListItemBase(T data, boolean isStarred, @Nullable String displayName) {
            this.data = data;
            this.isStarred = isStarred;
            this.displayName = displayName;
            // The header is fixed at construction. Starred items get an empty header because they
            // are grouped by isStarred, not by letter.
            this.header = isStarred ? "" : headerFor(displayName);
        }

        public abstract long generateId();
    }

    static String headerFor(@Nullable String displayName) {
        if (TextUtils.isEmpty(displayName)) return "";
        final char first = displayName.charAt(0);
        if (Character.isDigit(first) || "+()*#".indexOf(first) >= 0) return "#";
        if (Character.isLetter(first)) return String.valueOf(first).toUpperCase(Locale.getDefault());
        return "\u2026";
    }

    /** Starred first, then letters, then other signs, then digits; by display name inside a group. */
    public static <T extends ListItemBase<?>> void sortItems(List<T> items) {
        // Collections.sort is stable, so items with the same group and the same name (ignoring
        // case) keep their input order. For example, a starred "Zoe" followed by "bob", "#1" and
        // "Al" sorts to Zoe, Al, bob, #1.
        Collections.sort(items, (first, second) -> {
            int result = Integer.compare(groupOf(first), groupOf(second));
            if (result == 0) {
                result = compareNames(first.displayName, second.displayName);
            }
            return result;
        });
    }

    /**
     * This rank is the primary sort key. Non-starred items with an empty header (a null or empty
     * name) fall into rank 1 with the letters.
     */
    private static int groupOf(ListItemBase<?> item) {
        if (item.isStarred) return 0;
        if ("#".equals(item.header)) return 3;
        if ("\u2026".equals(item.header)) return 2;
        return 1;
    }

    private static int compareNames(@Nullable String first, @Nullable String second) {
        // A null name sorts before any non-null name, and two nulls compare equal.
        if (first == null) return second == null ? 0 : -1;
        if (second == null) return 1;
        return first.compareToIgnoreCase(second);
    }

    /** Gives consecutive items with the same header (or all starred items) one header id, from 1. */
    public static <T extends ListItemBase<?>> void prepareHeaders(List<T> sortedItems) {
        // The counter is raised before the first item is assigned, so ids start at 1 and 0 is left
        // for positions the decoration finds no item for.
        long headerId = 0;
        String lastHeader = null;
        boolean previousStarred = false;
        boolean first = true;
        for (T item : sortedItems) {
            // A starred item joins the previous item's group only if that item was starred too. A
            // non-starred item joins only if the previous one was non-starred with the same
            // header. For example, starred, starred, A, A, B gives ids 1, 1, 2, 2, 3, while an
            // unsorted A, B, A gives 1, 2, 3.
            final boolean sameGroup = !first && (item.isStarred ? previousStarred : !previousStarred && TextUtils.equals(lastHeader, item.header));
            if (!sameGroup) {
                headerId++;
                lastHeader = item.header;
                previousStarred = item.isStarred;
            }
            item.headerId = headerId;
            first = false;
        }
    }

    /**
     * Replaces the old decoration with a sticky header one, or with none while filtered or empty.
     */
    @Nullable
    public static <T extends ListItemBase<?>> StickyHeaderDecorator createHeadersDecoration(@Nullable RecyclerView recyclerView,
                                                                                          RecyclerView.Adapter<?> adapter,
                                                                                          final LayoutInflater inflater,
                                                                                          @Nullable StickyHeaderDecorator oldDecoration,
                                                                                          final ItemsFilter<T> itemsFilter) {
        // With no RecyclerView, nothing is removed and null is returned, even if an old decoration
        // was passed in.
        if (recyclerView == null) return null;
        // The old decoration is removed before the filter check, so a filtered or empty list ends
        // up with no headers rather than stale ones.
        if (oldDecoration != null) recyclerView.removeItemDecoration(oldDecoration);

        final ArrayList<T> originalList = itemsFilter.getOriginalList();
        if (itemsFilter.isFiltered() || originalList == null || originalList.isEmpty()) return null;

        final StickyHeaderDecorator result = new StickyHeaderDecoratorBuilder()
                .adapter(adapter)
                .recyclerView(recyclerView)
                .headerAdapter(new StickyHeaderAdapter<HeaderViewHolder>() {
                    @Override
                    public HeaderViewHolder onCreateViewHolder(ViewGroup parent) {
                        final View view = inflater.inflate(R.layout.recyclerview_side_header_with_image, parent, false);
                        final ImageView imageView = view.findViewById(R.id.header_imageView);
                        // Every header view is created with the star image, and onBindViewHolder
                        // decides for each header whether it shows.
                        imageView.setImageResource(R.drawable.ic_star_rate);
                        return new HeaderViewHolder(view, (TextView) view.findViewById(R.id.header_text), imageView);
                    }

                    @Override
                    public void onBindViewHolder(HeaderViewHolder holder, int position) {
                        final T item = itemsFilter.getItem(position);
                        final boolean starred = item != null && item.isStarred;
                        // A starred header shows only the star, with no text. A position with no
                        // item gets no text and a hidden image.
                        holder.headerTextView.setText(starred || item == null ? null : item.header);
                        // INVISIBLE rather than GONE keeps the image's space in the layout for
                        // letter headers too.
                        holder.headerImageView.setVisibility(starred ? View.VISIBLE : View.INVISIBLE);
                    }

                    @Override
                    public long getHeaderId(int position) {
                        final T item = itemsFilter.getItem(position);
                        return item == null ? 0 : item.headerId;
                    }
                }, true)
                .build();
        // The returned decoration should come back as oldDecoration on the next call so that it
        // gets removed.
        recyclerView.addItemDecoration(result);
        return result;
    }
}
