/*
 * Reads birthday rows from the table chosen in the constructor and maps each row to a
 * BirthdayEntity. The lookups by social id and by phone number return the first matching row or
 * null, and getAllBirthdays returns every row. Each query's cursor is closed before the method
 * returns.
 */
package com.dormezo.birthdays.data.access;

import android.database.Cursor;

import com.dormezo.birthdays.entities.BirthdayEntity;
import com.dormezo.birthdays.infrastructure.general.BaseDataAccess;
import com.dormezo.birthdays.infrastructure.general.DBManager;

import java.util.ArrayList;

public class DABirthday extends BaseDataAccess<BirthdayEntity> {

	public DABirthday() {
		super(DBManager.TableType.BIRTHDAY);
	}
	
	public BirthdayEntity getBirthdayBySocialId(String socialID) {
		BirthdayEntity birthdayEntity=null;
				
		if(socialID!=null) {
			// The id is bound as the LIKE argument. Without % or _ it has to match the whole
			// stored value, ignoring ASCII case in SQLite, and only the first matching row is
			// used.
			Cursor cursorPhone = getReadableDB().query(mTableType.getTableName(), null, "SOCIAL_ID like ?", new String[]{socialID}, null, null, null);
		
			if(cursorPhone!=null) {
				if(cursorPhone.moveToFirst()) {
					birthdayEntity = convertToBirthdayEntity(cursorPhone);
				}
				
				cursorPhone.close();
			}
		}
		return birthdayEntity;
	}
	
	public BirthdayEntity getBirthdayByPhoneNumber(String phoneNumber) {
		BirthdayEntity birthdayEntity=null;
		if(phoneNumber!=null) {
			// Same LIKE match on PHONE_NUMBER. The number must equal the stored text apart from
			// ASCII case and wildcards, so "+1 555" will not find "1555".
			Cursor cursorPhone = getReadableDB().query(mTableType.getTableName(), null, ""+"PHONE_NUMBER like ?", new String[]{phoneNumber}, null, null, null);
			if(cursorPhone!=null) {
				if(cursorPhone.moveToFirst()) {
					birthdayEntity = convertToBirthdayEntity(cursorPhone);
				}
				
				cursorPhone.close();
			}
		}
		
		return birthdayEntity;
	}

	public ArrayList<BirthdayEntity> getAllBirthdays() {
		ArrayList<BirthdayEntity> birthdays = new ArrayList<BirthdayEntity>();
		// There is no selection or ordering, so rows come back in SQLite's default order, and an
		// empty table gives an empty list.
		Cursor cursor = getReadableDB().query(mTableType.getTableName(), null, null, null, null, null, null);
		if(cursor!=null) {
			while(cursor.moveToNext()) {
				birthdays.add(convertToBirthdayEntity(cursor));
			}
			
			cursor.close();
		}
		return birthdays;
	}

	/**
	 * Expects the cursor to sit on a row that has all eight columns. BIRTHDAY_DATE is read as a
	 * long, the rest as strings.
	 */
	private BirthdayEntity convertToBirthdayEntity(Cursor cursor) {
		BirthdayEntity birthdayEntity = new BirthdayEntity();
		
		birthdayEntity.setFirstName(cursor.getString(cursor.getColumnIndex("FIRST_NAME")));
		birthdayEntity.setLastName(cursor.getString(cursor.getColumnIndex("LAST_NAME")));
		birthdayEntity.setMiddleName(cursor.getString(cursor.getColumnIndex("MIDDLE_NAME")));
		birthdayEntity.setSmallPhotoUrl(cursor.getString(cursor.getColumnIndex("SMALLPICTURE_URL")));
		birthdayEntity.setSocialID(cursor.getString(cursor.getColumnIndex("SOCIAL_ID")));
		birthdayEntity.setContactKey(cursor.getString(cursor.getColumnIndex("CONTACT_KEY")));
		birthdayEntity.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PHONE_NUMBER")));
		birthdayEntity.setBirthdayDate(cursor.getLong(cursor.getColumnIndex("BIRTHDAY_DATE")));
	
		return birthdayEntity;
	}
}
