package com.CyviTor.main;

import android.util.Log;

/**
 * Log helper over android.util.Log; the tag is the given string or the object's class name.
 */
public class Logger {

    private static final String TAG = "CyviTor";

    private static String tag(Object o) {
        if (o == null)
            return TAG;
        if (o instanceof Class)
            return ((Class<?>) o).getSimpleName();
        return o.getClass().getSimpleName();
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(Object o, String msg) {
        Log.d(tag(o), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void e(Object o, String msg) {
        Log.e(tag(o), String.valueOf(msg));
    }

    public static void e(Object o, Throwable t) {
        Log.e(tag(o), String.valueOf(t), t);
    }

    /** Steps of the call flow, kept under one tag so they read as one trace. */
    public static void customLogs(String msg) {
        Log.i("CustomLogs", String.valueOf(msg));
    }
}
