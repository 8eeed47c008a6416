/*
 * Checks that the calls-history home-screen widget lists calls from the device call log. Two calls
 * are written to the call log, imported through CallLogReader, and a widget instance is created.
 * The widget's RemoteViewsFactory is then driven through its lifecycle and must report one row for
 * each call.
 */
package com.dormezo.app_widgets.calls_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.RemoteViewsService;
import app.contacts.util.CallLogReader;
import app.prefs.AppPreferences;
import com.dormezo.syncmeapp.R;
import host.HostStandIns;
import host.TestSteps;
import host.standin.PhoneHostStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallsHistoryWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
        AppPreferences.INSTANCE.setCountryName("US");
    }

    @Test
    public void widgetListsRecentCalls() {
        long now = System.currentTimeMillis();
        // Both calls are in the last two minutes: a missed call 60 s ago with duration 0, and a
        // 30-second outgoing call 120 s ago.
        PhoneHostStandIn.logCall(app, "+12025550111", CallLog.Calls.MISSED_TYPE, now - 60_000, 0);
        PhoneHostStandIn.logCall(app, "+12025550122", CallLog.Calls.OUTGOING_TYPE, now - 120_000, 30);
        CallLogReader.INSTANCE.importRecentCalls(app);
        // The shadow AppWidgetManager returns the new widget's id, which the factory intent
        // carries so the service knows which widget it serves.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CallsHistoryAppWidgetProvider.class, R.layout.app_widget__calls_history);
        Intent intent = new Intent(app, CallsHistoryAppWidgetProvider.RecentCallsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(CallsHistoryAppWidgetProvider.RecentCallsService.class).onGetViewFactory(intent);
        // onCreate comes before onDataSetChanged, the order the widget host uses; getCount and
        // getViewAt are read only after the data load.
        factory.onCreate();
        factory.onDataSetChanged();
        // A count of 2 shows both imported calls became rows, and row 0 must build a view.
        assertEquals(2, factory.getCount());
        assertNotNull(factory.getViewAt(0));
    }
}
