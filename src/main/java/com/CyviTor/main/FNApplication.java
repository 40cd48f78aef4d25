package com.CyviTor.main;

import android.app.Application;
import android.content.Context;

public class FNApplication extends Application {

    private static FNApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static FNApplication get() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
