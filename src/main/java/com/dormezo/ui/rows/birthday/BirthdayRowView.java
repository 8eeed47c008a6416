/*
 * Shows a contact's birthday as a long, locale-formatted date, and hides the row when there is no
 * date.
 */
package com.dormezo.ui.rows.birthday;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.text.DateFormat;
import java.util.Date;

import model.LabeledValue;

/**
 * The contact's birthday, hidden when there is none.
 */
public class BirthdayRowView extends AppCompatTextView {
	public BirthdayRowView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBirthday(@Nullable LabeledValue<Date> birthday) {
		if (birthday == null || birthday.getValue() == null) {
			setVisibility(View.GONE);
			return;
		}
		// DateFormat.LONG in the default locale spells out the month, and the time of day is not
		// shown.
		setText(DateFormat.getDateInstance(DateFormat.LONG).format(birthday.getValue()));
		setVisibility(View.VISIBLE);
	}
}
