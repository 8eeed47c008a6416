/*
 * Base class for turning social network data into a Serializable object, with a shared helper that
 * parses birthday strings. convertStringToDate tests a string against three regex patterns in
 * turn. It then parses with the full or partial pattern, which subclasses may replace by
 * overriding getFullBirthdatePattern and getPartialBirthdatePattern.
 */
package com.dormezo.sn_managers.base.assemblers;

import androidx.annotation.NonNull;

import app.util.StringUtils2;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import logging.Logger;

/**
 * The abstract class for assembling {@link Serializable} objects from social network data
 */
public abstract class SMSNNetworkDataAssembler<T extends Serializable> {
    /**
     * String.matches tests the whole string. ANY needs only a number, a dot or slash, and another
     * number, followed by anything. FULL needs a third part of exactly four digits, and PARTIAL
     * allows exactly two numbers.
     */
    private static final String ANY_DATE_REGEX_PATTERN = "(\\d+)(\\.|\\/)(\\d+)(.*)";
    private static final String FULL_DATE_REGEX_PATTERN = "(\\d+)(\\.|\\/)(\\d+)(\\.|\\/)([\\d]{4})";
    private static final String PARTIAL_DATE_REGEX_PATTERN = "(\\d+)(\\.|\\/)(\\d+)";

    @NonNull
    public abstract T assemble();

    /**
     * Parses a birthdate given either with a year or without one; a date without a year gets the year 1604
     */
    protected Date convertStringToDate(String dateStr) {
        if (StringUtils2.isEmpty(dateStr)) {
            return null;
        }

        if (!dateStr.matches(ANY_DATE_REGEX_PATTERN)) {
            Logger.logWarning("date string " + dateStr + " doesn't match birthday date pattern");
            return null;
        }

        // For example, "12.25.1990" becomes "12/25/1990" and parses with MM/dd/yyyy. If parsing
        // throws, control falls through, and a three-part string cannot match the partial pattern.
        if (dateStr.matches(FULL_DATE_REGEX_PATTERN)) {
            try {
                dateStr = dateStr.replaceAll("\\.", "\\/"); //some SN return birthdate with dots
                final SimpleDateFormat dateFormatter = new SimpleDateFormat(getFullBirthdatePattern(), Locale.getDefault());
                return dateFormatter.parse(dateStr);
            } catch (ParseException e) {
                Logger.logThrowable(e);
            }
        }

        if (dateStr.matches(PARTIAL_DATE_REGEX_PATTERN)) {
            try {
                dateStr = dateStr.replaceAll("\\.", "\\/"); //some SN return birthdate with dots
                // For example, "12.25" becomes "12/25" and is parsed as "12/25/1604". Lenient
                // parsing rolls an out-of-range month such as 13 into 1605, and setting YEAR
                // afterwards puts the date back in 1604.
                Date date = new SimpleDateFormat(getPartialBirthdatePattern() + "/yyyy", Locale.getDefault()).parse(dateStr + "/1604");
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTime(date);
                calendar.set(Calendar.YEAR, 1604);
                return calendar.getTime();
            } catch (ParseException e) {
                Logger.logThrowable(e);
            }

        }

        // Strings such as "12/25/90", which match ANY but neither stricter pattern, end here, as
        // do failed parses.
        Logger.logWarning("failed to parse birthday string " + dateStr + " doesn't match birthday date pattern");
        return null;
    }

    public String getFullBirthdatePattern() {
        return "MM/dd/yyyy";
    }

    public String getPartialBirthdatePattern() {
        return "MM/dd";
    }
}
