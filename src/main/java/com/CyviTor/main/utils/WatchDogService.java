/*
 * On each start command, logs whether the network link is up, both to the app log and as a local
 * broadcast that receivers in the same process can pick up; START_NOT_STICKY means the system
 * won't recreate it after killing it.
 */
package com.CyviTor.main.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.CyviTor.main.Const;
import com.CyviTor.main.Logger;

/**
 * Logs the network state when started and sends each log line as a local broadcast
 * (BROADCAST_ACTION, line in EXTENDED_DATA).
 */
public class WatchDogService extends Service {

    public static final String BROADCAST_ACTION = "com.CyviTor.main.WATCHDOG_LOG";
    public static final String EXTENDED_DATA = "log";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("started, network " + (Const.isLinkConnected() ? "connected" : "not connected"));
        return START_NOT_STICKY;
    }

    private void log(String line) {
        Logger.d(this, line);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_ACTION).putExtra(EXTENDED_DATA, line));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null refuses binding, so clients can only start it.
        return null;
    }
}
