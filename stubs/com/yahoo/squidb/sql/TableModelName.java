// Stand-in for squidb's TableModelName (squidb is not served).
package com.yahoo.squidb.sql;

public class TableModelName {
    public final Class<?> modelClass;
    public final String tableName;

    public TableModelName(Class<?> modelClass, String tableName) {
        this.modelClass = modelClass;
        this.tableName = tableName;
    }
}
