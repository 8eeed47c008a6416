/*
 * Shows the user's blocked numbers and number series in a list and lets each row be unblocked. The
 * view model is created in onCreate, and its LiveData is observed once the view exists. Each
 * Success result replaces the fragment's items list, which the inner adapter reads directly, and
 * then the adapter redraws. Tapping a row opens a one-entry popup menu. Unblocking deletes the
 * number on the IO executor, then returns to the main handler to schedule a spam-report job and
 * dispatch BlockedContactEvent.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.contacts.util.PhoneNumbers
import app.display.displayChildByIdAnimated
import app.listing.util.BindingViewHolder
import app.listing.util.viewBinding
import app.ui.binding.BlockBlackListItemBinding
import app.ui.binding.FragmentBlockListBinding
import app.util.setClickCallback
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SpamCallEntity
import com.dormezo.job_task.ReportSpamJobTask
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.SyncExecutors

/** The block tab's page of the user's own block list (numbers and number series). */
@SuppressLint("UseRequireInsteadOfGet")
class BlockListFragment : BlockFragmentBaseInnerFragment(R.layout.fragment_block_list) {
    val binding by viewBinding(FragmentBlockListBinding::bind)

    /**
     * Assigned in onCreate, which runs before onViewCreated, so the observer there can read it.
     */
    private lateinit var viewModel: BlockListFragmentViewModel
    /**
     * Shared with BlockListAdapter: getItemCount and onBindViewHolder index into it, so it must be
     * replaced before the adapter is notified.
     */
    private var items: List<SpamCallEntity> = emptyList()
    private val adapter = BlockListAdapter()

    fun getTitle(context: Context): String = context.getString(R.string.fragment_block_list__title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(BlockListFragmentViewModel::class.java)
        viewModel.init(lifecycle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.adapter = adapter
        // Observing with viewLifecycleOwner ties the observer to the current view, so a recreated
        // view registers a fresh one and receives the latest value.
        viewModel.liveData.observe(viewLifecycleOwner) { result ->
            when (result) {
                BlockListFragmentViewModel.BlockListResult.Loading ->
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.fragment_block_list__loaderContainer)

                is BlockListFragmentViewModel.BlockListResult.Success -> {
                    items = result.listItems
                    adapter.notifyDataSetChanged()
                    // Zero entities show the R.id.empty child; one or more show the recycler view.
                    binding.viewSwitcher.displayChildByIdAnimated(if (items.isEmpty()) R.id.empty else R.id.recyclerView)
                }
            }
        }
    }

    private fun unblock(item: SpamCallEntity) {
        // An entry with no phone number cannot be unblocked; the tap does nothing.
        val phoneNumber = item.phoneNumber ?: return
        // The application context is taken on the main thread, before the background work, so the
        // later posted block does not need the fragment's activity. The fragment must be attached
        // here, or activity!! throws.
        val context = activity!!.applicationContext
        // The DB removal runs off the main thread. The report job and the event are posted only
        // after it returns, so anything reacting to the event sees the number already gone.
        SyncExecutors.ioExecutor.execute {
            CallerIdDBManager.removeSpamPhoneByPhoneNumber(phoneNumber)
            SyncExecutors.mainHandler.post {
                // Number series are unblocked without a report job; only single numbers get one
                // scheduled.
                if (!CallerIdDBManager.isNumberSeries(phoneNumber))
                    ReportSpamJobTask(phoneNumber, false, null).schedule(context)
                BlockedContactEvent().dispatch()
            }
        }
    }

    private inner class BlockListAdapter : RecyclerView.Adapter<BindingViewHolder<BlockBlackListItemBinding>>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<BlockBlackListItemBinding> =
            BindingViewHolder(BlockBlackListItemBinding.inflate(layoutInflater, parent, false)).apply {
                binding.root.setOnClickListener { v ->
                    val item = items.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener
                    PopupMenu(activity!!, v).apply {
                        // The menu's single entry unblocks the item captured when the row was
                        // tapped.
                        menu.add(0, R.id.fragment_top_spammers__unblockMenuItem, 0, R.string.fragment_top_spammers__list_item_context_menu__unblock)
                            .setClickCallback { unblock(item) }
                        show()
                    }
                }
            }

        override fun onBindViewHolder(holder: BindingViewHolder<BlockBlackListItemBinding>, position: Int) {
            val item = items[position]
            val phoneNumber = item.phoneNumber
            // Series are shown as stored; single numbers go through PhoneNumbers.formatNumber.
            val shownNumber = if (CallerIdDBManager.isNumberSeries(phoneNumber)) phoneNumber else PhoneNumbers.formatNumber(phoneNumber)
            holder.binding.apply {
                // Both branches set the phone view's visibility, because recycled holders keep
                // whatever state the previous row left.
                if (item.name.isNullOrBlank()) {
                    nameTextView.text = shownNumber
                    phoneTextView.isVisible = false
                } else {
                    nameTextView.text = item.name
                    phoneTextView.isVisible = true
                    phoneTextView.text = shownNumber
                }
            }
        }
    }
}
