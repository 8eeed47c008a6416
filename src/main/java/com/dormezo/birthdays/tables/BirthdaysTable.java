/*
 * Describes the birthday table's columns and builds the SQL column definitions for it. The
 * constructor ties the table to DBManager.TableType.BIRTHDAY, and getCreateColumnsStatement lists
 * each column with its SQLite type.
 */
package com.dormezo.birthdays.tables;

import com.dormezo.birthdays.infrastructure.general.DBManager;
import com.dormezo.birthdays.infrastructure.general.Table;

public class BirthdaysTable extends Table {

    public BirthdaysTable() {
        super(DBManager.TableType.BIRTHDAY);
    }

    /**
     * Table's columns
     */
    public static final String COL_ID_NAME = "ID";
    public static final String COL_FIRST_NAME = "FIRST_NAME";
    public static final String COL_MIDDLE_NAME = "MIDDLE_NAME";
    public static final String COL_LAST_NAME = "LAST_NAME";
    public static final String COL_SOCIAL_ID = "SOCIAL_ID";
    public static final String COL_BIRTHDAY_DATE = "BIRTHDAY_DATE";
    /**
     * The column name stored in SQL is SMALLPICTURE_URL, with no underscore between SMALL and
     * PICTURE, so queries must use this constant rather than spelling the name out.
     */
    public static final String COL_SMALL_PICTURE_URL = "SMALLPICTURE_URL";
    public static final String COL_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String COL_CONTACT_KEY = "CONTACT_KEY";
    public static final String COL_BIG_PICTURE_URL = "BIG_PICTURE_URL";

    @Override
    protected String getCreateColumnsStatement() {
        StringBuilder builder = new StringBuilder();
        builder.append(COL_ID_NAME).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(COL_FIRST_NAME).append(" TEXT, ");
        builder.append(COL_MIDDLE_NAME).append(" TEXT, ");
        builder.append(COL_LAST_NAME).append(" TEXT, ");

        builder.append(COL_SOCIAL_ID).append(" TEXT, ");
        builder.append(COL_BIRTHDAY_DATE).append(" DATE, ");
        builder.append(COL_SMALL_PICTURE_URL).append(" TEXT, ");

        builder.append(COL_BIG_PICTURE_URL).append(" TEXT, ");
        builder.append(COL_PHONE_NUMBER).append(" TEXT, ");
        builder.append(COL_CONTACT_KEY).append(" TEXT");
        return builder.toString();
    }
}
