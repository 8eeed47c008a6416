// Stand-in for squidb's SquidCursor (squidb is not served): a cursor whose rows are models of T.
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.yahoo.squidb.sql.Property;

public class SquidCursor<T> extends CursorWrapper {
    public SquidCursor(Cursor cursor) {
        super(cursor);
    }

    /** The value of the property's column in the current row, or null when absent. */
    public <P> P get(Property<P> property) {
        int index = getColumnIndex(property.getName());
        if (index < 0 || isNull(index)) return null;
        switch (getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return property.cast(getLong(index));
            case Cursor.FIELD_TYPE_FLOAT:
                return property.cast(getDouble(index));
            default:
                return property.cast(getString(index));
        }
    }
}
