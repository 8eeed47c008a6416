/*
 * Base type for rows that DBManager can insert: each subclass supplies its column values as
 * ContentValues.
 */
package com.dormezo.birthdays.infrastructure.general;

import android.content.ContentValues;

public abstract class Entity {

    public abstract ContentValues toContentValues();
}
