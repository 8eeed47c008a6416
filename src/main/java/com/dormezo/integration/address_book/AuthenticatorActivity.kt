package com.dormezo.integration.address_book

import android.accounts.Account
import android.accounts.AccountAuthenticatorActivity
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract

/**
 * Authenticator activity, called by the Authenticator service.
 * This activity adds the contacts account right away and returns it as its result.
 */
class AuthenticatorActivity : AccountAuthenticatorActivity() {
    /**
     * See [AccountAuthenticatorActivity.onCreate].
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent()
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, "Sync.ME")
        // Name and type must match the Account created below so the returned result describes that
        // account.
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.dormezo.contacts")
        // Set a fixed token string.
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, "65464096890468hjjkhgjkhgfjh495645")
        // Create a fake account and add it to the account manager.
        val account = Account("Sync.ME", "com.dormezo.contacts")
        val accountManager = AccountManager.get(this)
        // Returns false when the account already exists or cannot be added; the result is ignored
        // and setup continues.
        accountManager.addAccountExplicitly(account, null, null)
        // The sync is set as automatic on the account like that.
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true)
        // We set the result of the activity with the created intent.
        setAccountAuthenticatorResult(intent.extras)
        setResult(RESULT_OK, intent)
        // Finishing at once hands the result back without showing any screen to the user.
        finish()
    }
}
