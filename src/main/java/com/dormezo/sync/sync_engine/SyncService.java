/*
 * Runs one contacts sync for each intent it receives, choosing between a manual run and a
 * background run from a sync header taken from the intent. A background run first checks
 * permissions and each active social network's token state, and otherwise reschedules itself
 * through the job service and stops. Only background runs subscribe the event listener, so only
 * they get analytics, the finished notification and rescheduling from handleSyncEvent. The
 * listener stays subscribed until onDestroy removes it. A login-failure notification is shown at
 * most once every seven days for each network.
 */
package com.dormezo.sync.sync_engine;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.RequiresPermission;
import androidx.core.app.NotificationCompat;

import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity;
import com.dormezo.activities.settings.SettingsActivity;
import com.dormezo.entities.network_entity.NetworkLogic;
import com.dormezo.general.enums.NotificationType;
import com.dormezo.general.enums.social_networks.SocialNetworkResources;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.job_task.SyncJobTaskService;
import app.sync.manager.SocialNetworkManagers;
import com.dormezo.sn_managers.base.SMSNManager;
import com.dormezo.sn_managers.events.BlockingEvent;
import com.dormezo.sync.events.BackgroundSyncTask;
import com.dormezo.sync.events.SyncErrorEvent;
import com.dormezo.sync.events.SyncEventType;
import com.dormezo.sync.events.SyncFinishedEvent;
import com.dormezo.sync.sync_model.SyncContactHolder;
import com.dormezo.syncmeapp.metrics.SyncMetrics;
import com.dormezo.syncmeapp.config.AppSettingsProvider;
import com.dormezo.syncmeapp.config.prefs.app.SyncSchedule;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.events.EventDispatcher;
import app.events.AppEvent;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.utils.analytics.AnalyticsService;

import java.util.List;

import app.contacts.util.NotificationChannels;
import sync.SyncManager;

import me.sync.callerid.R;

public class SyncService extends IntentService {
    /**
     * Fixed IDs, so each new notification of one kind replaces the earlier one of that kind still
     * on screen.
     */
    private static final int SYNC_FINISHED_NOTIFICATION_ID = NotificationType.SYNC_FINISHED.id;
    private static final int SYNC_FAILED_LOGIN_NOTIFICATION_ID = NotificationType.SYNC_FAILED_LOGIN_ERROR.id;

    /**
     * Forwards every event it receives to handleSyncEvent. It is subscribed only on the background
     * path and is unsubscribed in onDestroy.
     */
    private final EventDispatcher.SyncEventListener eventListener = new EventDispatcher.SyncEventListener() {
        @Override
        public void onEventDispatched(AppEvent event) {
            handleSyncEvent(event);
        }
    };

    public SyncService() {
        super(SyncService.class.getSimpleName());
    }

    @RequiresPermission(android.Manifest.permission.READ_CONTACTS)
    @Override
    protected void onHandleIntent(Intent intent) {
        // A serialized header under "extra_sync_header" takes priority. Otherwise a fresh header
        // is built from separate extras, so an intent with no extras becomes a manual sync whose
        // restore point is null.
        final SyncManager.SyncHeader syncHeader = (SyncManager.SyncHeader) intent.getSerializableExtra("extra_sync_header");
        SyncManager.SyncHeader finalSyncHeader;
        if (syncHeader == null) {
            finalSyncHeader = new SyncManager.SyncHeader();
            finalSyncHeader.isBackground = intent.getBooleanExtra("extra_is_background", false);
            finalSyncHeader.restorePoint = (RestorePoint) intent.getSerializableExtra("extra_restore_point");
        } else {
            finalSyncHeader = syncHeader;
        }

        if (finalSyncHeader.isBackground) {
            // When the checks fail, the run is pushed back to the job scheduler and nothing is
            // subscribed or started.
            if (!canSyncInBackground()) {
                SyncJobTaskService.reschedule(this);
                return;
            }

            SyncMetrics.track(SyncMetrics.SyncMetricsEvent.STARTED_BACKGROUND_SYNC);

            // The listener is subscribed before startSync, so it is registered before the sync
            // dispatches any event.
            EventDispatcher.EventBus.subscribe(eventListener, new BackgroundSyncTask());
            SyncManager.getInstance().startSync(finalSyncHeader);
        } else {
            // The manual path subscribes no listener, so this service shows no finished
            // notification and schedules no rerun for it.
            SyncMetrics.track(SyncMetrics.SyncMetricsEvent.STARTED_MANUAL_SYNC);
            AnalyticsService.INSTANCE.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_STARTED_EVENT);

            SyncManager.getInstance().startSync(finalSyncHeader);
        }
    }

    @Override
    public void onDestroy() {
        EventDispatcher.EventBus.unsubscribe(eventListener);
        super.onDestroy();
    }

    /**
     * Returns false at once if permissions are missing. It then walks the active managers and
     * stops at the first one whose token is INVALID or UNKNOWN, so one call raises at most one
     * login notification. With no active managers it returns true.
     */
    private boolean canSyncInBackground() {
        if (!AppSettingsProvider.PermissionChecker.hasPermissions(this)) {
            return false;
        }

        for (SMSNManager manager : SocialNetworkManagers.INSTANCE.getActiveManagers()) {
            SMSNManager.TokenState tokenState = manager.getAccessTokenState();
            if (tokenState == SMSNManager.TokenState.INVALID || tokenState == SMSNManager.TokenState.UNKNOWN) {
                showLoginFailedNotification(manager.getNetworkType());
                return false;
            }
        }

        return true;
    }

    /**
     * Routes each sync event by its type. Finished and error events both end in a reschedule, and
     * new-matches events get no handling here.
     */
    private void handleSyncEvent(AppEvent event) {
        if (SyncEventType.SYNC_CONNECTING_STARTED.equals(event.getType())) {
            AnalyticsService.INSTANCE.trackBackgroundSyncEvent(AnalyticsService.BackgroundSyncEvent.BACKGROUND_SYNC_STARTED_EVENT, null, null);
        } else if (SyncEventType.SYNC_NEW_MATCHES_FOUND.equals(event.getType())) {
        } else if (SyncEventType.SYNC_SYNCING_FINISHED.equals(event.getType())) {
            showSyncFinishedNotification((SyncFinishedEvent) event);
            SyncJobTaskService.reschedule(this);
        } else if (SyncEventType.SYNC_ERROR.equals(event.getType())) {
            AnalyticsService.INSTANCE.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_ERROR, String.valueOf(((SyncErrorEvent) event).getError()), null);
            // The failure result is attached to the error event itself, so whatever holds that
            // event can see the run was unsuccessful.
            SyncResult syncResult = new SyncResult();
            syncResult.setSuccessful(false);
            ((SyncErrorEvent) event).setResult(syncResult);

            SyncJobTaskService.reschedule(this);
        }

        // Any blocking event is released after its type-specific handling, whatever its type,
        // including after the result is set on an error event.
        if (event instanceof BlockingEvent) {
            ((BlockingEvent) event).release();
        }
    }

    /**
     * Metrics and analytics are recorded before any check, so they count finished background syncs
     * even when no notification is shown. Exceptions are logged and swallowed, so the reschedule
     * that follows in handleSyncEvent still runs.
     */
    private void showSyncFinishedNotification(final SyncFinishedEvent event) {
        try {
            SyncMetrics.track(SyncMetrics.SyncMetricsEvent.FINISHED_BACKGROUND_SYNC);
            AnalyticsService.INSTANCE.trackBackgroundSyncEvent(AnalyticsService.BackgroundSyncEvent.BACKGROUND_SYNC_FINISHED_EVENT, null, null);

            List<SyncContactHolder> newSyncedContactList = event.getContactHolders();
            // Skipped only when both lists are empty. If either one has entries, the notification
            // goes ahead, subject to the feature flag.
            if (CollectionUtils.isEmpty(newSyncedContactList) && CollectionUtils
                    .isEmpty(event.getSyncedContacts())) {
                return;
            }
            if (SyncSchedule.FeatureFlags.isSyncNotificationEnabled()) {
                SyncNotificationBuilder.SyncNotificationContent notificationContent = SyncNotificationBuilder.build(newSyncedContactList, event
                                .getSyncedContacts(), SocialNetworkManagers.INSTANCE.getManagers().values(),
                        SyncService.this);

                NotificationCompat.Builder mBuilder = NotificationChannels.INSTANCE.createBuilderForRes(SyncService.this, R.string.channel_id__contacts_sync)
                        .setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
                        .setContentTitle(notificationContent.title)
                        .setContentText(notificationContent.content)
                        .setTicker(notificationContent.content);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(notificationContent.title);
                bigTextStyle.bigText(notificationContent.content);
                mBuilder.setStyle(bigTextStyle);
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);

                // The settings action opens the contacts-sync screen, with an extra marking that
                // it was launched from this notification.
                Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                settingsIntent.putExtra("extra_is_settings_from_notification", true);
                SettingsActivity.putScreenExtra(settingsIntent, SettingsActivity.SettingsScreen.CONTACTS_SYNC);
                // Request code 1001 is fixed, and FLAG_CANCEL_CURRENT replaces any earlier pending
                // intent with the same code and intent, so only the newest extras are delivered.
                PendingIntent pendingSettingsIntent = PendingIntent.getActivity(getApplicationContext(),
                        1001,
                        settingsIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mBuilder.addAction(R.drawable.ic_settings, getString(R.string.settings), pendingSettingsIntent);

                // Auto-cancel dismisses the notification when tapped. The tap target is built from
                // the finished event.
                mBuilder.setAutoCancel(true).setContentIntent(PendingIntentFactory.create(event, SyncService.this, SYNC_FINISHED_NOTIFICATION_ID));

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(SYNC_FINISHED_NOTIFICATION_ID, mBuilder.build());
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Analytics is recorded on every call, but the notification itself is throttled per network.
     */
    private void showLoginFailedNotification(final SocialNetworkType socialNetworkType) {
        AnalyticsService.INSTANCE.trackBackgroundSyncEvent(AnalyticsService.BackgroundSyncEvent.BACKGROUND_SYNC_CONNECTION_ERROR, socialNetworkType.getNetworkName(), null);

        NetworkLogic networkLogic = socialNetworkType.networkLogic;
        SocialNetworkResources resources = socialNetworkType.socialNetworkResources;

        final long lastLoginNotificationDate = networkLogic.getLastReLoginNotificationDate();
        // Seven days is 7*24*60*60*1000 = 604,800,000 ms, using long arithmetic. A date of 0 means
        // it was never shown. For example, if it was last shown three days ago, it is skipped, yet
        // canSyncInBackground still returns false.
        if (lastLoginNotificationDate == 0 || (System.currentTimeMillis() - lastLoginNotificationDate) > (7 * 24 * 60 * 60 * 1000l)) {
            Intent loginIntent = new Intent(this, SocialNetworkLoginOrLogoutActivity.class);
            SocialNetworkLoginOrLogoutActivity.LoginLauncher.putLoginExtras(loginIntent, socialNetworkType, true, true, false);

            NotificationCompat.Builder mBuilder = NotificationChannels.INSTANCE.createBuilderForRes(this, R.string.channel_id__contacts_sync)
                    .setContentTitle(resources.getLoginFailedNotificationText(this))
                    .setContentText(getString(R.string.notification__failed_login_desc));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(resources.getLoginFailedNotificationText(this));
            bigTextStyle.bigText(getString(R.string.notification__failed_login_desc));
            mBuilder.setStyle(bigTextStyle);
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);

            // The request code equals the notification ID, so each new login prompt cancels and
            // replaces the previous pending intent.
            mBuilder.setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
                    .setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, SYNC_FAILED_LOGIN_NOTIFICATION_ID,
                    loginIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(SYNC_FAILED_LOGIN_NOTIFICATION_ID, mBuilder.build());
            // The time is stored only after notify, so if posting throws, the next check tries
            // again.
            networkLogic.saveLastReLoginNotificationDate(System.currentTimeMillis());
        }
    }

}
