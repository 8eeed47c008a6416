/*
 * Builds one LabeledRow for each contact address that has formatted text, each with an intent that
 * shows the address on a map.
 */
package com.dormezo.ui.rows.address;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dormezo.ui.rows.groups.EntitiesViewGroup;

import java.util.ArrayList;
import java.util.List;

import model.Address2;
import model.LabeledValue;
import rows.LabeledRow;

/**
 * The contact's addresses; a tap opens the address in a maps app.
 */
public class AddressViewGroup extends EntitiesViewGroup<LabeledRow> {
	public AddressViewGroup(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAddresses(@Nullable List<LabeledValue<Address2>> addresses) {
		ArrayList<LabeledRow> rows = new ArrayList<>();
		if (addresses != null) {
			for (LabeledValue<Address2> address : addresses) {
				// A missing address value or empty formatted text skips the entry, so it gets no
				// row.
				String text = address.getValue() == null ? null : address.getValue().getFormattedAddress();
				if (TextUtils.isEmpty(text))
					continue;
				// A geo URI with 0,0 coordinates and a query makes the maps app search for the
				// text, which is URI-encoded so spaces and commas survive.
				Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(text)));
				rows.add(new LabeledRow(getContext(), text, address.getLabel(), map));
			}
		}
		// If no address has text, the group is left empty.
		setEntities(rows);
	}
}
