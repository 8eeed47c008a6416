/*
 * Shows a dialog that lists contacts of the kind named by AddItemType and lets the user tap one to
 * add it to the block list. showDialog stores the type in the arguments, and onCreateDialog reads
 * it back, builds the AlertDialog, observes the view model's state and then asks the view model to
 * load items. When the state reaches LIST_LOADED, the contacts and already-blocked numbers are
 * copied into fields and showList builds the adapter that reads them. A row tap either rejects the
 * number with a toast and closes the dialog, or asks the view model to save it; DONE_SAVING then
 * closes the dialog.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.util.isActivityInvalid
import app.contacts.util.PhoneNumbers
import app.display.displayChildByIdAnimated
import app.ui.binding.AddToBlockBlackListDialogBinding
import app.listing.util.setBinding
import com.dormezo.caller_id.db.entities.ContactIdEntity
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmeapp.R
import com.dormezo.ui.CircularContactView
import com.dormezo.utils.date_generator.DateNameGenerator
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.activities.main_activity.fragment_block.BlockFragmentAddToBlockBlackListDialogFragmentViewModel.AddToBlockBlackListState

/**
 * This suppresses the lint check for activity!!, which throws if the fragment is not attached.
 */
@SuppressLint("UseRequireInsteadOfGet")
class BlockFragmentAddToBlockBlackListDialogFragment : DialogFragment() {
    companion object {
        /**
         * This is the fragment manager tag the dialog is shown under.
         */
        val TAG = BlockFragmentAddToBlockBlackListDialogFragment::class.java.canonicalName!!

        fun showDialog(activity: AppCompatActivity, addItemType: AddItemType) {
            val dialog = BlockFragmentAddToBlockBlackListDialogFragment()
            // The item type is kept in the fragment arguments, so a dialog that the system
            // recreates without showDialog still has it.
            dialog.arguments = Bundle().apply { putString("addItemType", addItemType.name) }
            dialog.show(activity.supportFragmentManager, TAG)
        }
    }

    /**
     * Only the constant names are stored in the arguments, so renaming a constant breaks valueOf
     * for dialogs recreated from saved arguments.
     */
    enum class AddItemType {
        SMS_SENDER,
        CALLER,
    }

    private lateinit var viewModel: BlockFragmentAddToBlockBlackListDialogFragmentViewModel
    private var addItemType: AddItemType? = null
    /**
     * Both fields stay null until LIST_LOADED, and showList and the row handlers use them with !!,
     * so none of these may run before that state.
     */
    private var contactsToShow: List<ContactIdEntity>? = null
    private var alreadyBlockedPhoneNumbers: Set<String>? = null

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance is
        // returned while the fragment's store lives.
        viewModel = ViewModelProvider(this).get(BlockFragmentAddToBlockBlackListDialogFragmentViewModel::class.java)
        // Reading binding here inflates it for the first time; the dialog opens on the loader
        // child.
        binding.viewAnimator.displayChildByIdAnimated(R.id.loaderContainer)
        binding.dialogAddToBlockBlackListOkButton.setOnClickListener { dismiss() }

        // valueOf throws IllegalArgumentException for a string that is not a constant name; a
        // missing argument leaves the type null.
        addItemType = arguments?.getString("addItemType")?.let { AddItemType.valueOf(it) }
        // Without an item type no title resource is chosen
        val title = when (addItemType) {
            AddItemType.CALLER -> R.string.fragment_block__dialog_add_from_recent_callers_to_block_black_list__title
            AddItemType.SMS_SENDER -> R.string.fragment_block__dialog_add_from_sms_senders_to_block_black_list__title
            null -> 0
        }

        val dialog = AlertDialog.Builder(activity!!, R.style.MainActivity_SpamDialog)
            .setTitle(title)
            .setBinding(binding)
            .create()

        // The observer is registered before loadItems is called, so every state set after that
        // call reaches this block.
        viewModel.stateLiveData.observe(this) { state ->
            when (state) {
                // A null state is treated like loading and shows the loader with the loading text.
                null,
                AddToBlockBlackListState.UNINITIALIZED,
                AddToBlockBlackListState.LOADING, -> {
                    binding.viewAnimator.displayChildByIdAnimated(R.id.loaderContainer)
                    binding.loadingTextView.setText(R.string.loading)
                }

                AddToBlockBlackListState.LIST_LOADED -> {
                    // These are read before showList, which relies on both being non-null.
                    contactsToShow = viewModel.getContactEntities()
                    alreadyBlockedPhoneNumbers = viewModel.getAlreadyBlockedPhoneNumbers()
                    showList()
                }

                AddToBlockBlackListState.SAVING -> {
                    binding.viewAnimator.displayChildByIdAnimated(R.id.loaderContainer)
                    binding.loadingTextView.setText(R.string.saving_)
                }

                AddToBlockBlackListState.DONE_SAVING -> {
                    dismiss()
                }
            }
        }

        // The type may be null here; it is passed on unchanged.
        viewModel.loadItems(addItemType)

        return dialog
    }

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the binding must only be touched from one
     * thread, which here is the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { AddToBlockBlackListDialogBinding.inflate(layoutInflater) }

    private fun showList() {
        // An empty list shows the empty child instead of building an adapter.
        if (contactsToShow!!.isEmpty()) {
            binding.viewAnimator.displayChildByIdAnimated(R.id.empty)
        } else {
            val activity = activity
            // On an invalid activity this returns, leaving the loader child on screen.
            if (activity.isActivityInvalid) return

            val dateNameGenerator = DateNameGenerator.DateNameGenerator1(activity!!, true, false)

            // One pool is shared by the image loads of every row, so that a single cancelAll can
            // stop them all once a row is chosen.
            val imageLoadingAsyncTaskThreadPool = AsyncTaskManager(
                1,
                3,
                10,
            )
            val circularImageLoader = CircularImageLoader()
            val contactPhotoImageSize = activity.resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

            // The adapter captures the formatter, pool, loader and image size built above, so each
            // is created once for each showList call.
            binding.recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
                val contactImagesManager = ContactImagesManager.INSTANCE

                override fun getItemCount() = contactsToShow!!.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    val view = layoutInflater.inflate(R.layout.fragment_block__dialog_black_list_item, parent, false)
                    val holder = ViewHolder(view)

                    view.setOnClickListener {
                        // bindingAdapterPosition is -1 while a holder is being removed; getOrNull
                        // then returns null, and the tap is ignored.
                        val contactEntity = contactsToShow!!.getOrNull(holder.bindingAdapterPosition) ?: return@setOnClickListener
                        val phoneNumber = contactEntity.phoneNumber
                        // A number counts as valid only if parsing yields a non-null normalized
                        // number.
                        val isValidPhoneNumber = PhoneNumbers.parsePhone(phoneNumber)?.normalizedNumber != null
                        // The already-blocked check runs first, so a blocked number that does not
                        // parse gets the already-blocked toast; both rejection cases close the
                        // dialog.
                        when {
                            alreadyBlockedPhoneNumbers!!.contains(phoneNumber) -> {
                                Toast.makeText(
                                    activity,
                                    R.string.fragment_block__dialog_add_from_rto_block_black_list__item_already_blocked_toast,
                                    Toast.LENGTH_SHORT
                                ).show()
                                dismiss()
                            }

                            !isValidPhoneNumber -> {
                                Toast.makeText(activity, R.string.invalid_phone_number, Toast.LENGTH_SHORT).show()
                                dismiss()
                            }

                            else -> {
                                // The dialog stays open here; it closes when the view model
                                // reports DONE_SAVING.
                                viewModel.addItemToBlockedItems(addItemType, contactEntity)
                                imageLoadingAsyncTaskThreadPool.cancelAll(true)
                            }
                        }
                    }

                    return holder
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val contactEntity = contactsToShow!![position]
                    // Characters up to a space are trimmed only for the test, so a name of "  "
                    // falls back to the formatted number, while a real name is shown untrimmed.
                    val nameOrPhoneNumber: String? = if (contactEntity.name?.trim { it <= ' ' }?.isNotEmpty() == true) {
                        contactEntity.name
                    } else {
                        PhoneNumbers.format(contactEntity.phoneNumber)
                    }

                    // The name view is hidden when neither a name nor a formatted number is
                    // available.
                    holder.nameTextView.visibility = if (nameOrPhoneNumber.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    holder.nameTextView.text = nameOrPhoneNumber
                    holder.timeStampTextView.text = dateNameGenerator.formatDate(contactEntity.timestamp)

                    // A holder may have started an image task for an earlier row, so that task is
                    // cancelled and cleared before the spam avatar is set; the return skips the
                    // image loader.
                    if (contactEntity.isBigSpammer) {
                        if (holder.updateTask != null) {
                            holder.updateTask!!.cancel(true)
                            holder.updateTask = null
                        }
                        holder.circularContactView.setImageDrawableNoOval(AppCompatResources.getDrawable(activity, R.drawable.ic_spammark_white_avatar_small))
                        return
                    }

                    // Other rows get their photo through the shared pool, and the holder is passed
                    // so the loader can update its icon.
                    circularImageLoader.load(
                        contactImagesManager = contactImagesManager,
                        asyncTaskManager = imageLoadingAsyncTaskThreadPool,
                        phoneNumber = contactEntity.phoneNumber,
                        contactKey = contactEntity.contactKey,
                        thumbnailPath = contactEntity.thumbnailPath,
                        contactName = contactEntity.name,
                        size = contactPhotoImageSize,
                        holder = holder,
                    )
                }
            }

            // The list is shown only after the adapter is set.
            binding.viewAnimator.displayChildByIdAnimated(R.id.recyclerView)
        }
    }

    /**
     * The row layout must contain the icon, text1 and text2 ids, because the icon goes to the base
     * holder and text1 and text2 hold the name and timestamp.
     */
    private class ViewHolder(v: View) : CircularImageLoader.CircularViewHolder(
        v,
        v.findViewById<CircularContactView>(android.R.id.icon),
    ) {
        val timeStampTextView: TextView = v.findViewById(android.R.id.text2)
        val nameTextView: TextView = v.findViewById(android.R.id.text1)
    }
}
