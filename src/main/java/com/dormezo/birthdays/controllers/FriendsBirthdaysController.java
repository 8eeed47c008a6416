package com.dormezo.birthdays.controllers;

import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.birthdays.workflows.WFFriendsBirthdays;

import java.util.Collection;
import java.util.List;

public class FriendsBirthdaysController {
	
	/**
	 * Updates birthdays alarm using a manager
	 * @param friendsInfoObjectsList
	 */
	public synchronized void updateAlarms(List<BirthdayObject> friendsInfoObjectsList) {
		// A new WFFriendsBirthdays is made per call. The synchronized methods exclude each other
		// only on this controller instance.
		new WFFriendsBirthdays().updateAlarms(friendsInfoObjectsList);
	}
	
	/**
	 * Returns the birthday of a friend represented by his/her social id.
	 * @param socialId
	 * @return
	 */
	public synchronized BirthdayObject getBirthdayBySocialId(String socialId) {
		return new WFFriendsBirthdays().getBirthdayBySocialId(socialId);
	}
	
	/**
	 * Returns the birthday of a friend represented by his/her phone number.
	 * @param phoneNumber
	 * @return
	 */
	public synchronized BirthdayObject getBirthdayByPhoneNumber(String phoneNumber) {
		return new WFFriendsBirthdays().getBirthdayByPhoneNumber(phoneNumber);
	}
	
	/**
	 * Returns the DB copy of the friends birthdays information in the Friend Birthdays SDK.
	 * @return
	 */
	public synchronized Collection<BirthdayObject> getFriendsBirthdaysFromDB() {
		return new WFFriendsBirthdays().getBirthdaysFromDB();
	}
	
	/**
	 * Does friends birthdays request and updates the DB and the alarms.
	 */
	public void doFriendsBirthdaysRequestAndUpdateAlarmsFromDB() {
		// Not synchronized, so it can run at the same time as the other methods of this
		// controller.
		new WFFriendsBirthdays().doFriendsBirthdaysRequestAndUpdateAlarmsFromDB();		
	}
	
}
