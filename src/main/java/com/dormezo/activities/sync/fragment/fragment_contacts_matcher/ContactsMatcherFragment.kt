/*
 * Shows the outcome of contact matching as two tabs, matches and conflicts, in a ViewPager2, and
 * lets the user confirm it with a Next menu item. The host must hand over both lists through
 * setData; if either is missing when the fragment starts, a FragmentSyncEvent is dispatched, and
 * the activity finishes when no one listens. On start, a one-time dialog about new matches
 * appears, and a saved-state flag records whether it is still due after recreation. Next
 * dispatches SyncMatchingDoneEvent with the current lists, while the back and home buttons
 * dispatch FragmentSyncEvent.
 */
package com.dormezo.activities.sync.fragment.fragment_contacts_matcher

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.collections.collectionSize
import app.events.EventBus
import app.events.FragmentSyncEvent
import app.events.SyncMatchingDoneEvent
import app.listing.util.BaseBindingFragment
import app.listing.util.viewBinding
import app.prefs.AppPreferences
import app.util.KeyboardUtils
import app.util.StatusBarUtils
import app.util.setClickCallback
import app.util.setIconWithColorTint
import com.google.android.material.tabs.TabLayoutMediator
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.activities.sync.fragment.OnBackPressListener
import com.dormezo.activities.sync.fragment.fragment_contacts_matcher.inner_fragments.ConflictsListFragment
import com.dormezo.activities.sync.fragment.fragment_contacts_matcher.inner_fragments.MatchListFragment
import com.dormezo.activities.sync.list_adapters.ContactExtraData
import com.dormezo.syncmeapp.R
import app.ui.binding.ContactsMatcherTabBinding
import com.dormezo.syncmeapp.databinding.FragmentContactsMatcherBinding
import app.ui.binding.FragmentManualMatchingDialogBinding
import com.dormezo.utils.analytics.AnalyticsService

@SuppressLint("UseRequireInsteadOfGet")
class ContactsMatcherFragment : BaseBindingFragment(R.layout.fragment_contacts_matcher), OnBackPressListener {

    companion object {
        /**
         * Bundle key that onSaveInstanceState writes only while the new-matches dialog is on
         * screen.
         */
        private const val NEED_TO_SHOW_NEW_MATCHES_DIALOG = "NEED_TO_SHOW_NEW_MATCHES_DIALOG"
    }

    private val binding by viewBinding(FragmentContactsMatcherBinding::bind)

    /**
     * Null until setData is called; because the instance is retained, these lists outlive
     * configuration changes and can be handed to recreated child fragments.
     */
    private var matchesList: ArrayList<ContactExtraData>? = null
    private var conflictsList: ArrayList<ContactExtraData>? = null

    private var needToShowDialog = false
    private var newMatchesDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A first creation has no bundle, so this yields true and the dialog shows. After
        // recreation it yields true only if the dialog was showing when state was saved, because
        // an absent key gives false.
        needToShowDialog = (savedInstanceState?.getBoolean(NEED_TO_SHOW_NEW_MATCHES_DIALOG, false) ?: true)
        retainInstance = true
        setHasOptionsMenu(true)
    }

    @UiThread
    override fun onStart() {
        super.onStart()

        StatusBarUtils.applyStatusBarForTheme(activity!!, true)

        (activity as AppCompatActivity).supportActionBar!!.apply {
            setDisplayShowHomeEnabled(false)
            setDisplayShowTitleEnabled(true)
            setTitle(R.string.fragment_contacts_matcher__title)
            setDisplayHomeAsUpEnabled(true)
            show()
        }

        // Checking for an existing dialog keeps a repeated onStart from stacking a second one
        // while the first is open.
        if (needToShowDialog && newMatchesDialog == null) {
            val currentActivity = activity!!
            val dialog = Dialog(currentActivity,
                StatusBarUtils.resolveAttrResourceId(currentActivity, androidx.appcompat.R.attr.alertDialogTheme))
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val dialogBinding = FragmentManualMatchingDialogBinding.inflate(layoutInflater)

            dialog.setContentView(dialogBinding.root)

            // The width is the screen width minus the margins, capped at the maximum width. For
            // example, a 1080px screen with 64px of margins gives 1016, and a 600px maximum brings
            // it down to 600.
            val dialogNewWidth = resources.displayMetrics.widthPixels -
                    resources.getDimension(R.dimen.fragment_manual_matching__dialog__min_horizontal_margins)

            val maxDialogContentWidth = resources.getDimension(R.dimen.fragment_manual_matching__dialog__max_width)

            dialog.window!!.setLayout(dialogNewWidth.coerceAtMost(maxDialogContentWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            dialogBinding.okButton.setOnClickListener { dialog.dismiss() }
            dialogBinding.titleTextView.text = getString(R.string.activity_sync__new_matches_dialog_title, getString(R.string.app_name))
            // Any dismissal, whether by OK or by cancel, clears the flag, so later onStart calls
            // do not show the dialog again.
            dialog.setOnDismissListener {
                needToShowDialog = false
                newMatchesDialog = null
            }
            dialog.setCancelable(true)

            dialog.show()
            newMatchesDialog = dialog
        }

        // Both lists are required. Without them the fragment asks a listener to resync, and if
        // none is registered, nothing can supply the data, so the activity is closed.
        if (matchesList == null || conflictsList == null) {
            if (FragmentSyncEvent(this).dispatch() == EventBus.DispatchResult.NO_LISTENERS) {
                activity?.finish()
            }
        }
    }

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(0, R.id.fragment_manual_matching__nextMenuItem, 0, R.string.next)
            .setIconWithColorTint(activity!!, R.drawable.ic_action_done, R.color.colorPrimary)
            .setClickCallback {
                AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.PRESSED_ON_NEXT_IN_MANUAL_MATCHING_FRAGMENT)
                KeyboardUtils.hideKeyboard(activity)
                // Sends whatever lists are currently held, which stay null if setData never ran.
                SyncMatchingDoneEvent(this@ContactsMatcherFragment, matchesList, conflictsList).dispatch()
            }
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Sends the toolbar up arrow through the same path as the system back press.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDetach() {
        super.onDetach()
        // The dismiss listener is removed first, so needToShowDialog keeps its value. Since the
        // instance is retained, the next onStart after reattaching builds the dialog again for the
        // new activity.
        newMatchesDialog?.let {
            it.setOnDismissListener(null)
            it.dismiss()
            newMatchesDialog = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The flag is saved only when a dialog exists and is showing; otherwise the key is left
        // out, and onCreate then reads false.
        if (newMatchesDialog != null && newMatchesDialog!!.isShowing) {
            outState.putBoolean(NEED_TO_SHOW_NEW_MATCHES_DIALOG, true)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.descriptionTextView.text = getString(R.string.fragment_manual_matching__upper_text_title, getString(R.string.app_name))
        binding.manualMatchingBottomTip.visibility = if (AppPreferences.instance.matchingTipInContactMatcherDismissed) View.GONE else View.VISIBLE
        binding.closeDescriptionButton.setOnClickListener {
            AppPreferences.instance.matchingTipInContactMatcherDismissed = true
            // Any running tip animation is cancelled before the slide-out starts, so repeated
            // clicks do not start overlapping animations. GONE is set only when the slide-out
            // finishes.
            binding.manualMatchingBottomTip.animate().cancel()
            binding.manualMatchingBottomTip.animate()
                .translationY(binding.closeDescriptionButton.height.toFloat())
                .withEndAction { binding.manualMatchingBottomTip.visibility = View.GONE }
                .start()
        }

        // Position 0 is the matches list, and every other position is the conflicts list;
        // getItemCount limits this to two pages.
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return if (position == 0) {
                    MatchListFragment().setData(matchesList)
                } else {
                    ConflictsListFragment().setData(conflictsList)
                }
            }

            override fun getItemCount(): Int = 2
        }

        // FragmentStateAdapter restores existing child fragments without calling createFragment,
        // so the lists are passed again to whichever pages were restored.
        childFragmentManager.fragments.forEach { fragment ->
            when (fragment) {
                is MatchListFragment -> fragment.setData(matchesList)
                is ConflictsListFragment -> fragment.setData(conflictsList)
            }
        }

        // Each tab gets a custom view whose badge shows the size of its list.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            val tabBinding = ContactsMatcherTabBinding.inflate(layoutInflater, binding.tabLayout, false)
            if (position == 0) {
                tabBinding.textView.setText(R.string.fragment_contacts_matcher__matches_tab_title)
                tabBinding.badgeTextView.text = matchesList.collectionSize().toString()
            } else {
                tabBinding.textView.setText(R.string.fragment_contacts_matcher__conflicts_tab_title)
                tabBinding.badgeTextView.text = conflictsList.collectionSize().toString()
            }
            tab.customView = tabBinding.root
        }.attach()


        // Only on first creation: when there are no matches, the pager opens on the conflicts tab
        // without animation.
        if (savedInstanceState == null && matchesList.isNullOrEmpty()) {
            binding.viewPager.setCurrentItem(1, false)
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as SyncActivity).binding.appBarLayout.setHasDefaultElevation(false)
        // Applies the floating-background colour to the status bar each time the fragment resumes.
        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, activity!!, true, false)
    }

    override fun onBackPressed(): Boolean {
        FragmentSyncEvent(this).dispatch()
        return false
    }

    /**
     * Must run before onStart, or onStart will treat the data as missing and dispatch a resync.
     */
    fun setData(matchesList: ArrayList<ContactExtraData>, conflictsList: ArrayList<ContactExtraData>) {
        this.matchesList = matchesList
        this.conflictsList = conflictsList
    }
}
