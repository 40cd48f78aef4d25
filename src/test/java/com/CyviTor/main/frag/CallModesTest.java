/*
 * Drives the call-mode popup against the ApiServer stub. Each test picks a skin template, grants
 * the call permissions, types a number on the recent tab and presses call. It then checks the call
 * intents the app starts, the recent-call counts DBController stores, the events the server logs
 * and any error dialog. open must run first, because dial reads the tabs field it sets. called
 * drains the started-activity queue, so each check sees only intents started since the previous
 * one.
 */
package com.CyviTor.main.frag;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;

import com.CyviTor.apistub.ApiServer;
import com.CyviTor.main.AppHarness;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.model.GeneralProperty;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CallModesTest extends AppHarness {
    /**
     * UK is the number dialled in most tests. ME is the signed-in account: the server logs
     * callbacks from it, and its balance decides whether a callback is refused.
     */
    static final String UK = "+447700900123", ME = "+12025550101";
    FNTabActivity tabs;

    /**
     * The template is set both on the server's skin and in the local settings, and the skin is
     * refreshed before the tabs open, so the activity is built with that template.
     */
    void open(String template) {
        ApiServer.skin().addProperty("template", template);
        set("skin", "{template:" + template + "}");
        FNskin.update();
        shadowOf(app).grantPermissions(CALL_PHONE, ACCESS_FINE_LOCATION, RECORD_AUDIO, WRITE_CONTACTS);
        tabs = openTabs(null);
        // Holds until the stored skin property contains "main", which shows the server's skin has
        // been saved.
        waitFor("skin", () -> DBController.getInstance().getGeneralProperty("skin").contains("main"));
    }

    /**
     * Returns the same fragment instance on each call, so a test can keep one reference across
     * several dials.
     */
    CallModesFragment dial(String number) {
        tabs.recentFragment.vTxtNum.setText(number);
        tabs.recentFragment.vBtnCall.performClick();
        waitFor("popup", () -> tabs.callModes.isPopUpShown);
        return tabs.callModes;
    }

    /**
     * Returns the data URI of the first ACTION_CALL intent, or null if there is none. Non-call
     * intents before it are dropped, and intents after it stay queued for the next call.
     */
    String called() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null)
            if (Intent.ACTION_CALL.equals(i.getAction())) return i.getData().toString();
        return null;
    }

    /**
     * The key joins the number, the call-mode code and the incoming flag. A missing key counts as
     * zero, so a test can wait for the first record.
     */
    int recent(String key) {
        Integer n = DBController.getInstance().getRecentCount().get(key);
        return n == null ? 0 : n;
    }

    /**
     * Counts server events whose text starts with the prefix; for example, "dsd" counts every dsd
     * request.
     */
    long events(String prefix) {
        return ApiServer.events().stream().filter(e -> e.startsWith(prefix)).count();
    }

    /**
     * Returns null until some alert dialog has been shown in the test.
     */
    String error() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    void set(String key, String value) {
        DBController.getInstance().saveSettings(new GeneralProperty(key, value));
    }

    @Test
    public void popupShowsEachModesRateAndFreeInRed() {
        open("1");
        CallModesFragment m = dial(UK);
        assertEquals("0.02 $", m.localRate.getText().toString());
        assertEquals("0.01 $", m.inetRate.getText().toString());
        assertEquals("0.03 $", m.callBackRate.getText().toString());
        // Closes the popup so the next dial waits for it to open again, instead of passing at once
        // on the flag that is still set.
        m.selfHide();
        // The stub quotes the internet rate for this second number as free, shown in red, and
        // offers no local call for it.
        dial("+12025550188");
        assertEquals("free", m.inetRate.getText().toString());
        assertEquals(Color.RED, m.inetRate.getCurrentTextColor());
        assertEquals(View.GONE, m.localCall.getVisibility());
    }

    @Test
    public void localCallGetsDsdDialsItAndKeepsIt() {
        open("1");
        dial(UK).localCall.performClick();
        // The count reaching 1 shows that the asynchronous dsd request has returned and the call
        // was placed.
        waitFor("dsd", () -> recent(UK + "100false") == 1);
        assertEquals("tel:+12025552000", called());
        // The second local call reuses the dsd kept with the recent entry. It dials the same
        // number and the count rises to 2, while the server still has only one dsd request.
        dial(UK).localCall.performClick();
        assertEquals("tel:+12025552000", called());
        assertEquals(2, recent(UK + "100false"));
        assertEquals(1, events("dsd"));
    }

    @Test
    public void accessNumberIsNotKeptButWrittenToTheDeviceContact() {
        open("1");
        String ng = "+2348031234567";
        dial(ng).localCall.performClick();
        waitFor("access", () -> recent(ng + "100false") == 1);
        assertEquals("tel:+12025550100", called());
        // Unlike a dsd, the access number is not kept with the recent entry. It is written to the
        // contacts provider, as the recorded provider operations show.
        assertNull(DBController.getInstance().getRecentWithDSD(ng));
        assertTrue(shadowOf(app.getContentResolver()).getContentProviderOperations("com.android.contacts").toString().contains("+12025550100"));
    }

    @Test
    public void offlineLocalCallDialsAccessNumberElseTellsThereIsNone() {
        open("1");
        CallModesFragment m = dial(UK);
        // With no network info the app sees no connection. The local call skips the server and
        // dials the access number, followed by comma-separated digits that end with the dialled
        // number without its plus.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        m.localCall.performClick();
        assertEquals("tel:+12025550100,1,447700900123", called());
        set("accessNumber", "");
        tabs.showCallModes(true);
        m.localCall.performClick();
        assertNull(called());
        assertEquals(app.getString(com.CyviTor.main.R.string.noAccessNumber), error());
        assertEquals(0, events("dsd"));
    }

    @Test
    public void callbackIsRequestedAndRecordedOrItsRefusalShown() {
        open("1");
        dial(UK).callBack.performClick();
        // The key ends in the callback code and false, because the recorded call is outgoing.
        waitFor("callback", () -> recent(UK + "102false") == 1);
        assertEquals(1, events("callback " + ME + " " + UK));
        // Zeroing both the paid and the free balance on the server makes the next callback
        // refused. The message shown is the server's, and the count stays at 1, so a refused
        // callback is not recorded.
        ApiServer.setBalance(ME, 0);
        ApiServer.customer(ME).freeBalance = 0;
        dial(UK).callBack.performClick();
        waitFor("refusal", () -> error() != null);
        assertEquals("Your balance is too low for this call", error());
        assertEquals(1, recent(UK + "102false"));
    }

    @Test
    public void forceCallUsesTheOnlyModeAtOnceErrsWithNoneElseShowsThePopup() {
        // Template 0 with Wi-Fi and local calls switched off leaves callback as the only mode, so
        // pressing call makes the callback at once and no popup is shown.
        open("0");
        set("wifiCall", "0");
        set("localCall", "0");
        tabs.recentFragment.vTxtNum.setText(UK);
        tabs.recentFragment.vBtnCall.performClick();
        waitFor("callback", () -> recent(UK + "102false") == 1);
        assertFalse(tabs.callModes.isPopUpShown);
        set("callBackCall", "0");
        set("localCall", "1");
        // With only local call enabled, this number has no usable mode, because it gets no local
        // call as the first test shows. Pressing call therefore shows the select-mode error
        // instead of the popup.
        tabs.recentFragment.vTxtNum.setText("+12025550188");
        tabs.recentFragment.vBtnCall.performClick();
        assertEquals(app.getString(com.CyviTor.main.R.string.selectCallMode), error());
        assertFalse(tabs.callModes.isPopUpShown);
        set("callBackCall", "1");
        set("wifiCall", "1");
        // With two modes enabled again, the popup returns and its view is visible.
        dial(UK);
        assertEquals(View.VISIBLE, tabs.callModesView.getVisibility());
    }
}
