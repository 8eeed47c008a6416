/*
 * Builds a table's CREATE TABLE statement from the table name in its TableType and the column
 * definitions a subclass supplies. For the birthday table the result reads "CREATE TABLE birthdays
 * (" followed by the columns and ")".
 */
package com.dormezo.birthdays.infrastructure.general;

public abstract class Table {

    protected final String mTableName;

    public Table(DBManager.TableType tableType) {
        mTableName = tableType.getTableName();
    }

    public String getCreateStatement() {

        StringBuilder createStatementBuilder = new StringBuilder();

        createStatementBuilder.append("CREATE TABLE ").append(mTableName).append(" (").append(getCreateColumnsStatement()).append(")");


        return createStatementBuilder.toString();
    }

    protected abstract String getCreateColumnsStatement();

}
