/*
 * Keeps stored friends' birthdays and their scheduled alarms in step. updateAlarms schedules
 * alarms from a fresh list and then replaces the stored rows with it.
 * doFriendsBirthdaysRequestAndUpdateAlarmsFromDB reschedules from the rows already stored, and
 * removeAllBirthdays deletes the rows and cancels the saved alarms. Every method creates new
 * BCBirthday or BCBirthdayAlarms instances. The only state carried between calls is the alarm
 * collection kept in BirthdaysConfigManager.INSTANCE.
 */
package com.dormezo.birthdays.workflows;

import com.dormezo.birthdays.buisness.components.BCBirthday;
import com.dormezo.birthdays.buisness.components.BCBirthdayAlarms;
import com.dormezo.birthdays.config.BirthdaysConfigManager;
import com.dormezo.birthdays.entities.BirthdayEntity;
import com.dormezo.birthdays.helpers.BirthdateHelper;
import com.dormezo.birthdays.helpers.BirthdayAlarmsHelper;
import com.dormezo.birthdays.objects.AlarmObject;
import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.syncmecore.log.ErrorLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class WFFriendsBirthdays {

    public BirthdayObject getBirthdayBySocialId(String socialId) {
        return new BCBirthday().getBirthdayBySocialId(socialId);
    }

    public BirthdayObject getBirthdayByPhoneNumber(String phoneNumber) {
        return new BCBirthday().getBirthdayByPhoneNumber(phoneNumber);
    }

    public Collection<BirthdayObject> getBirthdaysFromDB() {
        return new BCBirthday().getAllBirthdaysAsFriendInfoObjects();
    }

    /**
     * Alarms are computed from the incoming list before the database is touched, so they reflect
     * the new data even while the old rows are still stored.
     */
    public void updateAlarms(List<BirthdayObject> birthdays) {
        updateAlarmsAndSaveToPreferences(birthdays);
        replacePersistedBirthdaysWithNewOnes(birthdays);
    }

    /**
     * Makes no request of its own: it reloads the stored birthdays, reschedules their alarms and
     * returns true unconditionally.
     */
    public boolean doFriendsBirthdaysRequestAndUpdateAlarmsFromDB() {
        ErrorLogger.log("doFriendsBirthdaysRequestAndUpdateAlarmsFromDB - Start");
        final Collection<BirthdayObject> birthdaysFromDb = getBirthdaysFromDB();
        updateAlarmsAndSaveToPreferences(birthdaysFromDb);

        ErrorLogger.log("doFriendsBirthdaysRequestAndUpdateAlarmsFromDB - Finish");
        return true;
    }

    public void removeAllBirthdays() {
        // Remove all birthdays from DB
        final BCBirthday bcBirthday = new BCBirthday();
        bcBirthday.deleteAllBirthdaysFromDB();

        new BCBirthdayAlarms();
        // The saved alarm list can be null, for example when none were ever saved, hence the check
        // before cancelling.
        ArrayList<AlarmObject> alarmsList = BirthdaysConfigManager.INSTANCE.getAlarms();

        // If we have any alarms then cancel them
        if (alarmsList != null) {
            BirthdayAlarmsHelper.cancelAlarms(alarmsList);
        }
    }

    /************************* Private Helpers Methods *************************/

    private void updateAlarmsAndSaveToPreferences(Collection<BirthdayObject> birthdaysFromDb) {
        // Update the local friends birthdays alarms
        final BCBirthdayAlarms alarmsBC = new BCBirthdayAlarms();
        Collection<Date> datesToUpdateAlarmsWith = generateFriendsBirthdates(birthdaysFromDb);
        // The new dates are reconciled against the alarms saved last time. The result is saved
        // straight back, so the next call treats it as the previous alarm set.
        final Collection<AlarmObject> alarmCollection = alarmsBC.updateAlarmsByDate(datesToUpdateAlarmsWith, BirthdaysConfigManager.INSTANCE.getAlarms());

        //save alarms to preference
        BirthdaysConfigManager.INSTANCE.saveAlarms(alarmCollection);
    }

    private void replacePersistedBirthdaysWithNewOnes(List<BirthdayObject> birthdaysFromServer) {
        // Update the friend's information in DB
        final BCBirthday bcBirthday = new BCBirthday();
        // Every stored row is deleted first, so the table ends up holding exactly the given list
        // rather than a merge with the old rows.
        bcBirthday.deleteAllBirthdaysFromDB();
        List<BirthdayEntity> entities = new ArrayList<>();
        for (BirthdayObject birthdayEntity : birthdaysFromServer) {
            entities.add(birthdayEntity.toBirthdayEntity());
        }
        bcBirthday.saveBirthdays(entities);
    }

    private Collection<Date> generateFriendsBirthdates(Collection<BirthdayObject> friendsbirthdaysInfo) {
        // Produces one date per birthday, in input order and keeping duplicates.
        Collection<Date> friendsBirthdaysDates = new ArrayList<>();
        // All next-birthday dates are computed against this single instant, so every entry uses
        // the same reference time.
        Date now = new Date();
        for (BirthdayObject birthdayObject : friendsbirthdaysInfo) {
            Date birthdayDate = new Date(birthdayObject.getBirthday());
            Date nextBdDate = new Date();
            // nextBdDate is an output parameter, filled in place with the next occurrence of the
            // birthday after now.
            BirthdateHelper.calculateNextBirthDate(/*out*/nextBdDate, birthdayDate, now);
            friendsBirthdaysDates.add(nextBdDate);
        }
        return friendsBirthdaysDates;
    }

}
