package com.dormezo.notifications;

import android.os.Handler;
import android.os.Looper;

import app.collections.CollectionUtils;
import com.dormezo.utils.DataBaseService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Single shared instance. Notifications are stored in DataBaseService, and count listeners are
 * called on the main thread.
 */
public class SMNotificationsManager {

	public static final SMNotificationsManager INSTANCE = new SMNotificationsManager();

	private final SMNotificationListeners mNotificationsListeners;

	private SMNotificationsManager() {
		mNotificationsListeners = new SMNotificationListeners();
	}

	public List<SMNotificationEntity> getNotifications() {
		return DataBaseService.INSTANCE.getNotifications();
	}

	public List<SMNotificationEntity> getNotificationsByKey(SMNotificationType type, String key) {
		return DataBaseService.INSTANCE.getNotificationsByKey(type, key);
	}

	public void removeNotificationsByKey(SMNotificationType type, String key) {
		DataBaseService.INSTANCE.removeNotificationsByKey(type, key);
	}

	public void removeNotificationOlderThan(SMNotificationType type, String key, long timestamp) {
		DataBaseService.INSTANCE.deleteNotificationsOlderThan(type, key, timestamp);
	}

	/**
	 * Loads every stored notification and filters them in memory on each call.
	 */
	public List<SMNotificationEntity> getNewNotifications() {
		ArrayList<SMNotificationEntity> list = new ArrayList<SMNotificationEntity>();
		for (SMNotificationEntity notification : getNotifications()) {
			if (notification.getStatus() == SMNotificationStatus.NEW) {
				list.add(notification);
			}
		}
		return list;
	}

	public int getNewNotificationsCount() {
		return getNewNotifications().size();
	}

	public void addNotifications(SMNotificationEntity... notifications) {
		if (!CollectionUtils.isEmptyArray(notifications)) {
			for (SMNotificationEntity notification : notifications) {
				// Any incoming status is overwritten, so everything added starts as NEW.
				notification.setStatus(SMNotificationStatus.NEW);
			}

			List<Long> notificationIds = DataBaseService.INSTANCE.addNotifications(notifications);

			int i = 0;
			for (SMNotificationEntity notification : notifications) {
				// Relies on the ids coming back one per entity, in argument order.
				notification.setId(notificationIds.get(i));
				i++;
			}

			mNotificationsListeners.notifyNewNotificationCount();
		}
	}

	public void removeNotification(long id) {
		// Listeners are told only when a row was actually deleted.
		if (DataBaseService.INSTANCE.deleteNotification(id)) {
			mNotificationsListeners.notifyNewNotificationCount();
		}
	}

	public void addListener(ISMNotificationListener l) {
		mNotificationsListeners.add(l);
	}

	public void removeListener(ISMNotificationListener l) {
		mNotificationsListeners.remove(l);
	}

	private class SMNotificationListeners {
		private final ArrayList<ISMNotificationListener> mListeners;
		private final Handler mHandler;

		private SMNotificationListeners() {
			mListeners = new ArrayList<>();
			mHandler = new Handler(Looper.getMainLooper());
		}

		public void add(ISMNotificationListener listener) {
			mListeners.add(listener);
		}

		public void remove(ISMNotificationListener listener) {
			mListeners.remove(listener);
		}

		public void notifyNewNotificationCount() {
			if (!mListeners.isEmpty()) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Counted when the runnable runs, not when it was posted, so several quick
						// changes all report the latest count.
						int newNotificationsCount = getNewNotificationsCount();
						for (Iterator<ISMNotificationListener> iterator = mListeners.iterator(); iterator.hasNext();) {
							ISMNotificationListener listener = iterator.next();
							// A null listener passed to add() is dropped here on the first
							// notification.
							if (listener == null) {
								iterator.remove();
							}
							else {
								listener.onNotificationCountChanged(newNotificationsCount);
							}
						}
					}
				});
			}
		}
	}

	public interface ISMNotificationListener {
		void onNotificationCountChanged(int newNotificationsCount);
	}
}
