/*
 * Check box preference whose row can still take clicks while the preference is disabled. Binding
 * installs a custom click listener on the row. It re-enables the row view only when
 * isAlwaysAllowClickingEnabled is set and no blocked dependency returns early.
 */
package com.dormezo.utils.custom_preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.preference.TwoStatePreference
import app.util.ViewUtil

class CheckBoxPreferenceEx : CheckBoxPreference {

    private val onPreferenceViewClickListener = View.OnClickListener {
        // Runs only while the preference is disabled. The change listener decides on the flipped
        // value, so a false result leaves isChecked unchanged, and with no listener nothing
        // changes.
        if (onPreferenceChangeListener != null && !isEnabled) {
            if (onPreferenceChangeListener!!.onPreferenceChange(this@CheckBoxPreferenceEx, !isChecked)) {
                isChecked = !isChecked
            }
        }

        // Enabled preferences take the normal click path instead of the listener branch.
        if (isEnabled) {
            onClick()
        }
    }

    /**
     * Always allow clicking, event when "enabled = false"
     */
    var isAlwaysAllowClickingEnabled: Boolean = false


    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.itemView
        view.setOnClickListener(onPreferenceViewClickListener)

        val dependencyKey = dependency
        // A disabled preference returns early when its dependency is disabled or is an unchecked
        // two-state preference, so the row stays disabled. The key must resolve, or the !! throws.
        if (!dependencyKey.isNullOrEmpty() && !isEnabled) {
            val dependencyPreference = preferenceManager.findPreference<Preference>(dependencyKey)!!
            if (!dependencyPreference.isEnabled || dependencyPreference is TwoStatePreference && !dependencyPreference.isChecked) {
                return
            }
        }

        if (isAlwaysAllowClickingEnabled) {
            view.isEnabled = true
            ViewUtil.setViewEnabled(view, true)
        }
    }
}
