package com.dormezo.remind_me_later.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

import java.util.Map;

/** <p>This is the table model class for the table 'reminders'.</p> */
public class RemindMeEntity extends AndroidTableModel {

	/* Property array */
	@SuppressWarnings("unchecked")
	public static final Property<?>[] PROPERTIES = new Property[6];

	/** <p>The {@link com.yahoo.squidb.sql.Table} object associated with this model class</p> */
	public static final Table TABLE = new Table(RemindMeEntity.class, PROPERTIES, "reminders", null, "UNIQUE(contactPhoneNumber)");

	/** <p>A {@link com.yahoo.squidb.sql.TableModelName} constant associated with this model class</p> */
	public static final TableModelName TABLE_MODEL_NAME = new TableModelName(RemindMeEntity.class, TABLE.getName());

	/** <p><b>Property</b> object corresponding to the <b>_id</b> column</p> */
	public static final Property.LongProperty ID = new Property.LongProperty(TABLE_MODEL_NAME, "_id", "PRIMARY KEY AUTOINCREMENT");

	/** <p><b>Property</b> object corresponding to the <b>remindTime</b> column</p> */
	public static final Property.LongProperty REMIND_TIME = new Property.LongProperty(TABLE_MODEL_NAME, "remindTime", "DEFAULT NULL");

	/** <p><b>Property</b> object corresponding to the <b>contactName</b> column</p> */
	public static final Property.StringProperty CONTACT_NAME = new Property.StringProperty(TABLE_MODEL_NAME, "contactName");

	/** <p><b>Property</b> object corresponding to the <b>contactPhoneNumber</b> column</p> */
	public static final Property.StringProperty CONTACT_PHONE_NUMBER = new Property.StringProperty(TABLE_MODEL_NAME, "contactPhoneNumber");

	/** <p><b>Property</b> object corresponding to the <b>contactKey</b> column</p> */
	public static final Property.StringProperty CONTACT_KEY = new Property.StringProperty(TABLE_MODEL_NAME, "contactKey");

	/** <p><b>Property</b> object corresponding to the <b>type</b> column</p> */
	public static final Property.IntegerProperty TYPE = new Property.IntegerProperty(TABLE_MODEL_NAME, "type", "DEFAULT NULL");

	static {
		// ID is the row id property, so getId and setId read and write the _id column.
		RemindMeEntity.TABLE.setRowIdProperty(ID);

		// TABLE was given this array while it was still empty. Filling it here, after every
		// Property exists, gives the table its six columns. The array size must match the number
		// of assignments.
		PROPERTIES[0] = ID;
		PROPERTIES[1] = REMIND_TIME;
		PROPERTIES[2] = CONTACT_NAME;
		PROPERTIES[3] = CONTACT_PHONE_NUMBER;
		PROPERTIES[4] = CONTACT_KEY;
		PROPERTIES[5] = TYPE;
	}

	@Override
	public Property.LongProperty getRowIdProperty() {
		return ID;
	}

	/** Default values **/
	protected static final ValuesStorage defaultValues = new RemindMeEntity().newValuesStorage();

	static {
		// Only REMIND_TIME and TYPE have defaults, set to NULL as their DEFAULT NULL columns
		// declare. The other columns start unset.
		defaultValues.putNull(REMIND_TIME.getName());

		defaultValues.putNull(TYPE.getName());
	}

	/**
	 * Lets instances be written to and read from Parcels.
	 */
	public static final Parcelable.Creator<RemindMeEntity> CREATOR = new ModelCreator<>(RemindMeEntity.class);

	@Override
	public ValuesStorage getDefaultValues() {
		return defaultValues;
	}

	public RemindMeEntity(ContentValues values) {
		// Reads all six columns from the values.
		this(values, PROPERTIES);
	}

	public RemindMeEntity(ContentValues values, Property<?>... withProperties) {
		super();
		// Reads only the listed properties from the values.
		readPropertiesFromContentValues(values, withProperties);
	}

	public RemindMeEntity() {
	}

	public RemindMeEntity(SquidCursor<RemindMeEntity> c) {
		this();
		readPropertiesFromCursor(c);
	}

	public RemindMeEntity(Map<String, Object> values) {
		this(values, PROPERTIES);
	}

	public RemindMeEntity(Map<String, Object> values, Property<?>... withProperties) {
		super();
		readPropertiesFromMap(values, withProperties);
	}

	@Override
	public RemindMeEntity clone() {
		return (RemindMeEntity) super.clone();
	}

	/** Convenience <code>long</code> getter for the property {@link #ID}. Returns a primitive <code>long</code>. */
	@Override
	public long getId() {
		return super.getRowId();
	}

	/** Convenience <code>long</code> setter for the property {@link #ID}. Can be used for all values of <code>long</code>. */
	@Override
	public RemindMeEntity setId(long id) {
		super.setRowId(id);
		return this;
	}

	/** Getter for the property {@link #REMIND_TIME} */
	public Long getRemindTime() {
		// May return null, because the column defaults to NULL.
		return get(REMIND_TIME);
	}

	/** Setter for the property {@link #REMIND_TIME} */
	public RemindMeEntity setRemindTime(Long remindTime) {
		set(REMIND_TIME, remindTime);
		return this;
	}

	/** Getter for the property {@link #CONTACT_NAME} */
	public String getContactName() {
		return get(CONTACT_NAME);
	}

	/** Setter for the property {@link #CONTACT_NAME} */
	public RemindMeEntity setContactName(String contactName) {
		set(CONTACT_NAME, contactName);
		return this;
	}

	/** Getter for the property {@link #CONTACT_PHONE_NUMBER} */
	public String getContactPhoneNumber() {
		// The table allows one row per phone number, so saving a second reminder for the same
		// number violates UNIQUE(contactPhoneNumber).
		return get(CONTACT_PHONE_NUMBER);
	}

	/** Setter for the property {@link #CONTACT_PHONE_NUMBER} */
	public RemindMeEntity setContactPhoneNumber(String contactPhoneNumber) {
		set(CONTACT_PHONE_NUMBER, contactPhoneNumber);
		return this;
	}

	/** Getter for the property {@link #CONTACT_KEY} */
	public String getContactKey() {
		return get(CONTACT_KEY);
	}

	/** Setter for the property {@link #CONTACT_KEY} */
	public RemindMeEntity setContactKey(String contactKey) {
		set(CONTACT_KEY, contactKey);
		return this;
	}

	/** Getter for the property {@link #TYPE} */
	public Integer getType() {
		// May return null, because the column defaults to NULL.
		return get(TYPE);
	}

	/** Setter for the property {@link #TYPE} */
	public RemindMeEntity setType(Integer type) {
		set(TYPE, type);
		return this;
	}

	/**
	 * Returns this so that setting the row id chains like the other setters.
	 */
	@Override
	public RemindMeEntity setRowId(long id) {
		super.setRowId(id);
		return this;
	}
}
