/*
 * Stores the install referrer statically for screens opened later, and hands it straight to the
 * registration screen's listener if that screen has already set one.
 */
package com.CyviTor.main.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.CyviTor.main.activities.FNRegistration;

/**
 * Install referrer (com.android.vending.INSTALL_REFERRER): keeps the "referrer" extra for the
 * registration screen's referral field.
 */
public class RefReceiver extends BroadcastReceiver {

    public static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String ref = intent.getStringExtra("referrer");
        // A broadcast without the extra keeps any earlier referrer.
        if (ref == null)
            return;
        referrer = ref;
        if (FNRegistration.referListener != null)
            FNRegistration.referListener.onReceive(ref);
    }
}
