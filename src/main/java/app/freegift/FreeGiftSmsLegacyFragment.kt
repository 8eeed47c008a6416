/*
 * Lets the user pick contacts to invite and tracks progress toward the free gift. The
 * fragment-scoped FreeGiftViewModel feeds two LiveData streams: the list state switches the
 * ViewAnimator between progress, empty and content, and the selected count sets the button label
 * and enabled state and rebinds the rows. The gift button logs an analytics event, sends the
 * invitations, refreshes the header, then either asks the activity to swap in the gift screen or
 * shows AlmostDoneDialog with the remaining count. The adapter reads the shared items list and
 * asks the view model for each row's selection.
 */
package app.freegift

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.ViewAnimator
import androidx.appcompat.widget.AppCompatTextView
import app.listing.util.BaseBindingFragment
import app.listing.util.BindingViewHolder
import app.prefs.AppPreferences
import app.ui.binding.FreeGiftContactsListItemBinding
import com.dormezo.activities.free_gift_via_sms.FreeGiftViaSmsActivity
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.images.CircularImageLoader
import com.google.android.material.button.MaterialButton

/**
 * Lists the user's contacts to invite by SMS. Once the sent invites reach
 * [FreeGiftHelper.getRequiredCount], the gift chooser replaces this screen.
 */
class FreeGiftSmsLegacyFragment : BaseBindingFragment(R.layout.fragment_free_gift_sms_legacy) {
    /**
     * Set in onViewCreated; the adapter and click handlers only run after that.
     */
    private lateinit var viewModel: FreeGiftViewModel
    /**
     * The last Loaded list, shared with the adapter; it is replaced whole and always followed by
     * notifyDataSetChanged.
     */
    private var items: List<FreeGiftViewModel.ListItem> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.fragment_free_gift_sms__title)
        viewModel = ViewModelProvider(this, SavedStateViewModelFactory(requireActivity().application, this))
                .get(FreeGiftViewModel::class.java)

        val viewAnimator = view.findViewById<ViewAnimator>(R.id.viewAnimator)
        val headerTextView = view.findViewById<AppCompatTextView>(R.id.headerTextView)
        val giftButton = view.findViewById<MaterialButton>(R.id.giftButton)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val adapter = ContactsAdapter()
        recyclerView.adapter = adapter

        // The header reads the sent count now and is refreshed again after each send.
        headerTextView.text = getString(R.string.fragment_free_gift_sms__header,
                FreeGiftHelper.getRequiredCount(), AppPreferences.smsSentForFreeGift)

        viewModel.liveData.observe(viewLifecycleOwner) { state ->
            val child = when (state) {
                is FreeGiftViewModel.ViewState.Loaded -> {
                    items = state.listItems
                    adapter.notifyDataSetChanged()
                    // An empty loaded list shows emptyView rather than an empty content list.
                    if (state.listItems.isEmpty()) R.id.emptyView else R.id.contentView
                }
                else -> R.id.progressBar
            }
            // displayedChild takes an index, so the chosen child is found by id and turned into
            // its position; any state other than Loaded shows the progress bar.
            viewAnimator.displayedChild = viewAnimator.indexOfChild(viewAnimator.findViewById<View>(child))
        }
        viewModel.getSelectedCountLiveData().observe(viewLifecycleOwner) { count ->
            giftButton.text = getString(R.string.fragment_free_gift_sms__send_button, count ?: 0)
            // A null count counts as 0, so the button stays disabled until at least one contact is
            // selected.
            giftButton.isEnabled = (count ?: 0) > 0
            // Rebinding every row brings the checkboxes in line with the new selection.
            adapter.notifyDataSetChanged()
        }
        giftButton.setOnClickListener { onGiftButtonClicked(headerTextView) }

        // Starts the first load with a null query.
        viewModel.search(null)
    }

    private fun onGiftButtonClicked(headerTextView: AppCompatTextView) {
        val selected = viewModel.getSelectedCountLiveData().value ?: 0
        // With 10 required, 3 already sent and 5 selected, missing is 2 and the partial event is
        // logged; with 7 selected it is 0 and the minimal-required event is logged.
        val missing = FreeGiftHelper.getRequiredCount() - AppPreferences.smsSentForFreeGift - selected
        AnalyticsService.trackFreeGiftViaSmsEvent(
                if (missing > 0) AnalyticsService.FreeGiftViaSmsEvent.GIFT_BUTTON_PRESSED_WITH_PARTIAL_ITEMS_SELECTED
                else AnalyticsService.FreeGiftViaSmsEvent.GIFT_BUTTON_PRESSED_WITH_MINIMAL_REQUIRED_ITEMS_SELECTED,
                null, selected.toLong())
        // The header refresh and threshold check come after this call, so they read the sent count
        // as it stands once it returns.
        viewModel.sendInvitations()
        headerTextView.text = getString(R.string.fragment_free_gift_sms__header,
                FreeGiftHelper.getRequiredCount(), AppPreferences.smsSentForFreeGift)

        if (FreeGiftHelper.isThresholdReached()) {
            AnalyticsService.trackFreeGiftViaSmsEvent(AnalyticsService.FreeGiftViaSmsEvent.USER_GOT_REQUIREMENTS_TO_GET_FREE_GIFT)
            (activity as? FreeGiftViaSmsActivity)?.replaceFragmentWithAnimation()
        } else {
            // The dialog gets the contacts still needed, e.g. 10 required minus 8 sent gives 2.
            showAlmostDone(FreeGiftHelper.getRequiredCount() - AppPreferences.smsSentForFreeGift)
        }
    }

    /** Leaving before the goal asks once more; declining there closes the screen. */
    override fun onBackPressed(): Boolean {
        // Returning false lets the back press proceed, so a second back press while the dialog is
        // showing leaves the screen.
        if (FreeGiftHelper.isThresholdReached() || childFragmentManager.findFragmentByTag(ALMOST_DONE_TAG) != null) {
            return false
        }
        // Passes 0 as the missing count, unlike the gift button path, which passes the remainder.
        showAlmostDone(0)
        return true
    }

    private fun showAlmostDone(missingContactsCount: Int) {
        val dialog = AlmostDoneDialog()
        dialog.arguments = Bundle().apply { putInt(AlmostDoneDialog.EXTRA_X_MISSING_CONTACTS_COUNT, missingContactsCount) }
        // commitAllowingStateLoss avoids an exception if state was already saved, at the cost of
        // the dialog possibly not being restored.
        childFragmentManager.beginTransaction().add(dialog, ALMOST_DONE_TAG).commitAllowingStateLoss()
    }

    private inner class ContactsAdapter : RecyclerView.Adapter<BindingViewHolder<FreeGiftContactsListItemBinding>>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<FreeGiftContactsListItemBinding> {
            val holder = BindingViewHolder(FreeGiftContactsListItemBinding.inflate(layoutInflater, parent, false))
            holder.binding.root.setOnClickListener {
                // bindingAdapterPosition is -1 while the list is changing; getOrNull then gives
                // null and the tap is ignored.
                val item = items.getOrNull(holder.bindingAdapterPosition) ?: return@setOnClickListener
                // Only the selection flips here; the checkbox updates once the selected count
                // observer rebinds the rows.
                viewModel.setContactSelected(item, !viewModel.isContactSelected(item))
            }
            return holder
        }

        override fun onBindViewHolder(holder: BindingViewHolder<FreeGiftContactsListItemBinding>, position: Int) {
            val item = items[position]
            // A null or empty title falls back to the formatted phone number.
            val name = item.title?.takeIf { it.isNotEmpty() } ?: item.formattedPhoneNumber
            holder.binding.contactNameTextView.text = name
            // The checkbox is not clickable, so taps reach the row listener and selection has one
            // toggle path.
            holder.binding.checkbox.isClickable = false
            holder.binding.checkbox.isChecked = viewModel.isContactSelected(item)
            val color = CircularImageLoader.getBackgroundColorToUse(item.phoneNumber, null, null, item.displayName)
            // The avatar shows the first character of the shown name, or nothing when it is empty.
            holder.binding.contactPhotoImageView.setTextAndBackgroundColor(name.take(1).toString(), color)
        }
    }

    companion object {
        private const val ALMOST_DONE_TAG = "ALMOST_DONE_TAG"
    }
}
