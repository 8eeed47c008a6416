/*
 * The post-call screen for one caller. onCreate unmarshals the ICEContact from the intent and
 * finishes if there is no number. Otherwise it fills in the header, wires up the actions and asks
 * BaseAfterCallFragmentViewModel for call info, whose block state sets the Block/Unblock label.
 * isBlocked is shared by that observer, the block button and setBlocked, so the label and the
 * direction of the next dialog follow whichever of them wrote last. Intents come from
 * prepareIntent, and an ExternalOperation extra runs save or block at once, but only on a fresh
 * start.
 */
package com.dormezo.activities.after_call

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.callerid.convert.ContactEntityConverter
import app.contacts.util.PhoneNumbers
import app.contacts.util.SocialProfileOpener
import app.dialogs.AfterCallBlockDialog
import app.ui.binding.AfterCallBinding
import com.dormezo.activities.after_call.fragments.BaseAfterCallFragmentViewModel
import com.dormezo.activities.after_call.fragments.horizontal.MoreDialogFragment
import com.dormezo.activities.after_call.fragments.horizontal.SocialNetworksViewerDialogFragment
import com.dormezo.activities.show_dialog.ShowDialogActivity
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.ICEContactStateHandler
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SpamCallEntity
import com.dormezo.job_task.ReportSpamJobTask
import com.dormezo.remind_me_later.model.RemindMeEntity
import com.dormezo.sms.SendMessageDialogFragment
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.DialogListener
import com.dormezo.utils.PendingIntentUtil
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.tryStartActivity
import cynozo.QuickMessageTextDao
import socialprofile.SocialNetworkTypeBase
import socialprofile.SocialNetworkWebpageDetails
import kotlin.concurrent.thread

/**
 * Shown when a call ends: who called, with Save, Block, Call, SMS, remind-me and More actions.
 */
class AfterCallActivity : TrackableBaseActionBarActivity(), SendMessageDialogFragment.SmsSenderHost,
    SocialNetworksViewerDialogFragment.OnSocialNetworkSelectedListener {

    /** An action to run at once, as asked by the after-call notification's buttons. */
    enum class ExternalOperation {
        /**
         * ADD_TO_AB leads to saveContact, and BLOCK opens the dialog that asks to block.
         */
        ADD_TO_AB, BLOCK
    }

    private lateinit var binding: AfterCallBinding
    private lateinit var contact: ICEContact
    private lateinit var phoneNumber: String
    /**
     * Null when the extra is missing or of another type; messageType then treats the call as
     * incoming.
     */
    private var callType: ICEContactStateHandler.CallType? = null
    private lateinit var viewModel: BaseAfterCallFragmentViewModel
    /**
     * Starts false until the view model reports the real state, and is flipped by setBlocked after
     * a confirmed dialog.
     */
    private var isBlocked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The contact arrives as marshalled bytes written by marshallSerializable in
        // prepareIntent, so it is read back with the matching unmarshall call.
        val iceContact = intent.getByteArrayExtra(EXTRA_CONTACT)
            ?.let { PendingIntentUtil.unmarshallSerializable<ICEContact>(it) }
        // Uses contactPhoneNumber first and falls back to calledNumber. When both are null or
        // empty the screen finishes before any lateinit field is set, so nothing below runs.
        val number = iceContact?.contactPhoneNumber ?: iceContact?.calledNumber
        if (iceContact == null || number.isNullOrEmpty()) {
            finish()
            return
        }
        contact = iceContact
        phoneNumber = number
        @Suppress("DEPRECATION")
        callType = intent.getSerializableExtra(EXTRA_CALL_TYPE) as? ICEContactStateHandler.CallType

        binding = AfterCallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // onDestroy sets the flag back to false. An instance that finished early never set it
        // true, but its onDestroy still writes false.
        isCreated.value = true

        bindContact()
        bindActions()

        viewModel = ViewModelProvider(this)[BaseAfterCallFragmentViewModel::class.java]
        // Only a Success result changes isBlocked and the label; other CallInfo states leave both
        // as they are.
        viewModel.callInfoLiveData.observe(this) { info ->
            if (info is BaseAfterCallFragmentViewModel.CallInfo.Success) {
                isBlocked = info.isContactBlocked
                binding.blockOrUnblockContactButton.setText(if (isBlocked) R.string.unblock else R.string.com_dormezo_block)
            }
        }
        @Suppress("MissingPermission")
        viewModel.reloadData(phoneNumber)

        AdsDelegate(binding).loadAd(binding.adViewParent, lifecycle, onAdViewPressed = {})

        // Runs the requested operation only when savedInstanceState is null, so a recreated screen
        // does not save or block a second time.
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            when (intent.getSerializableExtra(EXTRA_EXTERNAL_OPERATION) as? ExternalOperation) {
                ExternalOperation.ADD_TO_AB -> saveContact()
                ExternalOperation.BLOCK -> showBlockDialog(true)
                null -> Unit
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isCreated.value = false
    }

    private fun bindContact() {
        val name = contact.contactName
        // formatNumber can return null, and the raw number is shown then.
        val formattedNumber = PhoneNumbers.formatNumber(phoneNumber) ?: phoneNumber
        // With no name, the number becomes the title and the geo location the subtitle; otherwise
        // the name is the title and the number moves to the subtitle.
        if (name.isNullOrEmpty()) {
            binding.titleTextView.text = formattedNumber
            binding.subtitleTextView.text = contact.formattedGeoLocation
        } else {
            binding.titleTextView.text = name
            binding.subtitleTextView.text = formattedNumber
        }
        // Shows the time this screen was built, in the device's time format, and not a time taken
        // from the call.
        binding.callTimeTextView.text = android.text.format.DateFormat.getTimeFormat(this).format(java.util.Date())
        val spamReports = contact.reportedAsSpam
        // The spam line is hidden when there are zero reports, though its text is still filled in.
        binding.spamReportsTextView.visibility = if (spamReports > 0) View.VISIBLE else View.GONE
        binding.spamReportsTextView.text = getString(R.string.com_dormezo_reported_as_spam, spamReports.toString())
        // Save is hidden for numbers already in the device contacts and for big spammers.
        binding.saveOrViewContactButton.visibility = if (contact.isDeviceContact || contact.isBigSpammer) View.GONE else View.VISIBLE
        binding.socialNetworksGroup.visibility = if (contact.socialNetworks.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun bindActions() {
        binding.closeButton.setOnClickListener { finish() }
        binding.saveOrViewContactButton.setOnClickListener { saveContact() }
        // The dialog offers to unblock when isBlocked is true and to block otherwise.
        binding.blockOrUnblockContactButton.setOnClickListener { showBlockDialog(!isBlocked) }
        binding.quickRepliesButton.setOnClickListener {
            SendMessageDialogFragment.show(this, phoneNumber, SendMessageDialogFragment.MessagingApp.SMS, messageType())
        }
        binding.typeMessageButton.setOnClickListener {
            tryStartActivity(ThirdPartyIntentsUtil.prepareSendingSmsIntent(null, phoneNumber))
        }
        binding.sendEditableSmsMessageButton.setOnClickListener {
            val text = binding.messageEditText.text?.toString()
            // Blank text is ignored. The field is cleared only after the text has been handed to
            // the view model for sending.
            if (!text.isNullOrBlank()) {
                sendSmsMessageIfPossible(text)
                binding.messageEditText.text = null
            }
        }
        binding.socialNetworksTitle.setOnClickListener {
            SocialNetworksViewerDialogFragment().prepareFragment(contact).show(supportFragmentManager, SocialNetworksViewerDialogFragment.TAG)
        }
        binding.actionsView.setItems(listOf(
            ActionsView.Item(ActionsView.ItemType.Call, Runnable { ThirdPartyIntentsUtil.dialPhone(this, phoneNumber) }),
            ActionsView.Item(ActionsView.ItemType.Reminder, Runnable { openRemindMe() })
        ))
        binding.afterCallToolbar.menu.add(R.string.fragment_contact_matcher__list_title_more)
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            .setOnMenuItemClickListener {
                MoreDialogFragment().prepareFragment(contact).show(supportFragmentManager, MoreDialogFragment.TAG)
                true
            }
    }

    /**
     * Any value other than OUTGOING, null included, picks the missed-incoming message set.
     */
    private fun messageType() = if (callType == ICEContactStateHandler.CallType.OUTGOING)
        QuickMessageTextDao.MissedCallType.MissedOutgoingCall else QuickMessageTextDao.MissedCallType.MissedIncomingCall

    private fun saveContact() {
        // When tryStartActivity reports false, a toast with the save action's text is shown
        // instead.
        if (!tryStartActivity(ThirdPartyIntentsUtil.prepareCreateContactIntent(this, contact.contactName, phoneNumber))) {
            Toast.makeText(this, R.string.com_dormezo_after_call_action_save, Toast.LENGTH_SHORT).show()
        }
    }

    private fun openRemindMe() {
        // The reminder entity is marshalled into the ShowDialogActivity intent, which opens the
        // remind-me-later chooser for this contact and number.
        val entity = RemindMeEntity().setContactKey(contact.contactKey).setContactName(contact.contactName)
            .setContactPhoneNumber(phoneNumber)
        startActivity(Intent(this, ShowDialogActivity::class.java)
            .putExtra(ShowDialogActivity.EXTRA_DIALOG_TYPE, ShowDialogActivity.DialogType.REMIND_ME_LATER_CHOOSER.id)
            .putExtra("EXTRA_REMIND_ME_ENTITY", PendingIntentUtil.marshall(entity)))
    }

    private fun showBlockDialog(block: Boolean) {
        // block true sets up the block dialog and false the unblock one. The listener captures
        // only block, so the typed name is read back from the dialog found by its tag.
        val dialog = AfterCallBlockDialog().configure(block, contact.contactName)
        dialog.setDialogListener(object : DialogListener() {
            override fun onPositivePressed(dialog: DialogInterface?) {
                // If no dialog is found under the tag, the name is null and setBlocked falls back
                // to the contact's name.
                setBlocked(block, (supportFragmentManager.findFragmentByTag(AfterCallBlockDialog.TAG) as? AfterCallBlockDialog)?.enteredName)
            }
        })
        dialog.show(this, AfterCallBlockDialog.TAG)
    }

    /** Adds the number to (or removes it from) the block list and reports it to the backend. */
    private fun setBlocked(block: Boolean, enteredName: String?) {
        // Copies the fields into locals so the background thread works on fixed values.
        val iceContact = contact
        val number = phoneNumber
        // A name typed in the dialog wins unless it is blank; then the contact's own name is used.
        val name = if (enteredName.isNullOrBlank()) iceContact.contactName else enteredName
        // The database write and the report are done on a new thread. The label below updates at
        // once without waiting for them.
        thread {
            if (block) {
                // Blocking stores the contact as a SpamCallEntity that is not marked as a device
                // contact, and uses the chosen name whenever one is known.
                CallerIdDBManager.addSpamPhone(ContactEntityConverter().toEntity(iceContact, SpamCallEntity::class.java)
                    .apply {
                        isDeviceContact = false
                        if (!name.isNullOrBlank()) this.name = name
                    })
            } else {
                // Unblocking deletes by the normalized number, or by the raw number when normalize
                // returns null.
                CallerIdDBManager.removeSpamPhoneByPhoneNumber(PhoneNumbers.normalize(number) ?: number)
            }
            // A report is scheduled for both block and unblock; the name is sent only when
            // blocking.
            ReportSpamJobTask(number, block, if (block) name else null).schedule(applicationContext)
        }
        isBlocked = block
        binding.blockOrUnblockContactButton.setText(if (block) R.string.unblock else R.string.com_dormezo_block)
        // Only unblocking shows a confirmation toast.
        if (!block) Toast.makeText(this, R.string.com_dormezo_activity_after_call_unblock, Toast.LENGTH_SHORT).show()
    }

    override fun sendSmsMessageIfPossible(message: String) {
        viewModel.sendSmsMessage(message, phoneNumber)
    }

    override fun onSocialNetworkSelected(socialNetworkWebPageDetails: SocialNetworkWebpageDetails, itemsCount: Int) {
        // An unknown network type string opens nothing.
        val type = SocialNetworkTypeBase.fromNetworkTypeStr(socialNetworkWebPageDetails.socialNetworkTypeStr) ?: return
        SocialProfileOpener.open(this, type, socialNetworkWebPageDetails)
    }

    companion object {
        private const val EXTRA_CONTACT = "EXTRA_CONTACT"
        private const val EXTRA_CALL_TYPE = "EXTRA_CALL_TYPE"
        private const val EXTRA_EXTERNAL_OPERATION = "EXTRA_EXTERNAL_OPERATION"

        /**
         * One flag for the whole process, set in onCreate and cleared in onDestroy.
         */
        private val isCreated = MutableLiveData(false)

        /** True while an after-call screen exists. */
        @JvmStatic
        fun isCreatedLiveData(): LiveData<Boolean> = isCreated

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
         * Activity.
         */
        @JvmStatic
        fun prepareIntent(
            context: Context,
            contact: ICEContact,
            callType: ICEContactStateHandler.CallType?,
            externalOperation: ExternalOperation?
        ): Intent = Intent(context, AfterCallActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(EXTRA_CONTACT, PendingIntentUtil.marshallSerializable(contact))
            .putExtra(EXTRA_CALL_TYPE, callType)
            .putExtra(EXTRA_EXTERNAL_OPERATION, externalOperation)
    }
}
