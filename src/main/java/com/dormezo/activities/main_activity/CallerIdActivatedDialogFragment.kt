/*
 * Shows a one-time, two-page dialog telling the user that caller ID is active. showIfNeeded shows
 * it only when caller ID is enabled, the dialog was not shown before, and the app config allows
 * it, and it saves the shown flag in the same call. onCreateDialog builds an AlertDialog around a
 * ViewPager2 whose two pages are filled by position, links a tab strip to the pager, and changes
 * the main button on each page change: Next on the first page, Got it on the second. When the
 * dialog listener's onDismiss runs, the invite gift dialog gets its own showIfNeeded check.
 */
package com.dormezo.activities.main_activity

import me.sync.callerid.R
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dormezo.activities.caller_id_demo.CallerIdDemoActivity
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.syncmecore.ui.DialogListener
import app.util.isFragmentGone
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.syncmeapp.R as AppR
import callerid.CallerIdManager
import com.dormezo.syncmeapp.config.prefs.app.AppConfig
import app.prefs.AppPreferences
import tracking.ScreenName

private const val LAYOUT_RES = R.layout.fragment_callerid_activated_dialog

@SuppressLint("UseRequireInsteadOfGet")
class CallerIdActivatedDialogFragment : BaseDialogFragment() {

    companion object {
        val TAG: String = CallerIdActivatedDialogFragment::class.java.canonicalName!!

        /**
         * Returns true only when it showed the dialog. Because the flag is saved right away, later
         * calls return false while that preference stays set.
         */
        fun showIfNeeded(activity: FragmentActivity): Boolean {
            val preferences = AppPreferences

            return if (CallerIdManager.isCallerIdEnabled(activity) && !preferences.wasCallerIdActivatedDialogShown() && AppConfig.shouldShowCallerIdActivatedDialog()) {
                CallerIdActivatedDialogFragment().show(activity, TAG)
                preferences.setCallerIdActivatedDialogShown(true)
                true
            } else {
                false
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogScreen = ScreenName.CALLER_ID_IS_ACTIVATED_DIALOG

        val activity = this.activity!!

        return with(AlertDialog.Builder(activity)) {
            // Inflated with a null parent, because the AlertDialog supplies its own container
            // through setView.
            val contentView = LayoutInflater.from(this@CallerIdActivatedDialogFragment.activity).inflate(R.layout.fragment_callerid_activated, null, false)
            setView(contentView)

            contentView.findViewById<ViewPager2>(AppR.id.viewPager).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // Exactly two pages; onBindViewHolder fills positions 0 and 1 and has no branch
                // for any other position.
                override fun getItemCount(): Int = 2

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val pageView = LayoutInflater.from(this@CallerIdActivatedDialogFragment.activity).inflate(R.layout.fragment_callerid_activated__page, parent, false)

                    // The anonymous holder caches no views, so each bind looks up the children
                    // again by id.
                    return object : RecyclerView.ViewHolder(pageView) {}
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    when (position) {
                        0 -> {
                            holder.itemView.findViewById<AppCompatImageView>(AppR.id.imageView).setImageResource(R.drawable.welcome_1)
                            holder.itemView.findViewById<AppCompatTextView>(AppR.id.titleTextView).setText(R.string.fragment_callerid_activated__first_page_title)
                            // Only the first page's subtitle is a format string, and it is filled
                            // with the app name.
                            holder.itemView.findViewById<AppCompatTextView>(AppR.id.subtitleTextView).text = getString(R.string.fragment_callerid_activated__first_page_desc, getString(AppR.string.app_name))
                        }
                        1 -> {
                            holder.itemView.findViewById<AppCompatImageView>(AppR.id.imageView).setImageResource(R.drawable.welcome_2)
                            holder.itemView.findViewById<AppCompatTextView>(AppR.id.titleTextView).setText(R.string.fragment_callerid_activated__second_page_title)
                            holder.itemView.findViewById<AppCompatTextView>(AppR.id.subtitleTextView).setText(R.string.fragment_callerid_activated__second_page_desc)
                        }
                    }
                }
            }

            contentView.apply {
                val tabs = findViewById<TabLayout>(AppR.id.tabs)
                val viewPager = findViewById<ViewPager2>(AppR.id.viewPager)

                // The tab configurator leaves every tab untouched, so the tab strip serves only as
                // a page indicator.
                TabLayoutMediator(tabs, viewPager) { _, _ ->
                }.attach()

                // The buttons are reset on each page change, whether from a swipe, a tab tap or
                // the Next button, so their label and action follow the visible page.
                findViewById<ViewPager2>(AppR.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)

                        when (position) {
                            0 -> {
                                findViewById<MaterialButton>(AppR.id.fragment_callerid_activated__learnMoreButton).visibility = View.VISIBLE
                                findViewById<MaterialButton>(AppR.id.fragment_callerid_activated__gotItButton).setText(R.string.next)

                                findViewById<MaterialButton>(AppR.id.fragment_callerid_activated__gotItButton).setOnClickListener {
                                    // Next only moves the pager forward. The callback above then
                                    // fires for position 1 and turns the same button into Got it.
                                    findViewById<ViewPager2>(AppR.id.viewPager).setCurrentItem(1)
                                }
                            }

                            1 -> {
                                findViewById<MaterialButton>(AppR.id.fragment_callerid_activated__learnMoreButton).visibility = View.INVISIBLE
                                findViewById<MaterialButton>(AppR.id.fragment_callerid_activated__gotItButton).setText(R.string.got_it)
                                findViewById<MaterialButton>(AppR.id.fragment_callerid_activated__gotItButton).setOnClickListener {
                                    // Dismisses only while isFragmentGone reports the fragment as
                                    // still present.
                                    if (!isFragmentGone(this@CallerIdActivatedDialogFragment)) {
                                        this@CallerIdActivatedDialogFragment.dismiss()
                                    }
                                }
                            }
                        }
                    }
                })

                // The close icon follows the same guard as Got it and can close the dialog from
                // either page.
                findViewById<AppCompatImageView>(AppR.id.closeButton).setOnClickListener {
                    if (!isFragmentGone(this@CallerIdActivatedDialogFragment)) {
                        dismiss()
                    }
                }
                // Records the tap, closes the dialog even if state was already saved, and then
                // opens the caller ID demo from the fragment's activity.
                findViewById<MaterialButton>(AppR.id.fragment_callerid_activated__learnMoreButton).setOnClickListener {
                    AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.PRESSED_ON_SHOW_CALLER_ID_DEMO_BUTTON)

                    dismissAllowingStateLoss()

                    startActivity(CallerIdDemoActivity.createIntent(this@CallerIdActivatedDialogFragment.activity!!))
                }
            }

            setDialogListener(object : DialogListener() {
                override fun onDismiss(dialog: DialogInterface?) {
                    super.onDismiss(dialog)

                    // Passes true along with the current activity.
                    MainActivityGiftFromBeingInvitedDialogFragment.showIfNeeded(this@CallerIdActivatedDialogFragment.activity, true)
                }
            })

            // The with block returns this created AlertDialog, which onCreateDialog returns.
            create()
        }
    }

    /**
     * Any activity result delivered to this fragment closes the dialog, whatever the request or
     * result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        dismiss()
    }
}
