// Stand-in for squidb's Table (squidb is not served): name, columns and row id property.
package com.yahoo.squidb.sql;

public class Table {
    private final Class<?> modelClass;
    private final Property<?>[] properties;
    private final String name;
    private final String tableConstraint;
    private Property.LongProperty rowIdProperty;

    /**
     * databaseName is ignored here, whereas squidb's Table uses it to qualify the table name.
     */
    public Table(Class<?> modelClass, Property<?>[] properties, String name, String databaseName, String tableConstraint) {
        this.modelClass = modelClass;
        this.properties = properties;
        this.name = name;
        this.tableConstraint = tableConstraint;
    }

    public String getName() {
        return name;
    }

    public Property<?>[] getProperties() {
        return properties;
    }

    public void setRowIdProperty(Property.LongProperty rowIdProperty) {
        this.rowIdProperty = rowIdProperty;
    }

    public Property.LongProperty getRowIdProperty() {
        return rowIdProperty;
    }
}
