/*
 * Stores promotion notifications on disk, keyed by notification id as a decimal string, and asks
 * PromoService to reschedule each one when it is added. One shared instance owns the DiskCache.
 * add, delete and the getters work on it from a worker thread, and addInBackground moves an add
 * off the main thread when needed.
 */
package com.dormezo.promotion_notifications;

import android.annotation.SuppressLint;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.util.DeviceUtils;

import com.dormezo.infra.DiskCache;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmecore.concurrency.SyncExecutors;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manager class for all promotion notifications.
 * Here it schedules the operation of showing the notification
 */
public class PromoNotificationsManager {
    public static final PromoNotificationsManager INSTANCE = new PromoNotificationsManager();

    private final DiskCache<PromoNotification> mDB;

    private PromoNotificationsManager() {
        mDB = new DiskCache<>(App.INSTANCE, "promo_notifications");
    }

    @WorkerThread
    private void add(PromoNotification notification) {
        mDB.put(Integer.toString(notification.getNotificationId()), notification);
        PromoService.reschedule(App.INSTANCE, notification);
    }

    @SuppressLint("WrongThread")
    @AnyThread
    public void addInBackground(PromoNotification notification) {
        // On the main thread, the disk write and the reschedule run on the compute executor, so
        // the call returns without waiting for them. On any other thread they run inline before
        // the call returns.
        if (DeviceUtils.isMainThread()) {
            SyncExecutors.computeExecutor.execute(() -> add(notification));
        } else {
            add(notification);
        }
    }

    @WorkerThread
    public void delete(@NonNull PromoNotification notification) {
        mDB.remove(Integer.toString(notification.getNotificationId()));
    }

    @WorkerThread
    public ArrayList<PromoNotification> getAllNotifications() {
        final HashMap<String, PromoNotification> all = mDB.getAll();

        final ArrayList<PromoNotification> arrayList = new ArrayList<>();
        for (final PromoNotification promoNotification : all.values()) {
            // Null values in the cache map are skipped, so the list holds only stored
            // notifications and may be empty.
            if (promoNotification != null) {
                arrayList.add(promoNotification);
            }
        }

        return arrayList;
    }

    @WorkerThread
    public PromoNotification getNotification(String key) {
        return mDB.get(key);
    }

}
