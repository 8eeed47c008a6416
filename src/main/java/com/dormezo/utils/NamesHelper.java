/*
 * Splits, joins and compares personal names. splitContactNames breaks a string on whitespace into
 * the first, middle, last and suffix fields of a ContactNameHolder, and getFullName joins the
 * non-empty parts with single spaces. getDiff uses both to score how far a typed name is from
 * another name, as a Levenshtein distance divided by string length, and it takes the worse of a
 * whole-name score and a first-token score. normalizeName filters characters and rejoins the text
 * split at its first space.
 */
package com.dormezo.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.dormezo.entities.ContactNameHolder;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class NamesHelper {

    /**
     * Matches a whole token made of two or more capital I's (II, III, ...) or "jr" with an
     * optional trailing dot. The match is case-sensitive, so "Jr" and "iii" do not match.
     */
    private static final String NAME_SUFFIX_REGEX = "^(I(I+)|jr(\\.)?)$";

    @NonNull
    public static ContactNameHolder generateContactName(@NonNull String firstName, @Nullable String lastName){
        ContactNameHolder contactNameHolder = new ContactNameHolder();
        StringBuilder stringBuilder = new StringBuilder(firstName);
        if(lastName != null && !StringUtils2.isEmpty(lastName)){
            stringBuilder.append(" ");
            stringBuilder.append(lastName);
        }
        splitContactNames(contactNameHolder, stringBuilder.toString());
        return contactNameHolder;
    }

    /**
     * Returns 0 for names that match after normalization, and larger values as they differ more.
     * Both inputs are made non-null by toStringSafe, passed through StringUtils2.replaceNonLetters
     * and lowercased, and are then split into name parts.
     */
    public static float getDiff(@Nullable String photoFullName, @Nullable String nameTypedByUser) {
        String photoFullNameSafe = StringUtils2.toStringSafe(photoFullName);
        String nameTypedByUserSafe = StringUtils2.toStringSafe(nameTypedByUser);

        String photoFullName_NormalizedLowerCase = StringUtils2.replaceNonLetters(photoFullNameSafe, "", true).toLowerCase();
        String nameTypedByUser_NormalizedLowerCase = StringUtils2.replaceNonLetters(nameTypedByUserSafe, "", true).toLowerCase();


        ContactNameHolder photoNameHolder = NamesHelper.generateContactName(photoFullName_NormalizedLowerCase);
        ContactNameHolder inputNameHolder = NamesHelper.generateContactName(nameTypedByUser_NormalizedLowerCase);

        String photoFullName_FirstName_Normalized = StringUtils2.toStringSafe(photoNameHolder.firstName);

        String inputName_FirstName_Normalized = StringUtils2.toStringSafe(inputNameHolder.firstName);
        String inputName_LastName_Normalized = StringUtils2.toStringSafe(inputNameHolder.lastName);
        String inputName_MiddleName_Normalized = StringUtils2.toStringSafe(inputNameHolder.middleName);
        String inputName_FullName_FirstLast_Normalized = getFullName(inputName_FirstName_Normalized, inputName_MiddleName_Normalized, inputName_LastName_Normalized).toLowerCase();
        String inputName_FullName_LastFirst_Normalized = getFullName(inputName_LastName_Normalized, inputName_MiddleName_Normalized, inputName_FirstName_Normalized.toLowerCase());

        float splitLevenshtein;
        // The whole-name score is the smaller distance against the typed name in first-middle-last
        // and in last-middle-first order, divided by the longer of the photo string and the
        // first-last string. For example, a minimum distance of 2 with a longer length of 10 gives
        // 0.2.
        float levenstein1 = StringUtils.getLevenshteinDistance(photoFullName_NormalizedLowerCase, inputName_FullName_FirstLast_Normalized);
        float levenstein2 = StringUtils.getLevenshteinDistance(photoFullName_NormalizedLowerCase, inputName_FullName_LastFirst_Normalized);
        splitLevenshtein = Math.min(levenstein1, levenstein2);
        splitLevenshtein /= Math.max(photoFullName_NormalizedLowerCase.length(), inputName_FullName_FirstLast_Normalized.length());

        // The first-token score compares the photo name's first part with both the typed first
        // name and the typed last name. It keeps the smaller distance and divides it by the longer
        // string of that pair, and on a tie the first-name pair is used.
        float firstNamePartStartsWithDiff = StringUtils.getLevenshteinDistance(photoFullName_FirstName_Normalized, inputName_FirstName_Normalized);
        float lastNamePartStartsWithDiff = StringUtils.getLevenshteinDistance(photoFullName_FirstName_Normalized, inputName_LastName_Normalized);
        float levenshtein = Math.min(firstNamePartStartsWithDiff, lastNamePartStartsWithDiff);
        if (levenshtein == firstNamePartStartsWithDiff) {
            firstNamePartStartsWithDiff /= Math.max(photoFullName_FirstName_Normalized.length(), inputName_FirstName_Normalized.length());
            levenshtein = firstNamePartStartsWithDiff;
        } else {
            lastNamePartStartsWithDiff /= Math.max(photoFullName_FirstName_Normalized.length(), inputName_LastName_Normalized.length());
            levenshtein = lastNamePartStartsWithDiff;
        }

        // Taking the larger score means a name scores low only when it is close both as a whole
        // and in its first part. For example, scores of 0.2 and 0.5 give 0.5.
        return Math.max(splitLevenshtein, levenshtein);
    }


    @NonNull
    public static String getFullName(@Nullable String firstName, @Nullable String middleName, @Nullable String lastName) {
        StringBuilder fullNameBuilder = new StringBuilder();

        if (!StringUtils2.isEmpty(firstName)) {
            fullNameBuilder.append(firstName);
        }

        if (!StringUtils2.isEmpty(middleName)) {
            if (fullNameBuilder.length() != 0)
                fullNameBuilder.append(" ").append(middleName);
            else
                fullNameBuilder.append(middleName);
        }

        if (!StringUtils2.isEmpty(lastName)) {
            if (fullNameBuilder.length() != 0)
                fullNameBuilder.append(" ").append(lastName);
            else
                fullNameBuilder.append(lastName);
        }

        return fullNameBuilder.toString();
    }

    /**
     * Removes each "/n" sequence, trims, and keeps only letters, whitespace and hyphens. It then
     * splits the text at its first space into at most two tokens and rejoins them through
     * getFullName. For example, "Anne-Marie Lee 2nd" becomes "Anne-Marie Lee nd", because the
     * digit is dropped and the second token holds the rest of the text.
     */
    public static String normalizeName(@NonNull String name) {
        name = name.replace("/n", "").trim();

        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isLetter(c) || Character.isWhitespace(c) || c == '-')
                sb.append(c);
        }

        name = sb.toString();

        String[] tokens = StringUtils.splitByWholeSeparator(name, " ", 2);
        if (tokens == null || tokens.length == 0) {
            return name;
        } else if (tokens.length == 1) {
            return tokens[0];
        } else {
            return getFullName(tokens[0], null, tokens[1]);
        }
    }

    /**
     * Trims only leading whitespace, then splits on runs of whitespace into at most four parts,
     * and the last part holds any remaining text. One part fills the first name, and two parts
     * give first and last. With three or more, a third part that matches NAME_SUFFIX_REGEX makes
     * the second part the last name and the third the suffix, so "Bob Lee III" gives last "Lee"
     * and suffix "III". Otherwise the second part is the middle name, the third the last name, and
     * any fourth part becomes the suffix, so "Ann Marie Lee Smith Jr" gets the suffix "Smith Jr".
     */
    private static void splitContactNames(ContactNameHolder contactNameHolder, @Nullable String fullName) {
        if (fullName == null) {
            return;
        }

        fullName = StringUtils2.trimStart(fullName);
        // A positive limit keeps a trailing empty part, so an input of "Bob " yields the parts
        // "Bob" and "", and the last name is then set to "".
        String nameParts[] = fullName.split("\\s+", 4);

        if (nameParts.length > 0) {
            contactNameHolder.firstName = nameParts[0];
            if (nameParts.length > 1) {
                if (nameParts.length > 2) {
                    String nextPart = nameParts[2];
                    if (Pattern.matches(NAME_SUFFIX_REGEX, nextPart)) {
                        contactNameHolder.lastName = nameParts[1];
                        contactNameHolder.suffix = nextPart;
                    } else {
                        contactNameHolder.middleName = nameParts[1];
                        contactNameHolder.lastName = nextPart;
                        if (nameParts.length > 3) {
                            contactNameHolder.suffix = nameParts[3];
                        }
                    }
                } else {
                    contactNameHolder.lastName = nameParts[1];
                }
            }
        }
    }

    @NonNull
    public static ContactNameHolder generateContactName(@Nullable String fullName) {
        ContactNameHolder contactNameHolder = new ContactNameHolder();
        splitContactNames(contactNameHolder, fullName);
        return contactNameHolder;
    }

}
