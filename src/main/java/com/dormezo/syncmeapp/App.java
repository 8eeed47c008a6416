package com.dormezo.syncmeapp;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Configuration;

import app.analytics.AppsFlyerTracker;
import app.contacts.util.NotificationChannels;
import app.helpdesk.HelpDeskManager;
import app.prefs.AppConstants;
import app.prefs.AppPreferences;
import app.report.CrashReporter;
import com.google.firebase.FirebaseApp;
import com.dormezo.ads_new.AdsManager;
import com.dormezo.db.DBProvider;
import com.dormezo.in_app_billing.InAppBillingHelper;
import com.dormezo.listeners.ConnectivityChangedBroadcastReceiver;
import logging.Logger;
import mecard.sync.RegistrationSetup;
import recording.RecordingFactory;


/**
 * The application. Callers reach the one instance under the names they use: App.INSTANCE,
 * App.instance, App.getInstance(), App.instance(), App.appInstance, and its context as
 * App.context, App.appContext, App.getAppContext(), App.appContext().
 */
public class App extends Application implements Configuration.Provider {

    public static App INSTANCE;
    public static App instance;
    public static App sInstance;
    public static App appInstance;
    public static Context context;
    public static Context appContext;

    private static final MutableLiveData<Boolean> doneLoading = new MutableLiveData<>(false);

    public static App getInstance() {
        return INSTANCE;
    }

    public static App instance() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context appContext() {
        return appContext;
    }

    /** True once what premium needs is loaded (see onCreate). */
    public static LiveData<Boolean> doneLoadingLiveData() {
        return doneLoading;
    }

    /** WorkManager starts on demand with this configuration (no start-up provider is declared). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = instance = sInstance = appInstance = this;
        context = appContext = getApplicationContext();
        // Logger reads its config on every error; it must be set before anything logs.
        Logger.INSTANCE.setConfig(new Logger.LogConfig(this));
        // Firebase (remote config, messaging) from this build's google_* settings in res/values.
        FirebaseApp.initializeApp(this);
        CrashReporter.INSTANCE.initialize(this);
        // Notifications check their channel before posting, so the channels exist from the start.
        NotificationChannels.INSTANCE.ensureChannels(this);
        DBProvider.getInstance().initialize(this);
        AppsFlyerTracker.INSTANCE.initialize(this);
        HelpDeskManager.INSTANCE.init(this);
        // The ad SDKs and the after-call waterfall settings; premium users still get no waterfall (AdsManager.createWaterfall).
        AdsManager.INSTANCE.initialize(this);
        // The call-recording library: its records database and the device's recording config.
        String token = AppPreferences.INSTANCE.getServerAccessToken(this);
        RecordingFactory.INSTANCE.initSdk(this, "android", token == null ? "" : token, AppConstants.appNameWithVersion);
        RegistrationSetup.INSTANCE.subscribeToRegistration();
        // Dispatches a ConnectivityEvent whenever the network comes or goes.
        ConnectivityChangedBroadcastReceiver.register(this);
        // Loading is done once the purchases are known (or billing failed), so premium users get no ad consent dialog.
        InAppBillingHelper.INSTANCE.getLiveData().observeForever(state -> {
            if (state instanceof InAppBillingHelper.BillingState.Loaded || state instanceof InAppBillingHelper.BillingState.ErrorBillingUnavailable
                    || state instanceof InAppBillingHelper.BillingState.ErrorConnecting || state instanceof InAppBillingHelper.BillingState.ErrorGettingProducts)
                doneLoading.setValue(true);
        });
        InAppBillingHelper.INSTANCE.init(this);
    }
}
