/*
 * Shows call state as one notification: every call uses the same id, so each new state replaces
 * the previous one and delete removes it. showNotification posts an ongoing incoming-call notice,
 * and updateNotification swaps it for a dismissible accepted, missed or declined one.
 */
package com.CyviTor.main.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNSplashActivity;
import com.CyviTor.main.model.ContactItem;

/**
 * The call notification: incoming, then accepted, missed or rejected.
 */
public class NotificationManager {

    private static final String CHANNEL = "calls";
    private static final int ID = 1;

    public static void showNotification(Context ctx, ContactItem contact) {
        notify(ctx, android.R.drawable.sym_call_incoming, ctx.getString(R.string.IncomeCall), contact, true);
    }

    public static void updateNotification(Context ctx, int callMode, ContactItem contact) {
        // Any other call mode leaves the current notification as it is.
        if (callMode == Const.WIFI_CALL_MODE_ACCEPTED)
            notify(ctx, android.R.drawable.sym_call_incoming, ctx.getString(R.string.notif_accepted), contact, false);
        else if (callMode == Const.WIFI_CALL_MODE_MISSED)
            notify(ctx, android.R.drawable.sym_call_missed, ctx.getString(R.string.notif_missed), contact, false);
        else if (callMode == Const.WIFI_CALL_MODE_REJECTED)
            notify(ctx, android.R.drawable.sym_call_missed, ctx.getString(R.string.callDeclined), contact, false);
    }

    public static void delete(Context ctx) {
        manager(ctx).cancel(ID);
    }

    private static android.app.NotificationManager manager(Context ctx) {
        return (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void notify(Context ctx, int icon, String title, ContactItem contact, boolean ongoing) {
        android.app.NotificationManager nm = manager(ctx);
        Notification.Builder b;
        // Android 8 and later need a channel; creating one that already exists keeps the user's
        // settings for it, so doing this on each call does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, ctx.getString(R.string.notif_channel),
                    android.app.NotificationManager.IMPORTANCE_HIGH));
            b = new Notification.Builder(ctx, CHANNEL);
        } else {
            b = new Notification.Builder(ctx);
        }
        // Tapping opens the splash screen; NEW_TASK is needed because ctx need not be an Activity.
        Intent open = new Intent(ctx, FNSplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Ongoing notices cannot be swiped away and stay after a tap, while the others cancel
        // themselves when tapped. The text is the contact's name, or the phone when there is no
        // name. FLAG_IMMUTABLE is required for PendingIntents from Android 12.
        b.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(contact.getName() != null ? contact.getName() : contact.getPhone())
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setContentIntent(PendingIntent.getActivity(ctx, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(ID, b.build());
    }
}
