/*
 * Generic base for per-table data access. A subclass fixes its table type in the constructor, and
 * the inherited save, delete and handle methods forward to the shared DBManager singleton with
 * that table.
 */
package com.dormezo.birthdays.infrastructure.general;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class BaseDataAccess<E extends Entity> {

    protected DBManager.TableType mTableType;

    public BaseDataAccess(DBManager.TableType tableType) {
        mTableType = tableType;
    }

    public void save(E item) {
        DBManager.INSTANCE.insertEntity(mTableType, item);
    }

    public void save(List<E> list) {
        // Inserts the whole list in one transaction, so either every row is kept or none is.
        DBManager.INSTANCE.insertEntities(mTableType, list);
    }

    public void deleteAllData() {
        DBManager.INSTANCE.deleteAllData(mTableType);
    }

    public SQLiteDatabase getReadableDB() {
        return DBManager.INSTANCE.getReadableDB();
    }

    public SQLiteDatabase getWritableDB() {
        return DBManager.INSTANCE.getWritableDB();
    }
}
