package loaders

import android.content.Context
import androidx.annotation.WorkerThread
import com.dormezo.entities.MeCardEntity
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import mecard.sync.MeCardManager

/**
 * Loads the user's MeCard: the cached one, else from the server or the logged-in networks.
 */
class MeCardLoader(context: Context) : BaseAsyncLoader<MeCardEntity?>(context) {
    @WorkerThread
    override fun loadInBackground(): MeCardEntity? = MeCardManager.instance.fetchMeCard(false)
}
