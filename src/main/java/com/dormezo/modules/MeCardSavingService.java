/*
 * Saves the current me-card on a background worker thread and reports the outcome on the thread
 * that created the service. The static starters and the service share the SavingStateManager
 * singleton's saving flag: a start is refused while the flag is set, onStart sets it, and the
 * posted result clears it. On failure, a notification appears only when no listener receives the
 * failed event; it offers a retry that restarts this service, or it opens the main screen on the
 * me-card.
 */
package com.dormezo.modules;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.dormezo.utils.analytics.AnalyticsTracker;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.activities.mecard_activity.events.MeCardFailedEvent;
import com.dormezo.activities.mecard_activity.events.MeCardSavedEvent;
import com.dormezo.entities.MeCardEntity;
import com.dormezo.general.enums.NotificationType;
import com.dormezo.syncmecore.events.EventDispatcher;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.ui.state.SavingStateManager;

import me.sync.callerid.R;

public class MeCardSavingService extends IntentService {

	private NotificationManager notificationManager;
	private final SavingStateManager savingState = SavingStateManager.INSTANCE;
	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * service; posting to it moves results off the worker thread.
	 */
	private final Handler handler = new Handler();

	private final AppConfig config = AppConfig.LastSyncPreferences;

	public MeCardSavingService() {
		super(MeCardSavingService.class.getSimpleName());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any failure notification left by an earlier run, including the one whose retry
		// action started this run.
		notificationManager.cancel(NotificationType.FAILED_SAVING_ME_CARD.id);
		// Set here as well as in the static starters, so a start through the retry action also
		// blocks new starts until the result arrives.
		savingState.setSaving(true);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MeCardEntity meCard = savingState.getMeCard(false);
		final String fileName = meCard == null ? null : config.getMeCardFileName();
		// Short-circuits: saveMeCard is never called when there is no me-card, and that case
		// counts as a failure.
		final boolean saved = meCard != null && savingState.saveMeCard();

		// the result is handled on the thread that created the service
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Cleared before the events go out, so a listener reacting to them can start a new
				// save.
				savingState.setSaving(false);
				if(saved){
					AnalyticsTracker.trackEvent(AnalyticsTracker.CacheKey.ME_CARD_SAVED_SUCCESSFULLY);
					new MeCardSavedEvent(fileName!=null).dispatch();
				}else{
					// The notification is a fallback used only when no listener received the
					// failure event.
					if(new MeCardFailedEvent().dispatch() == app.events.EventBus.DispatchResult.NO_LISTENERS){
						showFailedSavingNotification();
					}
				}
			}
		});
	}


	protected void showFailedSavingNotification() {
		android.support.v4.app.NotificationCompat.Builder notificationBuilder =
				new android.support.v4.app.NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_stat_notification_sync_icon)
			.setContentTitle(getString(R.string.notification__failed_saving_mecard_title))
			.setContentText(getString(R.string.notification__failed_saving_mecard_desc))
			.setTicker(getString(R.string.notification__failed_saving_mecard_title));


		Intent retrySavingIntent = new Intent(this, MeCardSavingService.class);
		// Tapping Retry starts this service directly, bypassing the isSaving check in the static
		// starters.
		PendingIntent retryPendingIntent = PendingIntent.getService(this, 0, retrySavingIntent, 0);

		notificationBuilder.addAction(
			new NotificationCompat.Action(R.drawable.notification_ic_retry, getString(R.string.notification__failed_saving_mecard__option_retry), retryPendingIntent));

		notificationBuilder.setAutoCancel(true);
		Intent takeMeThereIntent = new Intent(this, MainActivity.class);
		MainActivity.prepareIntent(takeMeThereIntent, false, MainActivityScreen.ME_CARD);
		PendingIntent contentIntent =
			PendingIntent.getActivity(this, NotificationType.FAILED_SAVING_ME_CARD.id, takeMeThereIntent, 0);

		notificationBuilder.setContentIntent(contentIntent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notificationBuilder.setColor(getResources().getColor(R.color.notification_background));
		}

		Notification notification = notificationBuilder.build();
		// Uses the same id that onStart cancels, so a new notification replaces the old one and
		// the next run removes it.
		notificationManager.notify(NotificationType.FAILED_SAVING_ME_CARD.id, notification);
    }

	/**
	 * Starts saving only if it hasn't been started before
	 * @return true if saving started now, false otherwise. 
	 */
	public static boolean startSavingFresh(Context appContext) {
		SavingStateManager savingState = SavingStateManager.INSTANCE;
		if (savingState.isSaving()) {
			return false;
		} else {
			// This reset is the only difference from startSavingService.
			savingState.reset();
			appContext.startService(new Intent(appContext, MeCardSavingService.class));
			// Set right after requesting the start, so a second call made before onStart runs
			// returns false.
			savingState.setSaving(true);
			return true;
		}
	}

	/**
	 * Starts saving only if it hasn't been started before
	 * @return true if saving started now, false otherwise. 
	 */
	public static boolean startSavingService(Context appContext) {
		SavingStateManager savingState = SavingStateManager.INSTANCE;
		if (savingState.isSaving()) {
			return false;
		} else {
			appContext.startService(new Intent(appContext, MeCardSavingService.class));
			savingState.setSaving(true);
			return true;
		}
	}
}
