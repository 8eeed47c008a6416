// Stand-in for squidb's AndroidTableModel (squidb is not served): a row of a table as column values,
// with defaults, a row id, and Parcelable support.
package com.yahoo.squidb.android;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidTableModel implements Parcelable, Cloneable {
    public static final long NO_ID = 0;

    private ValuesStorage setValues = new ValuesStorage();

    public abstract Property.LongProperty getRowIdProperty();

    public abstract ValuesStorage getDefaultValues();

    public ValuesStorage newValuesStorage() {
        return new ValuesStorage();
    }

    /** The set value, else the default, else null. */
    public <T> T get(Property<T> property) {
        String name = property.getName();
        if (setValues.containsKey(name)) return property.cast(setValues.get(name));
        ValuesStorage defaults = getDefaultValues();
        if (defaults != null && defaults.containsKey(name)) return property.cast(defaults.get(name));
        // A property with neither a set value nor a default gives null here, whereas squidb's get
        // throws UnsupportedOperationException.
        return null;
    }

    public <T> void set(Property<T> property, T value) {
        setValues.put(property.getName(), value);
    }

    public long getRowId() {
        Long id = get(getRowIdProperty());
        return id == null ? NO_ID : id;
    }

    public AndroidTableModel setRowId(long id) {
        if (id == NO_ID) {
            setValues.asMap().remove(getRowIdProperty().getName());
        } else {
            set(getRowIdProperty(), id);
        }
        return this;
    }

    public long getId() {
        return getRowId();
    }

    public AndroidTableModel setId(long id) {
        return setRowId(id);
    }

    protected void readPropertiesFromContentValues(ContentValues values, Property<?>... properties) {
        if (values == null) return;
        for (Property<?> property : properties) {
            if (values.containsKey(property.getName())) {
                setValues.put(property.getName(), property.cast(values.get(property.getName())));
            }
        }
    }

    protected void readPropertiesFromMap(Map<String, Object> values, Property<?>... properties) {
        if (values == null) return;
        for (Property<?> property : properties) {
            if (values.containsKey(property.getName())) {
                setValues.put(property.getName(), property.cast(values.get(property.getName())));
            }
        }
    }

    /**
     * Cursor columns go into the set values here, so they count as changes, whereas squidb keeps
     * values read from a cursor apart from values set on the model.
     */
    protected void readPropertiesFromCursor(SquidCursor<?> cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case android.database.Cursor.FIELD_TYPE_NULL:
                    setValues.putNull(column);
                    break;
                case android.database.Cursor.FIELD_TYPE_INTEGER:
                    setValues.put(column, cursor.getLong(i));
                    break;
                case android.database.Cursor.FIELD_TYPE_FLOAT:
                    setValues.put(column, cursor.getDouble(i));
                    break;
                default:
                    setValues.put(column, cursor.getString(i));
            }
        }
    }

    @Override
    public AndroidTableModel clone() {
        try {
            AndroidTableModel copy = (AndroidTableModel) super.clone();
            copy.setValues = new ValuesStorage();
            copy.setValues.asMap().putAll(setValues.asMap());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(setValues.asMap());
    }

    @SuppressWarnings("unchecked")
    void readFromParcel(Parcel source) {
        HashMap<String, Object> map = new HashMap<>();
        source.readMap(map, getClass().getClassLoader());
        setValues.asMap().putAll(map);
    }
}
