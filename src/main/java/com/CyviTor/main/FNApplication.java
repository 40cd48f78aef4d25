package com.CyviTor.main;

import android.app.Application;
import android.content.Context;

public class FNApplication extends Application {

    private static FNApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The push token arrives asynchronously: asked for at start, it is there by the first request.
        Const.getPushTockn();
    }

    public static FNApplication get() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
