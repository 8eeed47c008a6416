/*
 * Shows a list dialog of follow-up actions for a contact after a call. prepareFragment serializes
 * the contact into the fragment arguments, and onCreateDialog decodes it, builds the visible items
 * and dispatches the tapped one to an activity or screen. prepareFragment must run before the
 * dialog is shown. The list is built per contact, so a tapped position is resolved through the
 * built list rather than the enum order.
 */
package com.dormezo.activities.after_call.fragments.horizontal

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormezo.activities.contact_full_report.ContactFullReportActivity
import com.dormezo.activities.invite_friends.InviteFriendsActivity
import com.dormezo.activities.settings.SettingsActivity
import com.dormezo.caller_id.ICEContact
import com.dormezo.general.enums.PreInviteFriendsScreen
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PendingIntentUtil
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.tryStartActivity
import app.util.getOrCreateArguments

class MoreDialogFragment : DialogFragment() {
    companion object {
        val TAG = MoreDialogFragment::class.java.canonicalName!!
        private const val EXTRA_CONTACT = "EXTRA_CONTACT"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The contact comes back from the bytes stored by prepareFragment. Both the arguments and
        // the decoded contact are asserted non-null, so showing the fragment without calling
        // prepareFragment crashes here.
        val iceContact = PendingIntentUtil.unmarshallSerializable<ICEContact>(arguments!!.getByteArray(EXTRA_CONTACT))!!

        // The phone number is required by the full report and search actions. A contact without
        // one throws here, before any dialog is built.
        val contactPhoneNumber = iceContact.contactPhoneNumber!!

        // The capacity is the enum size, which is the most rows the list can hold.
        val listItems = ArrayList<ListItem>(ListItem.values().size)
            .apply {
                // the full report is only offered when premium data is available
                if (iceContact.premiumMetadata != null) {
                    add(ListItem.FullReport)
                }
                add(ListItem.SearchOnGoogle)
                add(ListItem.InviteFriends)
                add(ListItem.Settings)
            }

        // Titles are mapped in the same order as listItems, so the tapped position indexes the
        // matching entry. For example, without premium data, position 0 is SearchOnGoogle rather
        // than FullReport.
        return MaterialAlertDialogBuilder(activity!!)
            .setItems(listItems
                .map { getString(it.titleTextResId) }
                .toTypedArray()) { _, which: Int ->

                when (listItems[which]) {
                    ListItem.FullReport -> {
                        tryStartActivity(ContactFullReportActivity.prepareIntent(
                            activity!!,
                            contactPhoneNumber,
                            iceContact.contactName,
                            ContactFullReportActivity.Source.AFTER_CALL_ACTIVITY
                        ))
                        // This event is tracked after the start attempt, whether or not that
                        // attempt succeeded.
                        AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.AFTER_CALL_ACTIVITY__CONTACT_CLICK_FULL_REPORT)
                    }

                    ListItem.SearchOnGoogle -> {
                        AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.AFTER_CALL_ACTIVITY__SEARCH_THE_WEB_PRESSED)

                        // A false result from tryStartActivity is treated as a failure and
                        // replaced by a long toast.
                        if (!tryStartActivity(ThirdPartyIntentsUtil.prepareSearchIntent(activity!!, contactPhoneNumber))) {
                            //show error
                            Toast.makeText(activity!!, R.string.com_dormezo_activity_search_contact_details_or_after_call_cant_open_search_on_web, Toast.LENGTH_LONG).show()
                        }
                    }

                    ListItem.InviteFriends -> {
                        AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.AFTER_CALL_ACTIVITY__INVITE_FRIENDS_PRESSED)

                        //invite friends
                        startActivity(InviteFriendsActivity.createIntent(Intent(activity!!, InviteFriendsActivity::class.java), PreInviteFriendsScreen.AFTER_CALL_ACTIVITY))
                    }

                    ListItem.Settings -> {
                        AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.AFTER_CALL_ACTIVITY__GO_TO_SETTINGS)

                        // This opens settings directly at the caller ID category rather than at
                        // the main settings screen.
                        SettingsActivity.openCategory(activity!!, SettingsActivity.MainCategory.CallerId)
                    }
                }
            }
            .create()
    }

    /**
     * Returns the same instance so the call can be chained. The contact is stored as bytes under
     * EXTRA_CONTACT, which onCreateDialog reads back.
     */
    fun prepareFragment(contact: ICEContact): MoreDialogFragment {
        getOrCreateArguments().putByteArray(EXTRA_CONTACT, PendingIntentUtil.marshallSerializable(contact))

        return this
    }

    /**
     * Each entry carries the string resource used as its row title. Declaration order is also
     * display order.
     */
    private enum class ListItem(@StringRes val titleTextResId: Int) {
        FullReport(R.string.com_dormezo_fragment_server_contact_details__content__locked__title),
        SearchOnGoogle(R.string.com_dormezo_after_call_activity_search_the_web_action),
        InviteFriends(R.string.com_dormezo_after_call_activity_invite_friends_action),
        Settings(R.string.com_dormezo_activity_main__action_bar_item__settings)
    }
}
