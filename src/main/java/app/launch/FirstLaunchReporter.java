/*
 * Reports the app's first launch to the general web service, passing the referral code and source
 * stored in AppPreferences, then asks the call-history widgets to redraw.
 */
package app.launch;

import android.Manifest;

import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import app.prefs.AppPreferences;
import logging.Logger;

import com.dormezo.app_widgets.calls_history.CallsHistoryAppWidgetProvider;
import com.dormezo.web_services.smartcloud.SMServicesFacade;
import com.dormezo.web_services.smartcloud.general.GeneralWebService;

public class FirstLaunchReporter {
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @WorkerThread
    public void reportFirstLaunch() {
        // The request runs on its own thread, so this method returns without waiting for the
        // network, and any exception there is only logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    GeneralWebService generalService = SMServicesFacade.INSTANCE.getGeneralService();
                    AppPreferences preferences = AppPreferences.INSTANCE;
                    generalService.sendFirstLaunch(
                            preferences.getReferralCodeFromMarket(),
                            preferences.getReferralSource()
                    );
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
        }.start();

        // Called as soon as the thread starts, so the widgets update whether or not the report
        // succeeds.
        CallsHistoryAppWidgetProvider.updateAllWidgets();
    }
}
