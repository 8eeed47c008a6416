/*
 * Pairs each gender with a string key and a number and looks constants up by either. The string
 * lookup is exact and case-sensitive, and it returns UNDEFINED for empty or unmatched input.
 */
package com.dormezo.general.enums;

import app.util.StringUtils2;

public enum Gender {
    UNDEFINED("undefined", 0),
    MALE("male", 1),
    FEMALE("female", 2);

    private final String mTypeStr;
    private final int mTypeNum;

    Gender(String typeStr, int typeNum) {
        mTypeStr = typeStr;
        mTypeNum = typeNum;
    }

    public String getTypeStr() {
        return mTypeStr;
    }

    public int getTypeNum() {
        return mTypeNum;
    }

    public static Gender getTypeByStr(String typeStr) {
        if (StringUtils2.isEmpty(typeStr)) {
            return UNDEFINED;
        }

        for (Gender genderType : values()) {
            if (genderType.getTypeStr().equals(typeStr)) {
                return genderType;
            }
        }

        return UNDEFINED;
    }

    /**
     * An unmatched number, such as 3, yields null rather than UNDEFINED, so callers must check the
     * result.
     */
    public static Gender getTypeByNum(int typeNum) {
        for (Gender genderType : values()) {
            if (genderType.getTypeNum() == typeNum) {
                return genderType;
            }
        }

        return null;
    }
}
