package com.dormezo.syncmeapp;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Configuration;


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

    /** True once the start-up work of onCreate is done. */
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
        doneLoading.setValue(true);
    }
}
