package contactsync

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import com.dormezo.sync.sync_engine.SyncWorker

/**
 * Sync adapter of the app's contacts account: a sync the system requests runs the app's contacts
 * sync on the adapter's thread.
 */
class ContactsSyncAdapter(context: Context, autoInitialize: Boolean) : AbstractThreadedSyncAdapter(context, autoInitialize) {
    override fun onPerformSync(
        account: Account?,
        extras: Bundle?,
        authority: String?,
        provider: ContentProviderClient?,
        syncResult: SyncResult?,
    ) {
        SyncWorker.syncNow(true)
    }
}
