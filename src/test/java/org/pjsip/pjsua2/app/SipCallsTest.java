/*
 * Drives SIP calling end to end under Robolectric against the ApiServer stub. The tests place
 * Wi-Fi calls and take incoming ones, then check the call screen's views, audio state, DTMF,
 * notifications, recent-call counts and server events. device() runs before each test to set up
 * the ringtone, ring volume, permissions and a one-row contacts provider. idle() steps the main
 * looper clock so that timed steps can be pinned to the millisecond.
 */
package org.pjsip.pjsua2.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import com.CyviTor.apistub.ApiServer;
import com.CyviTor.main.AppHarness;
import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.utils.DBController;

import org.junit.Before;
import org.junit.Test;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SipCallsTest extends AppHarness {
    /**
     * The number dialled in the call tests and also Ann's number in the contacts provider below,
     * so calls from it show her name.
     */
    static final String UK = "+447700900123";
    FNTabActivity tabs;

    @Before
    public void device() {
        // Gives the default ringtone URI a 1000 ms media entry with no preparation delay;
        // Robolectric's ShadowMediaPlayer throws for a data source it has no entry for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        shadowOf(app).grantPermissions(CALL_PHONE, ACCESS_FINE_LOCATION, RECORD_AUDIO, READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            public boolean onCreate() { return true; }
            // Answers only Phone.CONTENT_URI. MatrixCursor.addRow throws unless the caller asked
            // for exactly four columns, and Ann, UK, 2 (Phone.TYPE_MOBILE) and null fill them in
            // the order asked.
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                if (!u.equals(Phone.CONTENT_URI)) return null;
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[]{"Ann", UK, 2, null});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /**
     * Moves the paused main looper's clock on by ms and runs each task then due; idle(0) runs only
     * what is due now.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(CallActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(CallActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    int recent(String key) {
        Integer n = DBController.getInstance().getRecentCount().get(key);
        return n == null ? 0 : n;
    }

    /**
     * Title of the first posted notification; throws when none has been posted.
     */
    String note() {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    void tabs() {
        tabs = openTabs(null);
        waitFor("skin", () -> DBController.getInstance().getGeneralProperty("skin") != null);
    }

    /**
     * Selects Bob with the given number, clicks the Wi-Fi call mode and steps through MainActivity
     * to the CallActivityT2 screen, which is returned.
     */
    CallActivity wifiCall(String number) {
        tabs();
        ContactItem c = new ContactItem();
        c.setName("Bob");
        c.setPhone(number);
        tabs.callModes.setSelectedContact(c);
        tabs.showCallModes(true);
        tabs.callModes.inetCall.performClick();
        follow(MainActivity.class);
        return follow(CallActivityT2.class);
    }

    CallActivity ring(String from) {
        // Only a test's first ring opens the tabs. The 1500 ms wait lets the account exist, and
        // the login test shows it is null before then.
        if (tabs == null) {
            tabs();
            idle(1500);
        }
        MainActivity.account.farEndInvite(from);
        return follow(CallActivityT2.class);
    }

    @Test
    public void wifiCallRingsConnectsWithTimerSendsDtmfAndHangsUp() throws Exception {
        CallActivity a = wifiCall(UK);
        // ApiServer logs "call <login> +<digits>" for a saveAppToAppCallLog of type "calling", so
        // +12025550101 is the logged-in customer.
        waitFor("call log", () -> ApiServer.events().contains("call +12025550101 +447700900123"));
        assertTrue(ApiServer.events().contains("wakeup +12025550101 +447700900123"));
        assertEquals(1, recent(UK + "101false"));
        assertEquals("sip:447700900123@sip.tutalk.example", MainActivity.currentCall.getInfo().getRemoteUri());
        assertTrue(shown(a, R.id.callingTitle));
        assertFalse(shown(a, R.id.elapsedTime));
        MyCall call = MainActivity.currentCall;
        call.farEndAnswer();
        idle(0);
        assertTrue(shown(a, R.id.elapsedTime));
        assertFalse(shown(a, R.id.callingTitle));
        AudioManager am = app.getSystemService(AudioManager.class);
        a.muteBtn.performClick();
        a.speakerBtn.performClick();
        assertTrue(am.isMicrophoneMute() && am.isSpeakerphoneOn());
        a.dialpadBtn.performClick();
        assertTrue(shown(a, R.id.dialpad_container));
        // Grid positions are zero-based: 4 sends "5" and 11 sends "#", as the DTMF check shows.
        a.vDialGrid.performItemClick(null, 4, 0);
        a.vDialGrid.performItemClick(null, 11, 0);
        assertEquals("5#", call.farEndDigits());
        a.endCall.performClick();
        assertFalse(call.isActive());
        assertEquals("Call ended", text(a, R.id.callingTitle));
        idle(1400);
        assertTrue(a.isFinishing());
    }

    @Test
    public void hangupBeforeAnswerCancelsTheCallAndCloses() throws Exception {
        CallActivity a = wifiCall(UK);
        MyCall call = MainActivity.currentCall;
        a.endCall.performClick();
        // Ending before any answer leaves PJSIP_SC_REQUEST_TERMINATED as the call's last status.
        assertEquals(pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED, call.getInfo().getLastStatusCode());
        // The screen closes exactly 1400 ms after the hangup: it is still open with no timer at
        // 1399 ms and finishing one millisecond later.
        idle(1399);
        assertFalse(a.isFinishing() || shown(a, R.id.elapsedTime));
        idle(1);
        assertTrue(a.isFinishing());
        assertNull(MainActivity.currentCall);
        leave(a);
        // No CONNECTIVITY_ACTION receiver may remain registered once the call screen has been
        // left.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void incomingCallFromAContactRingsAndIsAccepted() {
        CallActivity a = ring(UK);
        assertEquals("Ann", text(a, R.id.contactName));
        assertTrue(shown(a, R.id.incomeContainer) && a.ringtone.isPlaying());
        a.receiveBtn.performClick();
        idle(0);
        assertFalse(a.ringtone.isPlaying());
        assertTrue(shown(a, R.id.elapsedTime));
        assertEquals(1, recent(UK + "103true"));
        assertEquals("Answered call", note());
    }

    @Test
    public void incomingCallFromAnUnknownNumberIsRejectedAndFromANameMissedAfter35s() {
        String de = "+4915112345678";
        CallActivity a = ring(de);
        assertEquals(de, text(a, R.id.contactName));
        waitFor("rate", () -> Const.getRateItem("49") != null);
        a.rejectBtn.performClick();
        assertEquals("Call declined", note());
        assertEquals(1, recent(de + "103true"));
        // A caller named only by letters shows as "Unknown", and its miss is counted under that
        // name.
        CallActivity b = ring("alice");
        MyCall call = MainActivity.currentCall;
        assertEquals("Unknown", text(b, R.id.contactName));
        // Still ringing at 34 s, and ended as missed by 35 s.
        idle(34000);
        assertFalse(b.isFinishing());
        idle(1000);
        assertTrue(b.isFinishing());
        assertFalse(call.isActive());
        assertEquals(1, recent("Unknown104true"));
        assertEquals("Missed call", note());
    }

    @Test
    public void incomingCallCancelledBeforeAnswerIsMissed() {
        CallActivity a = ring(UK);
        MainActivity.currentCall.farEndHangup();
        idle(0);
        assertEquals(1, recent(UK + "104true"));
        assertEquals("Missed call", note());
        idle(1400);
        assertTrue(a.isFinishing());
    }

    @Test
    public void fnMainCreatesTheStackLogsInAfter1500msAndOnCallDialsItsNumber() throws Exception {
        // Set before tabs() so the interface settings the app downloads carry template "0".
        ApiServer.skin().addProperty("template", "0");
        tabs();
        // The endpoint exists as soon as the tabs open; the account appears only after 1500 ms of
        // looper time.
        assertNotNull(MyApp.ep);
        assertNull(MainActivity.account);
        idle(1500);
        assertTrue(MainActivity.account.getInfo().getRegIsActive());
        tabs.onCall(null);
        follow(MainActivity.class);
        follow(CallActivity.class);
        assertEquals("sip:380000000000@sip.tutalk.example", MainActivity.currentCall.getInfo().getRemoteUri());
    }

    @Test
    public void parseIncomeKeepsTheDisplayNameAndIsAlphaOnlyLetters() {
        HelpActivity h = new HelpActivity();
        // parseIncome keeps a quoted display name, else the text before the angle bracket, else
        // the SIP user part; isAlpha holds only for non-empty all-letter strings.
        assertEquals("+44770", h.parseIncome("\"+44770\" <sip:+44770@h>"));
        assertEquals("100", h.parseIncome("100 <sip:100@h>"));
        assertEquals("+44770", h.parseIncome("<sip:+44770@h>"));
        assertTrue(h.isAlpha("alice"));
        assertFalse(h.isAlpha("alice2") || h.isAlpha(""));
    }
}
