// Stand-in for squidb's Property (squidb is not served): a named, typed column of a table.
package com.yahoo.squidb.sql;

public abstract class Property<T> {
    private final TableModelName tableModelName;
    private final String name;
    private final String columnDefinition;

    protected Property(TableModelName tableModelName, String name, String columnDefinition) {
        this.tableModelName = tableModelName;
        this.name = name;
        this.columnDefinition = columnDefinition;
    }

    public String getName() {
        return name;
    }

    public String getColumnDefinition() {
        return columnDefinition;
    }

    /** Turns a stored value (from a cursor, ContentValues or map) into this column's type. */
    public abstract T cast(Object value);

    public static class LongProperty extends Property<Long> {
        public LongProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public LongProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        public Long cast(Object value) {
            if (value == null) return null;
            if (value instanceof Number) return ((Number) value).longValue();
            return Long.parseLong(value.toString());
        }
    }

    public static class IntegerProperty extends Property<Integer> {
        public IntegerProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public IntegerProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        public Integer cast(Object value) {
            if (value == null) return null;
            if (value instanceof Number) return ((Number) value).intValue();
            return Integer.parseInt(value.toString());
        }
    }

    public static class StringProperty extends Property<String> {
        public StringProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public StringProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        public String cast(Object value) {
            return value == null ? null : value.toString();
        }
    }
}
