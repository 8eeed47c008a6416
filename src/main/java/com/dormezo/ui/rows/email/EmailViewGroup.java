/*
 * Builds one LabeledRow for each non-null contact email, each with an intent that opens a mail app
 * to write to that address.
 */
package com.dormezo.ui.rows.email;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dormezo.ui.rows.groups.EntitiesViewGroup;

import java.util.ArrayList;
import java.util.List;

import model.LabeledValue;
import rows.LabeledRow;

/**
 * The contact's email addresses; a tap starts writing a mail.
 */
public class EmailViewGroup extends EntitiesViewGroup<LabeledRow> {
	public EmailViewGroup(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEmails(@Nullable List<LabeledValue<String>> emails) {
		ArrayList<LabeledRow> rows = new ArrayList<>();
		if (emails != null) {
			for (LabeledValue<String> email : emails) {
				// Null values are skipped, but empty strings still get a row.
				if (email.getValue() == null)
					continue;
				// ACTION_SENDTO with a mailto URI limits the choice to mail apps, and
				// Uri.fromParts encodes the address.
				Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email.getValue(), null));
				rows.add(new LabeledRow(getContext(), email.getValue(), email.getLabel(), mail));
			}
		}
		setEntities(rows);
	}
}
