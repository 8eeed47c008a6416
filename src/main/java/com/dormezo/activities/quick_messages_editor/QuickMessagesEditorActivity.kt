/*
 * Edits the quick messages of one MissedCallType taken from the intent, and closes at once when
 * the type is missing. QuickMessageViewModel is given the type, and its liveData refills the list.
 * Dragging reorders a local copy, which is sent back as a whole when the drag ends. Checkboxes
 * collect ids in selectedIds, which drive a toolbar Delete item. Tapping a row or the FAB opens
 * QuickMessageEditDialog, with the existing message or without one.
 */
package com.dormezo.activities.quick_messages_editor

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.QuickMessagesEditorBinding
import app.ui.binding.QuickMessagesEditorListItemBinding
import com.dormezo.db.quick_message_text.QuickMessageTextDTO
import com.dormezo.syncmeapp.R
import cynozo.QuickMessageTextDao.MissedCallType
import quick_message.QuickMessageEditDialog
import quick_message.QuickMessageViewModel
import java.util.Collections

/**
 * Lists the quick messages of one call type (EXTRA_MESSAGE_TYPE): add, edit, delete and reorder.
 */
class QuickMessagesEditorActivity : AppCompatActivity() {

    private lateinit var binding: QuickMessagesEditorBinding
    private lateinit var viewModel: QuickMessageViewModel
    private lateinit var messageType: MissedCallType
    private var items = ArrayList<QuickMessageTextDTO>()
    private val selectedIds = HashSet<Long>()
    private var deleteMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 34 and above use the typed overload. Older versions cast instead, so an extra of
        // another type also gives null.
        val type = if (Build.VERSION.SDK_INT > 33) {
            intent.getSerializableExtra(EXTRA_MESSAGE_TYPE, MissedCallType::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_MESSAGE_TYPE) as? MissedCallType
        }
        // Returns before any view or view model setup, so the lateinit fields stay unset on this
        // path.
        if (type == null) {
            finish()
            return
        }
        messageType = type

        binding = QuickMessagesEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setTitle(R.string.activity_quick_messages_editor__title)
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // The Delete item stays hidden until at least one checkbox is checked.
        deleteMenuItem = binding.toolbar.menu.add(R.string.delete).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            isVisible = false
            setOnMenuItemClickListener {
                // The ids are copied before the set is cleared, so the view model gets its own
                // list.
                viewModel.deleteMessages(ArrayList(selectedIds))
                selectedIds.clear()
                updateMenu()
                true
            }
        }
        binding.emptyView.setText(R.string.activity_quick_messages_editor__empty)
        binding.fab.setOnClickListener { showEditDialog(null) }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // Only vertical drags are enabled. Swipe directions are 0, so onSwiped is never called.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val from = viewHolder.bindingAdapterPosition
                val to = target.bindingAdapterPosition
                if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
                // Called once per step of a drag: dragging from row 0 to row 2 swaps 0↔1, then
                // 1↔2.
                Collections.swap(items, from, to)
                adapter.notifyItemMoved(from, to)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // clearView runs when the drag or touch ends, so the new order is sent once with
                // the full list, not at each swap.
                viewModel.reorderMessages(items)
            }
        }).attachToRecyclerView(binding.recyclerView)

        viewModel = ViewModelProvider(this)[QuickMessageViewModel::class.java]
        viewModel.applyMessageType(messageType)
        viewModel.liveData.observe(this) { list ->
            items = ArrayList(list)
            // Drops the selected ids that are no longer in the list, such as the ones just
            // deleted, so Delete is hidden when nothing selected remains.
            selectedIds.retainAll(items.map { it.id }.toSet())
            binding.emptyView.isVisible = items.isEmpty()
            adapter.notifyDataSetChanged()
            updateMenu()
        }
    }

    private fun updateMenu() {
        deleteMenuItem?.isVisible = selectedIds.isNotEmpty()
    }

    private fun showEditDialog(existing: QuickMessageTextDTO?) {
        QuickMessageEditDialog().apply {
            // A null existing message opens the dialog for a new message of this type.
            arguments = bundleOf(EXTRA_MESSAGE_TYPE to messageType, "EXTRA_EXISTING_MESSAGE" to existing)
        }.show(supportFragmentManager, "QuickMessageEditDialog")
    }

    private class Holder(val itemBinding: QuickMessagesEditorListItemBinding) : RecyclerView.ViewHolder(itemBinding.root)

    private val adapter = object : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val holder = Holder(QuickMessagesEditorListItemBinding.inflate(layoutInflater, parent, false))
            holder.itemView.setOnClickListener {
                // getOrNull ignores clicks that come while the row has no adapter position.
                items.getOrNull(holder.bindingAdapterPosition)?.let { showEditDialog(it) }
            }
            holder.itemBinding.checkbox.setOnClickListener {
                val item = items.getOrNull(holder.bindingAdapterPosition) ?: return@setOnClickListener
                if (holder.itemBinding.checkbox.isChecked) selectedIds.add(item.id) else selectedIds.remove(item.id)
                updateMenu()
            }
            return holder
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.itemBinding.textView.text = item.resolveMessage(this@QuickMessagesEditorActivity)
            // The check state is restored from selectedIds on each bind, because recycled holders
            // keep the previous row's checkbox.
            holder.itemBinding.checkbox.isChecked = selectedIds.contains(item.id)
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {
        private const val EXTRA_MESSAGE_TYPE = "EXTRA_MESSAGE_TYPE"
    }
}
