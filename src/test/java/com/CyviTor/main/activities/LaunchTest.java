/*
 * Covers the two start routes: the launcher intent opens the splash screen, which goes on to
 * FNLoad, and a registered user reaches the tabs screen with tab 1 selected and the contacts
 * fragment created.
 */
package com.CyviTor.main.activities;

import android.content.Intent;

import com.CyviTor.main.AppHarness;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LaunchTest extends AppHarness {
    @Test
    public void launcherIntentStartsSplashWhichGoesOnToLoad() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        start(FNSplashActivity.class, launch);
        assertNotNull(follow(FNLoad.class));
    }

    @Test
    public void registeredUserReachesTabs() {
        FNTabActivity tabs = openTabs(null);
        assertEquals(1, FNTabActivity.selectedTab);
        assertNotNull(tabs.contactsFragment);
    }
}
