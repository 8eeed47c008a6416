/*
 * Abstract base for one synced contact value, holding whether it may be written to the device and
 * where it came from; subclasses name their SyncFieldType and supply the comparison methods, and
 * Gson maps both fields by their serialized names.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class SyncField implements SmartComaparator.ISmartComparable<SyncField>, Serializable {
    private static final long serialVersionUID = -3292118606709585839L;
    @SerializedName("isAllowedToBeSaveInDevice")
    private boolean mIsAllowedToBeSavedInDevice;
    @SerializedName("dataSource")
    private DataSource mDataSource;

    /**
     * Leaves the flag false and the data source null until the setters or a deserializer fill
     * them.
     */
    public SyncField() {
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public boolean isAllowedToBeSavedInDevice() {
        return mIsAllowedToBeSavedInDevice;
    }

    @NonNull
    public abstract SyncFieldType getType();

    public void setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
    }

    public void setIsAllowedToBeSavedInDevice(boolean isAllowedToBeSavedInDevice) {
        mIsAllowedToBeSavedInDevice = isAllowedToBeSavedInDevice;
    }

    public SyncField(boolean isAllowedToBeSavedInDevice, DataSource dataSource) {
        mIsAllowedToBeSavedInDevice = isAllowedToBeSavedInDevice;
        mDataSource = dataSource;
    }
}
