/*
 * Extends the platform checkbox preference so its row can react to clicks while the preference is
 * disabled. onCreateView applies shared view styling and replaces the row's click handling: when
 * disabled, a registered change listener decides whether the value flips; when enabled, the normal
 * preference click runs. onBindView re-enables the bound row and its children after
 * setAlwaysAllowClickingEnabled(true), unless a disabled or unchecked dependency explains why this
 * preference is disabled.
 */
package com.dormezo.utils.custom_preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dormezo.syncmecore.utils.ViewUtils;

@TargetApi(14)
@SuppressWarnings("unused")
public class CheckBoxPreference extends android.preference.CheckBoxPreference{
	//--------------------------------------------------------------------------------------------------------------
	//region constructors
	public CheckBoxPreference(Context context) {
		super(context);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	//endregion constructors
	//--------------------------------------------------------------------------------------------------------------

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);
		ViewUtils.adjustPreferenceView(v);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // while disabled, the change listener may still allow toggling the value
                if(getOnPreferenceChangeListener()!=null && !isEnabled()) {
                    // The listener is asked about the would-be new value, and only a true answer
                    // flips it.
                    if(getOnPreferenceChangeListener().onPreferenceChange(CheckBoxPreference.this, !isChecked()))
                        setChecked(!isChecked());

                }
                if(isEnabled())
					CheckBoxPreference.this.onClick();
			}
		});

		return v;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);


		String dependancyKey = getDependency();
		// Example: with a dependency key set, this preference disabled and the dependency
		// preference unchecked, the method returns early and the row stays disabled even when
		// always-allow is on.
		if(!TextUtils.isEmpty(dependancyKey) && !isEnabled()) {
			Preference dependPreference = getPreferenceManager().findPreference(dependancyKey);
			if (!dependPreference.isEnabled() || ((dependPreference instanceof TwoStatePreference) && !((TwoStatePreference) dependPreference).isChecked()))
				return;
		}

		// The flag is read at bind time, so a change takes effect the next time the view is bound.
		if(mAlwaysAllowClickingEnabled) {
			view.setEnabled(true);
			ViewUtils.setChildrenEnabled(view, true);
		}
	}

	private boolean mAlwaysAllowClickingEnabled;
	public void setAlwaysAllowClickingEnabled(boolean alwaysAllowClickingEnabled) {
		this.mAlwaysAllowClickingEnabled = alwaysAllowClickingEnabled;
	}


}
