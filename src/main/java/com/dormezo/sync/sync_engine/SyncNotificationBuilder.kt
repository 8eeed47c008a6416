package com.dormezo.sync.sync_engine

import android.content.Context
import com.dormezo.sn_managers.base.SMSNManager
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.syncmeapp.R

/**
 * Title and text of the notification shown when a background sync ends.
 */
object SyncNotificationBuilder {

    class SyncNotificationContent(@JvmField val title: String, @JvmField val content: String) {
        val text: String get() = content
    }

    /**
     * New matches take precedence over updated contacts in the text.
     * @param managers the social network managers of the sync, kept for callers; not read here
     */
    @JvmStatic
    fun build(
        newMatches: List<SyncContactHolder>?,
        updatedContacts: List<SyncContactHolder>?,
        managers: Collection<SMSNManager<*, *, *>>,
        context: Context?,
    ): SyncNotificationContent {
        val ctx = context!!
        val title = ctx.getString(R.string.app_name)
        val matchCount = newMatches?.size ?: 0
        val content = if (matchCount > 0) {
            ctx.getString(R.string.sync_process_finished_with_new_matched_notification_content, matchCount)
        } else {
            ctx.getString(R.string.sync_process_finished_with_new_updates_notification_content, updatedContacts?.size ?: 0)
        }
        return SyncNotificationContent(title, content)
    }
}
