package com.dormezo.tools.ui.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.dormezo.syncmeapp.R;

/**
 * Custom TextView that can switch between two texts based on it's checked state.
 */
public class CheckableTextView extends AppCompatCheckedTextView {
	
	private CharSequence mTextOn;
	private CharSequence mTextOff;
	
	public CheckableTextView(Context context) {
		this(context, null);
	}
	
	public CheckableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, androidx.appcompat.R.attr.checkedTextViewStyle);
	}
	
	public CheckableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is passed as the default style attribute. The array must be recycled once both
		// texts have been read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckableTextView, defStyle, 0);
		
		mTextOn = typedArray.getString(R.styleable.CheckableTextView_textOn);
		mTextOff = typedArray.getString(R.styleable.CheckableTextView_textOff);
		
		typedArray.recycle();
		// The superclass applied the checked state before the texts were read, so the text for
		// that state is applied now.
		setChecked(isChecked());
	}
	
	public CharSequence getTextOff() {
		return mTextOff;
	}
	
	public CharSequence getTextOn() {
		return mTextOn;
	}
	
	@Override
	public void setChecked(final boolean checked) {
		super.setChecked(checked);
		// If neither text is set, the view keeps its own text. If only one is set, the other state
		// shows no text.
		if(mTextOn == null && mTextOff == null) {
			return;
		}
		CheckableTextView.super.setText(checked ? mTextOn : mTextOff);
	}
	
	/**
	 * Takes effect on the next setChecked call; the text currently shown is not updated.
	 */
	public void setTextOff(final CharSequence textOff) {
		this.mTextOff = textOff;
	}
	
	public void setTextOn(final CharSequence textOn) {
		this.mTextOn = textOn;
	}
	
}
