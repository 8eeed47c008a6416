package com.dormezo.tools.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditText extends AppCompatEditText {
	public EditText(Context context) {
		super(context);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private OnBackButtonPressedListener mOnBackButtonPressedListener;

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Return true if you have consumed the event, false if you haven't.
		// The default implementation may send the event to its parent's Input Method.
		// Otherwise return the super call.

		switch (keyCode) {
			// Called before the input method sees the key, so back is caught while the keyboard is
			// open. Every back event passed here, down and up alike, reaches the listener.
			case KeyEvent.KEYCODE_BACK:
				if(mOnBackButtonPressedListener != null)
					mOnBackButtonPressedListener.onBackPressed();
			// Falls through on purpose: after the listener runs, super still receives back and the
			// event is not consumed here.
			default:
				return super.onKeyPreIme(keyCode, event);
		}
	}
	
	public void setOnBackButtonPressedListener(OnBackButtonPressedListener mOnBackButtonPressedListener) {
		this.mOnBackButtonPressedListener = mOnBackButtonPressedListener;
	}

	public interface OnBackButtonPressedListener {
		void onBackPressed();
	}
}
