/*
 * Enumerates the contact fields the sync handles and binds each to an extractor class, one updater
 * instance created when the enum loads, a details object deciding overwrite, and a string resource
 * for its name. The overwrite rules are anonymous subclasses that read AppSettings on every call,
 * so a changed setting applies without rebuilding anything. The icon getters map types to
 * drawables for two UI spots, and a fixed array gives the order fields are shown in.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.dormezo.device.update.DeviceAddressesFieldUpdater;
import com.dormezo.device.update.DeviceBirthdateFieldUpdater;
import com.dormezo.device.update.DeviceCompanyFieldUpdater;
import com.dormezo.device.update.DeviceEmailsFieldUpdater;
import com.dormezo.device.update.DeviceFieldUpdater;
import com.dormezo.device.update.DeviceJobTitleFieldUpdater;
import com.dormezo.device.update.DevicePhonesFieldUpdater;
import com.dormezo.device.update.DevicePhotoFieldUpdater;
import com.dormezo.device.update.DeviceWebsitesFieldUpdater;
import com.dormezo.sync.sync_model.details.SyncFieldDetails;
import com.dormezo.sync.sync_model.extractors.AddressSyncFieldExtractor;
import com.dormezo.sync.sync_model.extractors.BirthdateSyncFieldExtractor;
import com.dormezo.sync.sync_model.extractors.CompanySyncFieldExtractor;
import com.dormezo.sync.sync_model.extractors.EmailSyncFieldExtractor;
import com.dormezo.sync.sync_model.extractors.JobTitleSyncFieldExtractor;
import com.dormezo.sync.sync_model.extractors.PhoneSyncFieldExtractor;
import com.dormezo.sync.sync_model.extractors.PhotoSyncFieldExtractor;
import com.dormezo.sync.sync_model.extractors.WebsiteSyncFieldExtractor;
import com.dormezo.syncmeapp.R;

import app.prefs.AppSettings;

public enum SyncFieldType {

    PHOTO(PhotoSyncFieldExtractor.class, new DevicePhotoFieldUpdater(), new SyncFieldDetails() {
        @Override
        public boolean isOverwrite() {
            return AppSettings.INSTANCE.isPhotoOverwriteEnabled();
        }
    }, R.string.photo),
    COMPANY(CompanySyncFieldExtractor.class, new DeviceCompanyFieldUpdater(), new SyncFieldDetails() {
        @Override
        public boolean isOverwrite() {
            return AppSettings.INSTANCE.isCompanyOverwriteEnabled();
        }
    }, R.string.company),
    JOB_TITLE(JobTitleSyncFieldExtractor.class, new DeviceJobTitleFieldUpdater(), new SyncFieldDetails() {
        @Override
        public boolean isOverwrite() {
            return AppSettings.INSTANCE.isCompanyOverwriteEnabled();
        }
    }, R.string.job_title),
    BIRTHDATE(BirthdateSyncFieldExtractor.class, new DeviceBirthdateFieldUpdater(), new SyncFieldDetails() {
        @Override
        public boolean isOverwrite() {
            return AppSettings.INSTANCE.isBirthdayOverwriteEnabled();
        }
    }, R.string.birtdate),
    /**
     * Phone and email never overwrite whatever the settings say, unlike address and website, which
     * read their own AppSettings flag.
     */
    PHONE(PhoneSyncFieldExtractor.class, new DevicePhonesFieldUpdater(), new SyncFieldDetails(true, true) {
        @Override
        public boolean isOverwrite() {
            return false;
        }
    }, R.string.phone_number),
    EMAIL(EmailSyncFieldExtractor.class, new DeviceEmailsFieldUpdater(), new SyncFieldDetails(true, true) {
        @Override
        public boolean isOverwrite() {
            return false;
        }
    }, R.string.email),
    ADDRESS(AddressSyncFieldExtractor.class, new DeviceAddressesFieldUpdater(), new SyncFieldDetails(false, true) {
        @Override
        public boolean isOverwrite() {
            return AppSettings.INSTANCE.isAddressOverwriteEnabled();
        }
    }, R.string.address),
    WEBSITE(WebsiteSyncFieldExtractor.class, new DeviceWebsitesFieldUpdater(), new SyncFieldDetails(false, true) {
        @Override
        public boolean isOverwrite() {
            return AppSettings.INSTANCE.isWebsiteOverwriteEnabled();
        }
    }, R.string.website);

    /**
     * UI order differs from declaration order, so code showing fields should walk this array
     * rather than values(); it lists all eight constants once each.
     */
    public static final SyncFieldType[] SYNC_FIELDS_ORDER_TO_SHOW_IN_UI = new SyncFieldType[]{
            SyncFieldType.PHOTO,
            SyncFieldType.JOB_TITLE,
            SyncFieldType.COMPANY,
            SyncFieldType.WEBSITE,
            SyncFieldType.BIRTHDATE,
            SyncFieldType.ADDRESS,
            SyncFieldType.EMAIL,
            SyncFieldType.PHONE
    };

    @NonNull
    private final SyncFieldDetails mSyncFieldDetails;
    private final int mNameRes;
    @NonNull
    private final DeviceFieldUpdater mDeviceFieldUpdater;
    /**
     * Holds a Class object, not an instance, so this enum creates no extractor itself.
     */
    private final Class<?> mSyncFieldHandlerClass;

    /**
     * The updater is accepted with its generic type but stored and returned as raw
     * DeviceFieldUpdater, so callers get no compile-time check that the field class fits.
     */
    SyncFieldType(@NonNull Class<?> syncFieldHandler, @NonNull DeviceFieldUpdater<? extends SyncField> deviceFieldUpdater, @NonNull SyncFieldDetails syncFieldDetails, int nameRes) {
        mSyncFieldHandlerClass = syncFieldHandler;
        mDeviceFieldUpdater = deviceFieldUpdater;
        mSyncFieldDetails = syncFieldDetails;
        mNameRes = nameRes;
    }

    /**
     * Returns the constant's single details object; its isOverwrite answer can change between
     * calls as settings change.
     */
    @NonNull
    public SyncFieldDetails getDetails() {
        return mSyncFieldDetails;
    }

    @NonNull
    public DeviceFieldUpdater getDeviceFieldUpdater() {
        return mDeviceFieldUpdater;
    }

    @DrawableRes
    public int getMatchIcon() {
        // PHONE has no case here and falls to default, so asking for its match icon throws
        // IllegalStateException; JOB_TITLE and COMPANY share one icon.
        switch (this) {
            case PHOTO:
                return R.drawable.ic_photo_camera;
            case JOB_TITLE:
            case COMPANY:
                return R.drawable.ic_after_call_ic_work;
            case BIRTHDATE:
                return R.drawable.ic_after_call_ic_birthday;
            case EMAIL:
                return R.drawable.ic_after_call_ic_mail;
            case ADDRESS:
                return R.drawable.ic_after_call_ic_map;
            case WEBSITE:
                return R.drawable.ic_after_call_ic_language;
            default:
                throw new IllegalStateException("Unexpected value: " + this);
        }
    }

    /**
     * String resource id given at construction, e.g. R.string.phone_number for PHONE.
     */
    public int getNameResId() {
        return mNameRes;
    }

    @NonNull
    public Class<?> getSyncFieldHandlerClass() {
        return mSyncFieldHandlerClass;
    }

    public int getSyncIcon() {
        // Same coverage as getMatchIcon: PHONE throws, and job title and company share one
        // drawable.
        switch (this) {
            case PHOTO:
                return R.drawable.ic_camera_synced;
            case JOB_TITLE:
            case COMPANY:
                return R.drawable.ic_info_job;
            case BIRTHDATE:
                return R.drawable.ic_info_birthday;
            case EMAIL:
                return R.drawable.ic_info_mail;
            case ADDRESS:
                return R.drawable.ic_info_location;
            case WEBSITE:
                return R.drawable.ic_info_web;
            default:
                throw new IllegalStateException("Unexpected value: " + this);
        }
    }
}
