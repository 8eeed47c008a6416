/*
 * Shows the top spammers list, switching an animator between a loader, an empty view and a
 * RecyclerView according to the state published by an activity-scoped view model. onCreateView
 * must run before anything else, because it fetches the view model and keeps the inflater that the
 * adapter later uses to inflate rows. On a Success state the fragment stores the list in a field
 * that the inner adapter reads directly, so the adapter has no copy of its own and is refreshed
 * with notifyDataSetChanged. Tapping a row opens a block or unblock popup, and a long press copies
 * the formatted number to the clipboard.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.collections.collectionSize
import com.dormezo.syncmeapp.R
import app.ui.binding.FragmentTopSpammersBinding
import app.ui.binding.FragmentTopSpammersListItemBinding
import app.display.displayChildByIdAnimated
import app.callerid.db.TopSpammer
import app.contacts.util.PhoneNumbers
import app.util.isFragmentGone
import app.util.resolveFragmentColor
import app.util.resolveFragmentThemeColor
import app.util.setBackgroundTintResource
import app.util.setClickCallback
import app.util.setTextOrHide
import app.listing.util.BindingViewHolder
import app.listing.util.viewBinding

@SuppressLint("UseRequireInsteadOfGet")
class TopSpammersFragment : BlockFragmentBaseInnerFragment(R.layout.fragment_top_spammers) {
    val binding by viewBinding(FragmentTopSpammersBinding::bind)

    fun getTitle(context: Context): String = context.getString(R.string.activity_top_spammers__title)

    private lateinit var viewModel: TopSpammersFragmentViewModel
    private lateinit var inflater: LayoutInflater
    /**
     * Shared with the inner adapter and null until the first Success state arrives.
     */
    private var items: List<TopSpammer>? = null
    private val adapter = TopSpammersAdapter()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoping to the activity lets the loaded state outlive this fragment's view and be reused
        // when the fragment is recreated.
        viewModel = ViewModelProvider(activity!!).get(TopSpammersFragmentViewModel::class.java)
        this.inflater = inflater
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        binding.empty.setViewToBeCentered { left, maxLeft -> binding.fragmentTopSpammersEmptyListImageView.visibility = if (left > maxLeft) View.GONE else View.VISIBLE }
        binding.fragmentTopSpammersLoaderContainer.setViewToBeCentered()
        val viewSwitcher = binding.animator

        // With false, loading only starts when there is no Loading or Success state yet or the
        // default locale changed, so coming back to the screen reuses the list already loaded.
        viewModel.loadIfNeeded(false)
        binding.recyclerView.adapter = adapter

        // Tied to the view lifecycle so that updates stop once the view, and with it the binding,
        // is destroyed.
        viewModel.liveData.observe(viewLifecycleOwner) { state: TopSpammersFragmentViewModel.State ->
            when (state) {
                TopSpammersFragmentViewModel.State.Loading -> viewSwitcher.displayChildByIdAnimated(R.id.fragment_top_spammers__loaderContainer)
                is TopSpammersFragmentViewModel.State.Success -> {
                    items = state.items
                    if (items.isNullOrEmpty()) {
                        viewSwitcher.displayChildByIdAnimated(R.id.empty)
                    } else {
                        viewSwitcher.displayChildByIdAnimated(R.id.recyclerView)
                        // The adapter reads the items field directly, so it has to be told after
                        // every reassignment; stable ids let RecyclerView match rows whose ids did
                        // not change.
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    inner class TopSpammersAdapter : RecyclerView.Adapter<BindingViewHolder<FragmentTopSpammersListItemBinding>>() {
        init {
            // Ids come from TopSpammer.id through getItemId.
            setHasStableIds(true)
        }

        /**
         * The non-null assertion relies on a Success state having set items before any row is
         * bound.
         */
        fun getItem(pos: Int) = items!![pos]
        override fun getItemCount() = items.collectionSize()
        override fun getItemId(position: Int) = getItem(position).id
        override fun onBindViewHolder(holder: BindingViewHolder<FragmentTopSpammersListItemBinding>, position: Int) {
            // getString and the colour helpers below need a live fragment, so binding is skipped
            // when isFragmentGone reports otherwise.
            if (isFragmentGone) {
                return
            }

            val item = getItem(position)
            val itemName = item.name
            val formattedPhoneNumber = PhoneNumbers.formatNumber(item.phoneNumber)
            holder.binding.apply {
                // A null or whitespace-only name, such as "  ", puts the formatted number in the
                // title line and hides the second line.
                if (itemName.isNullOrBlank()) {
                    nameTextView.text = formattedPhoneNumber
                    phoneTextView.isVisible = false
                } else {
                    nameTextView.text = itemName
                    phoneTextView.isVisible = true
                    phoneTextView.text = formattedPhoneNumber
                }

                if (item.isBlocked) {
                    imageView.setBackgroundTintResource(R.color.spamColor)
                    spamReportTextView.setTextColor(resolveFragmentThemeColor(android.R.attr.textColorPrimary))
                    nameTextView.setTextColor(resolveFragmentColor(R.color.spamColor))
                    // A report count of 0 maps to null; a count such as 3 becomes the formatted
                    // "reported as spam" string.
                    spamReportTextView.setTextOrHide(item.reportedAsSpam.takeIf { it > 0 }?.let { getString(R.string.com_dormezo_reported_as_spam, it) })
                } else {
                    imageView.setBackgroundTintResource(R.color.colorPrimary)
                    spamReportTextView.setTextColor(resolveFragmentColor(R.color.colorPrimary))
                    nameTextView.setTextColor(resolveFragmentThemeColor(android.R.attr.textColorPrimary))
                    // Visibility is set back explicitly because a recycled holder may have had
                    // this view hidden while showing a blocked item.
                    spamReportTextView.visibility = View.VISIBLE
                    spamReportTextView.setText(R.string.activity_spammers_list_item__whitelisted_item)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<FragmentTopSpammersListItemBinding> {
            return BindingViewHolder(FragmentTopSpammersListItemBinding.inflate(inflater, parent, false)).apply {
                binding.root.setOnClickListener { v: View ->
                    val item = getItem(bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnClickListener)
                    PopupMenu(activity!!, v).apply {
                        // Adds one menu item whose id and label follow the item's current blocked
                        // state, so choosing it always flips that state.
                        menu.add(0, if (item.isBlocked) R.id.fragment_top_spammers__unblockMenuItem else R.id.fragment_top_spammers__blockMenuItem, 0, if (item.isBlocked) R.string.fragment_top_spammers__list_item_context_menu__unblock else R.string.fragment_top_spammers__list_item_context_menu__block)
                            .setClickCallback {
                                // The database update this triggers reaches the view model's
                                // database observer, which forces a reload and refreshes this
                                // list.
                                TopSpammersFragmentViewModel.setItemAsSpamOrNot(item, !item.isBlocked)
                            }
                        show()
                    }
                }
                binding.root.setOnLongClickListener {
                    // Returns false when there is no position, leaving the long press unconsumed;
                    // otherwise it is consumed below.
                    val item = getItem(bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnLongClickListener false)
                    val formattedPhoneNumber = PhoneNumbers.formatNumber(item.phoneNumber)
                    ContextCompat.getSystemService(activity!!.applicationContext, ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText(null, formattedPhoneNumber))
                    Toast.makeText(activity, R.string.com_dormezo_copied_to_clipboard, Toast.LENGTH_SHORT).show()
                    true
                }
            }
        }
    }
}
