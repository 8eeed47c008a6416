/*
 * A final BaseDao subclass that reports, through an empty list, that it needs no type converters.
 */
package app.calllog.dao;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public final class CallRecordDatabaseRequirements extends BaseDao {

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

}
