/*
 * Shows a dialog for a phone number where the user picks a quick message, opens the messaging app,
 * or edits the quick messages. show packs the number, message type and messaging app into the
 * arguments. onCreateDialog reads them, asks the activity-scoped QuickMessagesViewModel to load
 * messages, and binds a RecyclerView to the shared items list. Each liveData emission rebuilds
 * items as the stored messages followed by the two fixed rows. A picked row goes through
 * dispatchSend, which either hands the text to the host activity or opens an SMS app.
 */
package com.dormezo.sms

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.listing.util.BindingViewHolder
import app.ui.binding.AfterCallSmsChooserBinding
import app.ui.binding.SmsChooserListItemBinding
import app.util.getOrCreateArguments
import com.dormezo.activities.quick_messages_editor.QuickMessagesEditorActivity
import com.dormezo.sms.QuickMessagesViewModel.QuickMessageItem
import com.dormezo.sms.QuickMessagesViewModel.QuickMessageItem.QuickMessageEntry
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.syncmeapp.R
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.tryStartActivity
import cynozo.QuickMessageTextDao
import cynozo.QuickMessageTextDao.MissedCallType

@SuppressLint("UseRequireInsteadOfGet")
class SendMessageDialogFragment : BaseDialogFragment() {

    enum class MessagingApp {
        SMS
    }

    /**
     * Host activities must implement this, because dispatchSend casts the activity to it when
     * sending a non-blank SMS text directly.
     */
    interface SmsSenderHost {
        fun sendSmsMessageIfPossible(message: String)
    }

    companion object {
        private const val EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER"

        private const val EXTRA_MESSAGING_APP_TO_USE = "EXTRA_MESSAGING_APP_TO_USE"

        private const val EXTRA_MESSAGE_TYPE = "EXTRA_MESSAGE_TYPE"

        private val CANONICAL_CLASS_NAME = SendMessageDialogFragment::class.java.canonicalName!!

        fun getTag() = CANONICAL_CLASS_NAME


        fun show(
            activity: AppCompatActivity,
            phoneNumber: String?,
            messagingAppToUse: MessagingApp,
            messageType: QuickMessageTextDao.MissedCallType
        ) {
            val fragment = SendMessageDialogFragment()

            fragment.getOrCreateArguments().apply {
                putString(EXTRA_PHONE_NUMBER, phoneNumber)
                putSerializable(EXTRA_MESSAGE_TYPE, messageType)
                putSerializable(EXTRA_MESSAGING_APP_TO_USE, messagingAppToUse)
            }

            fragment.show(activity, getTag())
        }
    }

    /**
     * Backing list of the adapter, filled only by populateOptions and the liveData observer below.
     */
    val items = ArrayList<QuickMessageItem>()

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A phone number must be supplied: show accepts null, but a missing value throws here.
        val phoneNumber = arguments!!.getString(EXTRA_PHONE_NUMBER)!!

        val binding = AfterCallSmsChooserBinding.inflate(layoutInflater)
        val root = binding.root
        val recyclerView = binding.recyclerView

        // Scoped to the activity, so a reopened dialog reuses an already loaded list instead of
        // querying again.
        val viewModel = ViewModelProvider(activity!!)[QuickMessagesViewModel::class.java]

        // Newer SDKs use the typed getSerializable overload, and older ones cast the value. The
        // message type is required, but the messaging app below may be null.
        val messageType =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) arguments!!.getSerializable(
                EXTRA_MESSAGE_TYPE,
                MissedCallType::class.java
            )!!
            else (arguments!!.getSerializable(EXTRA_MESSAGE_TYPE) as? MissedCallType)!!

        val messagingApp =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) arguments!!.getSerializable(
                EXTRA_MESSAGING_APP_TO_USE,
                MessagingApp::class.java
            )
            else arguments!!.getSerializable(EXTRA_MESSAGING_APP_TO_USE) as? MessagingApp

        viewModel.loadMessages(messageType)

        recyclerView.adapter = object : RecyclerView.Adapter<BindingViewHolder<SmsChooserListItemBinding>>() {
            init {
                setHasStableIds(true)
            }

            // Stable ids: the two fixed rows take 0 and 1, and stored messages are shifted by 2 to
            // stay clear of them, so a message with id 5 gets item id 7.
            override fun getItemId(position: Int): Long {
                val item = items[position]

                return when (item) {
                    is QuickMessageEntry -> item.quickMessage.id + 2
                    QuickMessageItem.EditQuickMessagesItem -> 1
                    QuickMessageItem.OpenAppItem -> 0
                }
            }

            override fun getItemCount(): Int = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<SmsChooserListItemBinding> {
                val itemBinding = SmsChooserListItemBinding.inflate(layoutInflater, parent, false)

                val holder = QuickMessageViewHolder(itemBinding).apply {
                    itemBinding.root.setOnClickListener {
                        // bindingAdapterPosition is -1 while a row is being removed, so a click in
                        // that window is ignored.
                        val item = items.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener

                        // Messages and the open-app row dismiss the dialog after sending, while
                        // the edit row opens the editor for the same message type and leaves the
                        // dialog open.
                        when (item) {
                            is QuickMessageEntry -> {
                                dispatchSend(item.getText(activity!!), phoneNumber, messagingApp)
                                dismiss()
                            }
                            is QuickMessageItem.OpenAppItem -> {
                                dispatchSend(null, phoneNumber, messagingApp)
                                dismiss()
                            }
                            is QuickMessageItem.EditQuickMessagesItem -> {
                                startActivity(
                                    Intent(context!!, QuickMessagesEditorActivity::class.java).apply {
                                        putExtra(EXTRA_MESSAGE_TYPE, messageType)
                                    }
                                )
                            }
                        }
                    }
                }

                return holder
            }

            override fun onBindViewHolder(holder: BindingViewHolder<SmsChooserListItemBinding>, position: Int) {
                // Each row type gets its label from getText and its own icon.
                val textView: TextView = holder.binding.textView
                val imageView: AppCompatImageView = holder.binding.imageView

                val item = items[position]

                when (item) {
                    is QuickMessageEntry -> {
                        textView.text = item.getText(activity!!)
                        imageView.setImageResource(R.drawable.ic_textsms_24_px)
                    }
                    QuickMessageItem.EditQuickMessagesItem -> {
                        textView.text = item.getText(activity!!)
                        imageView.setImageResource(R.drawable.ic_settings_white)
                    }
                    is QuickMessageItem.OpenAppItem -> {
                        textView.text = item.getText(activity!!)
                        imageView.setImageResource(R.drawable.pencil)
                    }
                }
            }
        }

        // Runs populateOptions once so the fixed rows show before any data arrives. It runs again
        // after each emission has replaced items with the stored messages, so the fixed rows
        // always end the list. An emission of messages [A, B] yields A, B, open app, edit.
        Runnable {
            populateOptions(recyclerView)
        }.apply {
            run()
            // Observed with the fragment as owner, so updates stop when it is destroyed, and a
            // value loaded earlier is delivered when observing starts.
            viewModel.liveData.observe(this@SendMessageDialogFragment) {
                items.clear()
                items.addAll(it)
                this.run()
            }
        }


        return AlertDialog.Builder(context!!)
            .setView(root)
            .create()
    }

    private fun populateOptions(recyclerView: RecyclerView) {
        items.add(QuickMessageItem.OpenAppItem)
        items.add(QuickMessageItem.EditQuickMessagesItem)
        recyclerView.adapter!!.notifyDataSetChanged()
    }

    private fun dispatchSend(message: String?, phoneNumber: String?, messagingAppToUse: MessagingApp?) {
        // A non-blank text with SMS selected is sent through the host activity. A null or blank
        // text, or a null app, falls through to opening an SMS app instead.
        if (!message.isNullOrBlank() && messagingAppToUse == MessagingApp.SMS) {
            (activity as SmsSenderHost).sendSmsMessageIfPossible(message)
            return
        }

        when (messagingAppToUse) {
            MessagingApp.SMS, null -> {
                val intent = ThirdPartyIntentsUtil.prepareSendingSmsIntent(message, phoneNumber)
                // These flags launch the SMS app in a new, cleared task separate from this app's.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                // If no activity can be started, the user sees a toast instead.
                if (!tryStartActivity(intent)) {
                    Toast.makeText(
                        activity!!,
                        R.string.failed_to_open_sms_messaging_app,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

}
