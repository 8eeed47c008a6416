package contactsync

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import com.dormezo.sync.sync_engine.SyncWorker

/**
 * Sync adapter of the app's contacts account. The app writes its contacts itself, so a sync the
 * system requests is handed to the app's sync scheduler.
 */
class ContactsSyncAdapter(context: Context, autoInitialize: Boolean) : AbstractThreadedSyncAdapter(context, autoInitialize) {
    override fun onPerformSync(
        account: Account?,
        extras: Bundle?,
        authority: String?,
        provider: ContentProviderClient?,
        syncResult: SyncResult?,
    ) {
        SyncWorker.scheduleSync(context, true)
    }
}
