/*
 * Shows free text and collapses the row when the text is null or empty.
 */
package com.dormezo.ui.rows.note;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A free-text row, hidden when empty.
 */
public class NoteRowView extends AppCompatTextView {
	public NoteRowView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNote(@Nullable String note) {
		setText(note);
		// The text is set even when it is empty, so an old note never lingers behind a hidden row.
		setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
	}
}
