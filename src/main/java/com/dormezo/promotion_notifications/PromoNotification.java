package com.dormezo.promotion_notifications;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dormezo.general.enums.PromoNotificationTaskType;

import java.io.Serializable;

/**
 * A promo stored by PromoNotificationsManager and posted by its PromoHandler when PromoService
 * runs at the trigger time.
 */
public abstract class PromoNotification implements Serializable {
    private static final long serialVersionUID = 4512093776380155521L;

    public abstract long getDateToTriggerInMilliseconds();

    /** Also the retry backoff of the scheduled work. */
    public abstract long getDeltaExecutionWindowInSeconds();

    /** Raw, so PromoService can hand any promo to its own handler. */
    @SuppressWarnings("rawtypes")
    @NonNull
    public abstract PromoHandler getPromoHandler();

    @StringRes
    public abstract int getNotificationChannelStringResId();

    @NonNull
    public abstract String getNotificationTitle();

    @NonNull
    public abstract String getNotificationBody();

    @DrawableRes
    public abstract int getNotificationIconResId();

    /** Also the key under which the promo is stored. */
    public abstract int getNotificationId();

    @NonNull
    public abstract PromoNotificationTaskType getTaskType();

    /** When true, PromoService waits (retrying) until the user has registered. */
    public boolean isRequiredToBeRegistered() {
        return true;
    }
}
