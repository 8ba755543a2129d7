package com.melrora.app.appstore.appdirectcore.application;

import android.app.Application;
import android.content.Context;

/**
 * Custom Application that keeps the application context and provides
 * static access to it throughout the library.
 */
public class ApplicationAppDirect extends Application {

    private static final String TAG = ApplicationAppDirect.class.getSimpleName();

    private static Context _appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        _appContext = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run, so code that runs before application startup gets no
     * context.
     */
    public static Context getAppContext() {
        return _appContext;
    }
}
