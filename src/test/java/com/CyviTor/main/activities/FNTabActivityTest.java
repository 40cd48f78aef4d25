/*
 * Tests the tabs screen. It checks icon tints as tabs are selected, the language sync and online
 * check against the stub server, the order in which back closes overlays, and the contacts and
 * call permission results. Most tests open the screen through openTabs from the harness. The
 * online check is verified by reading the private schedule of the activity's java.util.Timer
 * through the field helper.
 */
package com.CyviTor.main.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.CyviTor.apistub.ApiServer;
import com.CyviTor.main.AppHarness;
import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.frag.ContactsFragmentTest.PhoneBook;
import com.CyviTor.main.frag.RecentFragment;
import com.CyviTor.main.utils.FNskin;
import com.CyviTor.main.utils.PhoneUtil;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import sun.misc.Unsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FNTabActivityTest extends AppHarness {
    /**
     * Compares each tab icon's colour filter with an SRC_IN filter of the expected colour, where
     * argument i belongs to tab i. Tabs beyond the given colours are not checked.
     */
    static void assertTabTints(TabLayout t, int... colors) {
        for (int i = 0; i < colors.length; i++)
            assertEquals(new PorterDuffColorFilter(colors[i], PorterDuff.Mode.SRC_IN), t.getTabAt(i).getIcon().getColorFilter());
    }

    // the online check runs on a java.util.Timer, not the looper: its schedule is read
    static Object field(Object o, Class<?> c, String name) throws Exception {
        // Gets the JDK's Unsafe singleton through its private static field, which lets private
        // fields of JDK classes be read by offset.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe u = (Unsafe) f.get(null);
        // The offset is taken from the class that declares the field. That is why callers pass
        // Timer.class or TimerTask.class rather than the runtime class.
        long at = u.objectFieldOffset(c.getDeclaredField(name));
        // period is a primitive long, so it has to be read with getLong (and comes back boxed).
        // Every other field named here is an object reference.
        return name.equals("period") ? u.getLong(o, at) : u.getObject(o, at);
    }

    @Test
    public void tabsScreenShowsTintedTabsSendsChangedLanguageAndChecksOnlineEvery30s() throws Exception {
        PhoneBook.install();
        // The stored lang preference "xx" differs from the device locale, which is what the
        // language check below depends on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lang", "xx").putInt("AppVer", 278).commit();
        // The stub marks this number as online, so the online check should record it.
        ApiServer.setOnline("+447700900123", true);
        FNTabActivity tabs = openTabs(null);
        assertEquals(View.GONE, tabs.findViewById(R.id.rl_progress_bar).getVisibility());
        TabLayout t = tabs.findViewById(R.id.tabs);
        assertEquals(4, t.getTabCount());
        // On this open the first tab is drawn as selected in defaultBGColor, and the other three
        // use tabInac.
        assertTabTints(t, FNskin.defaultBGColor, FNskin.tabInac, FNskin.tabInac, FNskin.tabInac);
        t.getChildAt(2).performClick();
        assertEquals(2, FNTabActivity.selectedTab);
        // Selecting tab 2 moves the selected tint to it and sets the static selectedTab.
        assertTabTints(t, FNskin.tabInac, FNskin.tabInac, FNskin.defaultBGColor, FNskin.tabInac);
        // Passes once the device language equals the language the stub has stored for the
        // signed-in customer.
        waitFor("language", () -> Locale.getDefault().getLanguage().equals(ApiServer.customer("+12025550101").lang));
        // The stub number was given with a leading +, but onlineMap keys it without one.
        waitFor("online", () -> Const.onlineMap.containsKey("447700900123"));
        Object queue = field(field(tabs, FNTabActivity.class, "checkOnlineTimer"), Timer.class, "queue");
        // java.util.Timer keeps its tasks in a heap array that starts at index 1, so element 1 is
        // the next task to run.
        Object task = ((Object[]) field(queue, queue.getClass(), "queue"))[1];
        // A negative period marks a fixed-delay repeat in java.util.Timer, so -30000 means the
        // check reruns 30 seconds after each run ends.
        assertEquals(-30000L, field(task, TimerTask.class, "period"));

        while (!tabs.isFinishing()) tabs.onBackPressed();
        leave(tabs);
        FNTabActivity again = openTabs(null);
        ViewGroup pages = again.findViewById(R.id.container);
        // After a reopen, the contacts page shows its three filter labels and then the installed
        // contacts.
        assertTrue(texts(pages).startsWith("All\nLocal\nInternational\nAlice\n"));
        ((TabLayout) again.findViewById(R.id.tabs)).getChildAt(2).performClick();
        waitFor("idle", () -> true);
        // Tab 2 holds the services list, and its text is exactly the two service rows.
        assertEquals("Transfer balance\nInternational top-up\n", texts(pages));
    }

    @Test
    public void progressShownUntilSettingsFirstLoad() {
        signIn();
        // Only create() is run, not the full setup, so the progress overlay is checked before the
        // first settings answer arrives.
        FNTabActivity tabs = Robolectric.buildActivity(FNTabActivity.class).create().get();
        View p = tabs.findViewById(R.id.rl_progress_bar);
        assertEquals(View.VISIBLE, p.getVisibility());
        waitFor("settings", () -> p.getVisibility() == View.GONE);
    }

    @Test
    public void imServiceAddsAFifthTab() {
        // Turning on service 5 in the stub settings adds a fifth tab once the settings load.
        ApiServer.generalSettings().getAsJsonObject("services").getAsJsonObject("5").addProperty("active", "1");
        FNTabActivity tabs = openTabs(null);
        TabLayout t = tabs.findViewById(R.id.tabs);
        waitFor("IM tab", () -> t.getTabCount() == 5);
        // With five tabs, the second tab (index 1) is the selected one here.
        assertTabTints(t, FNskin.tabInac, FNskin.defaultBGColor, FNskin.tabInac, FNskin.tabInac, FNskin.tabInac);
    }

    @Test
    public void backClosesOverlaysCardCallModesAndDialpadInThatOrder() {
        FNTabActivity tabs = openTabs(null);
        ((TabLayout) tabs.findViewById(R.id.tabs)).getChildAt(1).performClick();
        tabs.recentFragment.showDialpad(true);
        tabs.showCallModes(true);
        tabs.showContactInfo(true);
        tabs.localOverlay.setVisibility(View.VISIBLE);
        tabs.cbOverlay.setVisibility(View.VISIBLE);
        View card = tabs.getSupportFragmentManager().findFragmentById(R.id.contactInfo).getView();
        // This is the back order: callback overlay, local overlay, contact card, call modes. Each
        // press hides only the first view in that list that is still visible.
        for (View v : new View[]{tabs.cbOverlay, tabs.localOverlay, card, tabs.callModesView}) {
            assertEquals(View.VISIBLE, v.getVisibility());
            tabs.onBackPressed();
            assertEquals(View.GONE, v.getVisibility());
        }
        // The dialpad outlasts those four presses. The next press hides it, and only the one after
        // that finishes the activity.
        assertTrue(RecentFragment.isDialpadshown);
        tabs.onBackPressed();
        assertFalse(RecentFragment.isDialpadshown);
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void contactsPermissionDeniedOpensSettingsAndGrantedShowsContacts() {
        PhoneBook.install();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        FNTabActivity tabs = openTabs(null);
        // Opening the screen with the contacts permission denied makes it ask for the permission
        // under CONTACTS_PERMISSIONS_REQUEST and show the notAllowed view.
        assertEquals(FNTabActivity.CONTACTS_PERMISSIONS_REQUEST, shadowOf(tabs).getLastRequestedPermission().requestCode);
        assertEquals(View.VISIBLE, tabs.contactsFragment.notAllowed.getVisibility());
        String[] perm = {Manifest.permission.READ_CONTACTS};
        // A denial opens the app's system settings page, shows a toast and leaves the shared
        // contact list empty.
        tabs.onRequestPermissionsResult(FNTabActivity.CONTACTS_PERMISSIONS_REQUEST, perm, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(tabs).getNextStartedActivity().getAction());
        assertEquals("Please grant the permission for contacts.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PhoneUtil.gContactList.size());
        shadowOf(app).grantPermissions(perm);
        // A grant hides notAllowed and loads the phone book into the contacts fragment.
        tabs.onRequestPermissionsResult(FNTabActivity.CONTACTS_PERMISSIONS_REQUEST, perm, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, tabs.contactsFragment.notAllowed.getVisibility());
        waitFor("contacts", () -> texts(tabs.contactsFragment.getView()).contains("Alice\n+1 202 555 0123\n"));
        String[] call = {Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO};
        shadowOf(app).clearNextStartedActivities();
        // new int[3] is all zeros, which equals PERMISSION_GRANTED, so all three call permissions
        // count as granted and nothing is started.
        tabs.onRequestPermissionsResult(100, call, new int[3]);
        assertNull(shadowOf(tabs).getNextStartedActivity());
        // A single denied permission among the three is enough to open the app's settings page.
        tabs.onRequestPermissionsResult(100, call, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(tabs).getNextStartedActivity().getAction());
    }
}
