/*
 * A RecyclerView holder that keeps references to a section header's text view and, when given, an
 * image view, so binding code does not have to look them up again.
 */
package com.dormezo.tools.ui.customViews.pinned_header_listview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a list section header: its text and, for some layouts, an image.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView headerTextView;
    /**
     * Null when the holder was built with the two-argument constructor.
     */
    public final ImageView headerImageView;

    public HeaderViewHolder(View itemView, TextView headerTextView) {
        this(itemView, headerTextView, null);
    }

    public HeaderViewHolder(View itemView, TextView headerTextView, @Nullable ImageView headerImageView) {
        super(itemView);
        this.headerTextView = headerTextView;
        this.headerImageView = headerImageView;
    }
}
