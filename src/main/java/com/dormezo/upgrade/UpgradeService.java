/*
 * Runs one-time migration steps on an IntentService worker thread when the stored last version
 * code differs from the current one. Each step is gated on the last version code, so an upgrade
 * that jumps several versions runs every step newer than the old version, in ascending order. The
 * current version is recorded only after all steps have run.
 */
package com.dormezo.upgrade;

import android.app.IntentService;
import android.content.Intent;

import com.dormezo.job_task.ContactsMergeTaskService;
import com.dormezo.promotion_notifications.contacts_backup.ContactsBackupPromoNotification;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.upgrade.steps.UpgradeSteps;

public class UpgradeService extends IntentService {

    public UpgradeService() {
        super(UpgradeService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int lastVersionCode = AppConfig.LastSyncPreferences.getLastVersionCode();
        int currentVersionCode = AppConfig.LastSyncPreferences.getCurrentVersionCode();
        // Equal codes end the work here; the early return for 214 or older below also leaves the
        // stored version unchanged.
        if (lastVersionCode == currentVersionCode) {
            //no need for upgrade
            return;
        }

        //not upgrading from version 214 or older
        if (lastVersionCode <= 214) return;

        // Example: coming from 215 reaches every block below; coming from 225 skips the first
        // three and reaches only the 229 and 239 blocks.
        if (lastVersionCode <= 215) {
            AppConfig.LastSyncPreferences.setMigratedSetting216Enabled(true);
        }

        if (lastVersionCode <= 219) {
            UpgradeSteps.run(this);
        }

        // These migrations also require the legacy flag, so a user who never enabled it gets no
        // migrated setting.
        if (lastVersionCode <= 222 && AppConfig.LastSyncPreferences.isLegacySetting223Enabled()) {
            AppConfig.LastSyncPreferences.setMigratedSetting223Enabled(true);
        }

        if (lastVersionCode <= 229) {
            ContactsBackupPromoNotification.scheduleIfNeeded();
            ContactsMergeTaskService.reschedule(this);
        }

        if (lastVersionCode <= 239 && AppConfig.LastSyncPreferences.isLegacySetting240Enabled()) {
            AppConfig.LastSyncPreferences.setMigratedSetting240Enabled(true);
        }

        //add new upgrade steps here..

        AppConfig.LastSyncPreferences.setLastVersionCode(currentVersionCode);
    }

}
