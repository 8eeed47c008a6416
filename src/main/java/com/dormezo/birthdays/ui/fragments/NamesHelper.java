/*
 * Splits one free-text name into the first, middle, last and suffix fields of a new
 * ContactNameHolder, and joins a BirthdayObject's first and last names back with a space.
 */
package com.dormezo.birthdays.ui.fragments;

import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.dormezo.birthdays.helpers.StringHelper;
import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.entities.ContactNameHolder;

import java.util.regex.Pattern;

public class NamesHelper {

    /**
     * Matches a whole token made of two or more capital I's (II, III) or lowercase jr with an
     * optional dot; the match is case-sensitive.
     */
    private final static String NAME_SUFFIX_REGEX = "^(I(I+)|jr(\\.)?)$";

    public static ContactNameHolder generateContactName(String fullName) {
        ContactNameHolder contactName = new ContactNameHolder();
        splitContactNames(contactName, fullName);
        return contactName;
    }

    @Nullable
    public static String getFullName(@Nullable BirthdayObject birthdayObject) {
        return birthdayObject == null ? null : StringHelper.join(' ', birthdayObject.getFirstName(), birthdayObject.getLastName());
    }

    private static void splitContactNames(ContactNameHolder namesHolder, String fullName) {
        if (fullName == null) {
            return;
        }

        // Leading whitespace is stripped so split yields no empty first piece; the limit of 4
        // leaves everything after the third break in the last piece, so "Anna Maria de la Cruz"
        // gives middle Maria, last de and suffix "la Cruz".
        String[] names = StringUtils2.trimStart(fullName).split("\\s+", 4);
        if (names.length > 0) {
            namesHolder.firstName = names[0];
            if (names.length > 1) {
                if (names.length > 2) {
                    String possibleLastName = names[2];
                    // A suffix in third place means there is no middle name: "John Smith III"
                    // gives last name Smith and suffix III.
                    if (Pattern.matches(NAME_SUFFIX_REGEX, possibleLastName)) {
                        namesHolder.lastName = names[1];
                        namesHolder.suffix = possibleLastName;
                    } else {
                        namesHolder.middleName = names[1];
                        namesHolder.lastName = possibleLastName;
                        if (names.length > 3) {
                            namesHolder.suffix = names[3];
                        }
                    }
                } else {
                    namesHolder.lastName = names[1];
                }
            }
        }
    }
}
