package com.dormezo.birthdays.buisness.components;

import com.dormezo.birthdays.config.AppSettings;
import com.dormezo.birthdays.helpers.BirthdayAlarmsHelper;
import com.dormezo.birthdays.objects.AlarmObject;
import app.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class BCBirthdayAlarms {
	
	/**
	 * created alarms for birthdays with given date
	 * @param birthdaysDate
	 * @return an array of the alarms metadata objects that was created
	 */
	public Collection<AlarmObject> updateAlarmsByDate(Collection<Date> birthdaysDate, ArrayList<AlarmObject> alarmsToCancel) {
		// Alarms are cancelled before the empty-input check, so an empty date list still clears
		// them.
		if(alarmsToCancel!=null) {
			BirthdayAlarmsHelper.cancelAlarms(alarmsToCancel);
		}
		
		ArrayList<AlarmObject> createdAlarms = new ArrayList<AlarmObject>();
		
		if(CollectionUtils.isEmpty(birthdaysDate)) {
			return createdAlarms;
		}
		
		// Holds the alarm moments already set during this call, so birthdays that produce the same
		// moment get only one alarm.
		HashSet<AlarmDateAndTime> allAlarmsDateAndTime = new HashSet<AlarmDateAndTime>();
		
		Date nowDate = new Date();
		
		int hourAlertTime = AppSettings.INSTANCE.getBirthdayAlertTime().hour;
		int minuteAlertTime = AppSettings.INSTANCE.getBirthdayAlertTime().minute;
		
		for(Date birthday: birthdaysDate) {
			// Hour and minute come from the alert setting. Seconds and milliseconds keep the
			// current time's values.
			Date alarmDate = new Date();
			alarmDate.setHours(hourAlertTime);
			alarmDate.setMinutes(minuteAlertTime);
			
			alarmDate.setDate(birthday.getDate());
			alarmDate.setMonth(birthday.getMonth());
			alarmDate.setYear(birthday.getYear());
			
			if(alarmDate.before(nowDate)) {
				alarmDate.setYear(alarmDate.getYear()+1);
			}
			
			AlarmObject createdAlarm = updateAlarm(allAlarmsDateAndTime,new AlarmDateAndTime(alarmDate), alarmDate);
			if(createdAlarm!=null) {
				createdAlarms.add(createdAlarm);
			}
		}
		
		return createdAlarms;
	}
	
	/**
	 * Updates an alarm in Alarm Manager if there's a need to.
	 * @param alarmsDatesAndTimesSet 
	 * @param newKey an AlarmDateAndTime object representing the new alarm
	 * @param newDate
	 */
	private AlarmObject updateAlarm(Set<AlarmDateAndTime> alarmsDatesAndTimesSet, AlarmDateAndTime newKey,Date newDate) {
		// Returns null for a moment already in the set, so the caller adds nothing for it.
		if(!alarmsDatesAndTimesSet.contains(newKey)) {
			AlarmObject createdAlarm = BirthdayAlarmsHelper.setOnetimeAlarm(newDate);
			alarmsDatesAndTimesSet.add(newKey);
			return createdAlarm;
		} else {
			return null;
		}
	}

	/**
	 * Helper class that only objects of its type considered to be equals if alarm date and time are equal
	 */
	private static class AlarmDateAndTime {
		private final Date mDate;
		
		public AlarmDateAndTime(Date date) {
			mDate = date;
		}
		
		@Override
		public int hashCode() {
			// Equal moments give equal sums, as equals requires. Different moments may share a
			// sum, which only slows lookup. Seconds are ignored, as in equals.
			return mDate.getDate() + mDate.getHours() + mDate.getMinutes() + mDate.getMonth() + mDate.getYear();
		}

		@Override
		public boolean equals(Object o) {
			AlarmDateAndTime other=(AlarmDateAndTime)o;
			
			return (other!=null && (other.mDate.getDate()==mDate.getDate() && other.mDate.getHours()==mDate.getHours() && other.mDate.getMinutes()==mDate.getMinutes() && other.mDate.getMonth()==mDate.getMonth() && other.mDate.getYear()==mDate.getYear()));
		}
	}
}
