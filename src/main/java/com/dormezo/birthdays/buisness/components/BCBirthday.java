/*
 * Business layer over stored birthdays. Each method creates a fresh DABirthday and forwards to it,
 * converting BirthdayEntity rows into BirthdayObject where callers want friend-info objects.
 */
package com.dormezo.birthdays.buisness.components;

import com.dormezo.birthdays.data.access.DABirthday;
import com.dormezo.birthdays.entities.BirthdayEntity;
import com.dormezo.birthdays.objects.BirthdayObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BCBirthday {

	public ArrayList<BirthdayEntity> getAllBirthdays() {
		return new DABirthday().getAllBirthdays();
	}

	public BirthdayObject getBirthdayBySocialId(String socialId) {
		BirthdayEntity birthdayEntity = new DABirthday().getBirthdayBySocialId(socialId);
		// When no row matches, or the id is null (DABirthday skips the query), null comes back
		// instead of a converted object.
		return birthdayEntity!=null ? birthdayEntity.toFriendInfoObject() : null;
	}
	
	public BirthdayObject getBirthdayByPhoneNumber(String phoneNumber) {
		BirthdayEntity birthdayEntity = new DABirthday().getBirthdayByPhoneNumber(phoneNumber);
		return  birthdayEntity!=null ? birthdayEntity.toFriendInfoObject() : null;
	}
	
	/**
	 * Builds a new list in the order DABirthday reads the rows. An empty table gives an empty
	 * collection, not null.
	 */
	public Collection<BirthdayObject> getAllBirthdaysAsFriendInfoObjects() {
		DABirthday daBirthday=new DABirthday();
		
		Collection<BirthdayObject> friendInfoObjects = new ArrayList<BirthdayObject>();
		
		for(BirthdayEntity birthdayEntity: daBirthday.getAllBirthdays()){
			friendInfoObjects.add(birthdayEntity.toFriendInfoObject());
		}
		
		return friendInfoObjects;
	}

	public void saveBirthdays(List<BirthdayEntity> birthdays) {
		new DABirthday().save(birthdays);
	}

	public void deleteAllBirthdaysFromDB() {
		new DABirthday().deleteAllData();		
	}
}
