/*
 * Connects the app to the Zendesk SDK. init sets up the core SDK, Support and Chat, then tries to
 * set an anonymous identity from the stored email. The identitySet flag is shared by every entry
 * point. It gates push-token registration, and it decides whether showHelpDesk opens a help-desk
 * screen or sends the user to an email-registration dialog first. Ticket screens receive one
 * custom field built from device, app, sync and purchase details. Push registration also requires
 * the SDK to be initialized, so init has to run before tokens take effect.
 */
package app.helpdesk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.UiThread
import androidx.core.content.pm.PackageInfoCompat
import app.collections.toDebugString
import app.prefs.AppPreferences
import app.sync.manager.SocialNetworkManagers
import app.config.constants.ConfigKeys
import com.dormezo.activities.helpdesk.HelpDeskActivity
import com.dormezo.activities.show_dialog.ShowDialogActivity
import com.dormezo.in_app_billing.InAppBillingManager
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import zendesk.chat.Chat
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.CustomField
import zendesk.support.Support
import zendesk.support.guide.HelpCenterConfiguration
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity

object HelpDeskManager {

    /**
     * Each screen carries an integer id for use in intent extras. findById maps an id back to its
     * screen and returns null for an unknown id: 2 gives TICKETS_LIST, and 5 gives null.
     */
    enum class HelpDeskScreen(@JvmField val id: Int) {
        MAIN_KNOWLEDGE_BASE(0), NEW_CONVERSATION_TICKET(1), TICKETS_LIST(2);

        companion object {
            fun findById(id: Int): HelpDeskScreen? {
                for (helpDeskScreen in values()) {
                    if (id == helpDeskScreen.id) {
                        return helpDeskScreen
                    }
                }
                return null
            }
        }
    }

    private val zendesk = Zendesk.INSTANCE

    /**
     * registerPushToken and showHelpDesk both read this flag. Nothing in this object resets it to
     * false.
     */
    private var identitySet = false

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd, HH:mm:ss zzz").apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Both the result and the error of push registration are ignored, so a failed registration is
     * not retried here.
     */
    private class RegistrationCallback : ZendeskCallback<String>() {

        override fun onSuccess(result: String) {
        }

        override fun onError(errorResponse: ErrorResponse?) {
        }
    }

    // Device, app and user details, sorted by key, joined into a single ticket field
    private fun buildCustomFields(activity: Activity): List<CustomField> {

        // The sorted map keeps keys in alphabetical order, so appVersionCode is written before
        // deviceBrand whatever order they are added in.
        val fieldsMap = sortedMapOf<String, String?>()

        val packageInfo = AppPreferences.packageInfo

        fieldsMap["isCallerIdApp"] = "true"
        fieldsMap["androidOsVersion"] = "${Build.VERSION.SDK_INT} (${Build.VERSION.RELEASE})"
        fieldsMap["deviceBrand"] = Build.BRAND
        fieldsMap["deviceManufacturer"] = Build.MANUFACTURER
        fieldsMap["deviceName"] = Build.DEVICE
        fieldsMap["deviceProductName"] = Build.PRODUCT
        fieldsMap["deviceModel"] = Build.MODEL
        fieldsMap["loggedInSocialNetworks"] = SocialNetworkManagers.getSocialNetworksByType().keys.toDebugString()
        fieldsMap["appVersionCode"] = PackageInfoCompat.getLongVersionCode(packageInfo).toString()
        fieldsMap["appVersionName"] = packageInfo.versionName
        fieldsMap["dateOfLastAppUpdate"] = dateFormat.format(Date(packageInfo.lastUpdateTime))
        fieldsMap["dateOfFirstInstallation"] = dateFormat.format(Date(packageInfo.firstInstallTime))
        fieldsMap["numberOfCompletedManualSyncs"] = AppPreferences.numberOfSyncs.toString()
        fieldsMap["numberOfMatchedContactsOnLastSync"] = AppPreferences.matchedContactsAmount.toString()

        // Optional entries are added only when present, so they are left out of the text instead
        // of appearing as null.
        val lastSyncDate = AppPreferences.lastSyncDate
        if (lastSyncDate != null) {
            fieldsMap["dateOfLastCompletedSync"] = dateFormat.format(lastSyncDate)
        }

        fieldsMap["userPhoneNumber"] = AppPreferences.phoneNumber
        fieldsMap["userCountryCode"] = AppPreferences.countryCodeOrNull
        fieldsMap["userCountryName"] = AppPreferences.countryName

        val validPurchasesProductIds = InAppBillingManager.getAllNonExpiredPurchasesProductIds(activity)
        if (validPurchasesProductIds != null) {
            fieldsMap["userValidPurchases"] = validPurchasesProductIds.toDebugString()
        }

        val sb = StringBuilder()
        // Builds lines of the form "key : value" with no trailing newline. The isNotEmpty check
        // puts a newline before every entry except the first. A null value, such as an absent
        // country code, is appended by StringBuilder as the text null.
        fieldsMap.forEach { (key, value) ->
            if (sb.isNotEmpty()) {
                sb.append('\n')
            }

            sb.append(key)
            sb.append(" : ")
            sb.append(value)
        }

        // All the details travel as a single CustomField under a fixed field id.
        return listOf(CustomField(114101051334L, sb.toString()))
    }

    /**
     * A token passed before both conditions hold is dropped and not kept here. setUserIdentity
     * later retries only with the saved gcmRegId.
     */
    private fun registerPushToken(regId: String) {
        if (identitySet && zendesk.isInitialized) {
            val registrationProvider = zendesk.provider()!!.pushRegistrationProvider()
            registrationProvider.registerWithDeviceIdentifier(regId, RegistrationCallback())
        }
    }

    fun setUserIdentity(context: Context, identifier: String?) {
        // This saved token is registered right after the identity is set, because
        // registerPushToken refuses tokens while identitySet is false.
        val savedRegId: String? = AppPreferences.gcmRegId
        // Acts only once, and only with a non-empty identifier. Later
        // calls do nothing after success.
        if (!identitySet && !identifier.isNullOrEmpty()) {
            val userName: String? = AppPreferences.userName
            // The identifier becomes the email identifier. A name is attached only when userName
            // is non-empty; otherwise the identity carries the email alone.
            val identity = AnonymousIdentity.Builder()
                .withEmailIdentifier(identifier)
                .apply { if (!userName.isNullOrEmpty()) withNameIdentifier(userName) }
                .build()
            zendesk.setIdentity(identity)
            identitySet = true
            if (savedRegId != null) registerPushToken(savedRegId)
        }
    }

    /**
     * Support.init takes the initialized Zendesk instance, so the core init must come first. The
     * closing setUserIdentity call does nothing when the stored email is null or empty.
     */
    fun init(application: Application) {
        Zendesk.INSTANCE.apply {
            init(application, net.ixtemex.UrlResolver.resolve("https://helpdesk.example"), ConfigKeys.android_help_desk_application_Id, ConfigKeys.android_help_desk_oauth_client_id)
            Support.INSTANCE.init(this)
            Chat.INSTANCE.init(application, ConfigKeys.android_help_desk_application_Id)
        }
        setUserIdentity(application, AppPreferences.userEmail)
    }

    fun registerDevice(context: Context, registrationId: String) {
        registerPushToken(registrationId)
    }

    @UiThread
    fun showHelpDesk(activity: Activity, helpDeskScreen: HelpDeskScreen) {
        // With no identity set, the user is routed to the email-registration dialog, and the
        // requested screen id is passed along as an extra. The dialog activity is kept out of the
        // recents list.
        if (!identitySet) {
            activity.startActivity(Intent(activity, ShowDialogActivity::class.java)
                .putExtra("EXTRA_DIALOG_TYPE", ShowDialogActivity.DialogType.HelpDeskEmailRegistration.id)
                .putExtra("EXTRA_HELP_DESK_TARGET", helpDeskScreen.id)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))
        } else {

            when {
                // The knowledge base opens HelpDeskActivity directly and skips building custom
                // fields.
                helpDeskScreen == HelpDeskScreen.MAIN_KNOWLEDGE_BASE -> {
                    activity.startActivity(Intent(activity, HelpDeskActivity::class.java))
                }

                else -> {

                    // Fields are rebuilt on every call, so each ticket carries the current sync
                    // and purchase state.
                    val customFields = buildCustomFields(activity)

                    val requestActivityBuilder =
                        RequestActivity.builder().withTicketForm(114093999353L, customFields)

                    when (helpDeskScreen) {
                        HelpDeskScreen.MAIN_KNOWLEDGE_BASE -> HelpCenterConfiguration.Builder()
                            .withArticlesForCategoryIds(115000311693L)
                            .show(activity, requestActivityBuilder.config())

                        // The list receives the request config, so requests started from it use
                        // the same ticket form and fields.
                        HelpDeskScreen.TICKETS_LIST -> RequestListActivity.builder().show(activity, requestActivityBuilder.config())

                        // A new ticket builds its own request screen with the same form id and
                        // fields.
                        HelpDeskScreen.NEW_CONVERSATION_TICKET -> RequestActivity.builder()
                            .withTicketForm(114093999353L, customFields)
                            .show(activity)
                    }
                }
            }
        }
    }

}
