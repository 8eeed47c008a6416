/*
 * Adapter for the history filter spinner. The closed spinner always shows one sort icon, built
 * once at action bar size, while each drop-down row shows a filter's text and icon and is colored
 * when it matches the fragment's current page. When a finger lifts from a row, the adapter cancels
 * deletion mode, then either moves the fragment to that row's page or, for a row with no page,
 * hides the FABs and clears all recents. It then sends a back key down and up to the root view to
 * close the drop-down.
 */
package com.dormezo.activities.main_activity.fragment_history

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import app.ui.binding.TextRowWithDividerBinding
import app.util.StatusBarUtils
import app.util.resolveColor
import app.util.resolveFragmentThemeColor
import app.util.setDrawablesRelativeRes
import com.dormezo.syncmeapp.R

internal class HistoryFilterSpinnerAdapter(
    private val activity: FragmentActivity,
    filterArray: ArrayList<HistoryFragment.FilterItem>,
    private val fragment: HistoryFragment
) : ArrayAdapter<HistoryFragment.FilterItem>(activity, 0, filterArray) {

    var spinnerImageView: ImageView? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding: TextRowWithDividerBinding = if (convertView == null)
            TextRowWithDividerBinding.inflate(LayoutInflater.from(context), parent, false)
        else
            TextRowWithDividerBinding.bind(convertView)
        val item = getItem(position)!!

        // An identity check against the fragment's current page picks the highlight color.
        val isSelected = item.historyFragmentPage === fragment.historyFragmentPage
        binding.textView.setTextColor(
            if (isSelected)
                activity.resolveColor(R.color.colorPrimary)
            else
                fragment.resolveFragmentThemeColor(android.R.attr.textColorPrimary)
        )

        binding.textView.setText(item.textResId)

        // Only the last row shows its divider.
        binding.actionDivider.visibility = if (position == count - 1) View.VISIBLE else View.GONE

        binding.textView.setDrawablesRelativeRes(item.imageResId)

        // A touch listener is used here instead of a click listener; only ACTION_UP acts and is
        // consumed, and every other action returns false and passes on.
        binding.root.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {

                fragment.cancelDeletionMode()

                if (item.historyFragmentPage != null) {
                    fragment.setPage(item.historyFragmentPage)
                } else {
                    fragment.setShowFabs(false, true, 0)
                    fragment.viewModel.clearAllRecents();
                }

                // close popup
                // since there's no REAL popup window here, just simulate a BACKPRESS by calling dispatchKeyEvent for BACK_KEY
                val rootView = parent.rootView
                rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))

                return@setOnTouchListener true
            }
            false
        }

        binding.root.isClickable = true

        return binding.root
    }

    /**
     * Position is ignored, so the closed spinner shows the same icon whatever is selected; the
     * view is made on the first call and returned on every later one.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (spinnerImageView != null) {
            return spinnerImageView!!
        }

        val imageView = AppCompatImageView(context)
        spinnerImageView = imageView
        imageView.setImageResource(R.drawable.ic_sort_button_with_three_lines)
        // The square icon's side equals the theme's action bar height.
        val dimensPixel = StatusBarUtils.getDimensionPixelSizeFromAttr(activity, androidx.appcompat.R.attr.actionBarSize)

        imageView.layoutParams = ViewGroup.LayoutParams(
            dimensPixel,
            dimensPixel
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setBackgroundResource(
            StatusBarUtils.resolveAttrResourceId(
                activity,
                androidx.appcompat.R.attr.actionBarItemBackground
            )
        )
        return imageView
    }
}
