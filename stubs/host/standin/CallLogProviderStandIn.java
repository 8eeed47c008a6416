// Stands in for the phone's call log provider (authority call_log): the calls table, content://call_log/calls[/#],
// with the columns the phone writes after a call and this app reads.
package host.standin;

import android.net.Uri;
import android.provider.CallLog;

public class CallLogProviderStandIn extends TableProviderStandIn {
    public CallLogProviderStandIn() {
        super("calls", "CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, presentation INTEGER NOT NULL DEFAULT 1,"
                + " type INTEGER, date INTEGER, duration INTEGER NOT NULL DEFAULT 0, new INTEGER NOT NULL DEFAULT 1,"
                + " is_read INTEGER NOT NULL DEFAULT 0, name TEXT, numbertype INTEGER, numberlabel TEXT, normalized_number TEXT,"
                + " countryiso TEXT)");
    }

    @Override
    String rows(Uri uri) {
        if (!CallLog.AUTHORITY.equals(uri.getAuthority()) || uri.getPathSegments().isEmpty()
                || !"calls".equals(uri.getPathSegments().get(0)) || uri.getPathSegments().size() > 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return idOf(uri);
    }
}
