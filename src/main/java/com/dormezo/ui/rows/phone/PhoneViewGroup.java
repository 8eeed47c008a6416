/*
 * Builds one LabeledRow for each non-null phone number, each with an intent that opens the dialer
 * with the number filled in.
 */
package com.dormezo.ui.rows.phone;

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
 * The contact's phone numbers; a tap opens the dialer with the number.
 */
public class PhoneViewGroup extends EntitiesViewGroup<LabeledRow> {
	public PhoneViewGroup(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPhones(@Nullable List<LabeledValue<String>> phones) {
		ArrayList<LabeledRow> rows = new ArrayList<>();
		if (phones != null) {
			for (LabeledValue<String> phone : phones) {
				// Null numbers are skipped, but empty strings still get a row.
				if (phone.getValue() == null)
					continue;
				// ACTION_DIAL only fills in the dialer and needs no call permission. Uri.fromParts
				// encodes signs such as # in the number.
				Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone.getValue(), null));
				rows.add(new LabeledRow(getContext(), phone.getValue(), phone.getLabel(), dial));
			}
		}
		setEntities(rows);
	}
}
