/*
 * Answers the account manager's calls for the contacts account type. Only addAccount does work: it
 * returns an intent that starts the add screen and carries the caller's response. Property
 * editing, token, token label and credential update calls throw UnsupportedOperationException,
 * credential confirmation returns null, and feature checks report false for any input.
 */
package contactsync

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dormezo.integration.address_book.AuthenticatorActivity

/**
 * Authenticator of the app's contacts account. The account holds no credentials: adding one opens
 * AuthenticatorActivity, and token or credential requests are not supported.
 */
class ContactsAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    override fun addAccount(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        requiredFeatures: Array<out String>?,
        options: Bundle?,
    ): Bundle {
        // The caller's response object is placed in the intent under the platform's key for it, so
        // the started activity can reach it.
        val intent = Intent(context, AuthenticatorActivity::class.java)
            .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        // A result bundle holding KEY_INTENT tells the account manager to launch that intent
        // rather than treat the account as already added.
        return Bundle().apply { putParcelable(AccountManager.KEY_INTENT, intent) }
    }

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle =
        throw UnsupportedOperationException()

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null

    override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle =
        throw UnsupportedOperationException()

    override fun getAuthTokenLabel(authTokenType: String?): String =
        throw UnsupportedOperationException()

    override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle =
        throw UnsupportedOperationException()

    /**
     * Reports false even for a null or empty feature list, so any account query that filters by
     * features leaves this account out.
     */
    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle =
        Bundle().apply { putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) }
}
