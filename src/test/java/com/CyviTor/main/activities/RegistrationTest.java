/*
 * Runs every way of signing up against the stub server: phone number with call verification, email
 * with a mailed code, and the external sign-in screen with its failures. It also covers refusals
 * from a local server and the referrer and terms links. Most tests start from reg(), which walks
 * splash, load and registration the way a new install does. Dialogs are read through the latest
 * shadow alert dialog, and looper time is moved forward by the check delay so the verification
 * retries run.
 */
package com.CyviTor.main.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.CyviTor.apistub.ApiServer;
import com.CyviTor.main.AppHarness;
import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.firebase.ui.auth.StubSignInActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppHarness {
    /**
     * Starts the app from its launcher intent and follows it to the registration screen. It
     * returns only after the country list has loaded and the country code shows +1.
     */
    private FNRegistration reg() {
        start(FNSplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        follow(FNLoad.class);
        FNRegistration r = follow(FNRegistration.class);
        waitFor("countries", () -> text(r, R.id.countryCode).equals("+1"));
        return r;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the message of the latest alert dialog, or null when there is no dialog or it is no
     * longer showing. This lets tests assert that no dialog is open.
     */
    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Finishes the registered screen by clicking the first view whose text is "Continue", then
     * expects the tabs screen to start.
     */
    private void toTabs() {
        FNRegistred done = follow(FNRegistred.class);
        ArrayList<View> b = new ArrayList<>();
        done.getWindow().getDecorView().findViewsWithText(b, "Continue", View.FIND_VIEWS_WITH_TEXT);
        b.get(0).performClick();
        follow(FNTabActivity.class);
    }

    /**
     * Moves main-looper time forward by one verification check delay so that the delayed check
     * runs, then waits for its result.
     */
    private void tick(String what, java.util.function.BooleanSupplier until) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Const.CHECK_TRY_DELAY));
        waitFor(what, until);
    }

    /**
     * True when the last task posted to the main looper is due more than 2000 ms from now, meaning
     * another delayed verification check is pending.
     */
    private boolean retrying() {
        return shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 2000;
    }

    @Test
    public void registerByPhone() {
        FNRegistration r = reg();
        EditText num = r.findViewById(R.id.phoneNumber);
        // "12345" is rejected with a toast before any confirmation dialog opens.
        num.setText("12345");
        num.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("This number is not valid.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        ((Spinner) r.findViewById(R.id.countriesList)).setSelection(1);
        waitFor("UK", () -> text(r, R.id.countryCode).equals("+44"));
        num.setText("7400123477");
        num.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The confirmation dialog shows the full number with the country code in front of the
        // national digits.
        assertThat(dialog(), containsString("+447400123477"));
        yes();
        FNVerification v = follow(FNVerification.class);
        String dnid = ApiServer.customer("447400123477").dnid;
        assertThat(text(v, R.id.verifyMessage), containsString(dnid));
        v.findViewById(R.id.verifyCall).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The verification call dials the number the stub gave this customer. Reporting that dial
        // to the stub is what lets the next check succeed.
        assertTrue(ApiServer.dialled("+447400123477", call.getData().getSchemeSpecificPart()));
        // One check delay is enough here, because the dial was reported before the first check
        // runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Const.CHECK_TRY_DELAY));
        toTabs();
        assertEquals("+447400123477", Const.getLogin());
        // The login keeps the + and the country code, and the saved country follows the chosen
        // spinner entry.
        assertEquals("GB", Const.getCurrentCountryIso());
    }

    @Test
    public void verificationAsksThreeTimesThenShowsServerMessage() {
        EditText num = reg().findViewById(R.id.phoneNumber);
        num.setText("2025550166");
        num.onEditorAction(EditorInfo.IME_ACTION_DONE);
        yes();
        FNVerification v = follow(FNVerification.class);
        // The call intent is started but never reported to the stub, so every check finds the
        // number not yet dialled.
        v.findViewById(R.id.verifyCall).performClick();
        // Each tick runs one check. The first two failures each schedule a further check.
        tick("retry 2", this::retrying);
        tick("retry 3", this::retrying);
        assertNull(dialog());
        // The third failed check shows the server's message instead of retrying, and no further
        // check is left scheduled.
        tick("error", () -> dialog() != null);
        assertThat(dialog(), containsString("has not been received yet"));
        assertFalse(retrying());
        // Pressing verify again restarts the retry cycle. This time the dial is reported after one
        // retry, and the next check verifies the customer.
        v.findViewById(R.id.verifyCall).performClick();
        tick("retry 2", this::retrying);
        ApiServer.dialled("+12025550166", ApiServer.customer("12025550166").dnid);
        tick("verified", () -> ApiServer.customer("12025550166").verified);
        follow(FNRegistred.class);
    }

    @Test
    public void registerByEmail() {
        // Adds a Google account so the email spinner has an address to offer.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
        FNRegistration r = reg();
        r.findViewById(R.id.byEmail).performClick();
        ((Spinner) r.findViewById(R.id.email)).setSelection(1);
        waitFor("confirm", () -> dialog() != null);
        assertThat(dialog(), containsString("ann@example.com"));
        yes();
        FNVerification v = follow(FNVerification.class);
        EditText code = v.findViewById(R.id.verifyCode);
        code.setText("abc");
        // A code the stub did not mail produces a "Wrong code" dialog and keeps the verification
        // screen open.
        v.findViewById(R.id.verifyCheck).performClick();
        waitFor("wrong code", () -> dialog() != null);
        assertEquals("Wrong code", dialog());
        // The stub exposes the code it mailed, so the second check passes and registration goes on
        // to the tabs.
        code.setText(ApiServer.mailedCode("ann@example.com"));
        v.findViewById(R.id.verifyCheck).performClick();
        toTabs();
        assertEquals("ann@example.com", Const.getLogin());
    }

    /**
     * Drives the external sign-in. It takes the intent the registration screen started for a
     * result and runs it in the stub sign-in activity. A null number cancels with back; otherwise
     * the number is entered and submitted. The stub's result is then handed back, and the method
     * returns the latest toast.
     */
    private String signIn(FNRegistration r, String number) {
        r.findViewById(R.id.FBLogin).performClick();
        Intent req = shadowOf(r).getNextStartedActivityForResult().intent;
        StubSignInActivity s = start(StubSignInActivity.class, req);
        if (number == null) s.onBackPressed();
        else {
            ((EditText) s.getWindow().getDecorView().findViewWithTag("phone")).setText(number);
            s.getWindow().getDecorView().findViewWithTag("submit").performClick();
        }
        shadowOf(r).receiveResult(req, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInByPhone() {
        FNRegistration r = reg();
        ((EditText) r.findViewById(R.id.referrerCode)).setText("TT1001");
        signIn(r, "+447700900555");
        PermissionActivity p = follow(PermissionActivity.class);
        ShadowActivity.PermissionsRequest q = shadowOf(p).getLastRequestedPermission();
        // A zeroed int array means every requested permission is granted, so the permission screen
        // moves on to the tabs.
        p.onRequestPermissionsResult(q.requestCode, q.requestedPermissions, new int[q.requestedPermissions.length]);
        follow(FNTabActivity.class);
        assertEquals("+447700900555", Const.getLogin());
        // gPhoneNumer keeps only the national digits, without the + or the country code.
        assertEquals("7700900555", Const.gPhoneNumer);
        assertEquals("GB", Const.getCurrentCountryIso());
        assertEquals(2.0, ApiServer.customer("+12025550101").freeBalance, 0.001);
    }

    @Test
    public void signInFailuresShowTheirToasts() {
        FNRegistration r = reg();
        assertEquals("Sign in cancelled", signIn(r, null));
        // Numbers in disabledNumbers make the stub sign-in fail as a disabled account. The list is
        // cleared again so later steps are not affected.
        StubSignInActivity.disabledNumbers.add("+447700900666");
        assertEquals("This account has been disabled.", signIn(r, "+447700900666"));
        StubSignInActivity.disabledNumbers.clear();
        // With no active network, sign-in stops with a toast before any login is saved.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("No internet connection.", signIn(r, "+447700900555"));
        assertNull(Const.getLogin());
    }

    @Test
    public void signInNumberTrimmedAndCountryFromItsPrefix() {
        // The +234 prefix is taken off, and the saved country comes from it as NG.
        signIn(reg(), "+2348031234567");
        waitFor("saved", () -> Const.gPhoneNumer != null);
        assertEquals("8031234567", Const.gPhoneNumer);
        assertEquals("NG", Const.getCurrentCountryIso());
    }

    @Test
    public void withoutTheCountryListDoneAndSignInTellOfTheConnection() {
        ApiServer.stop();
        // The registration screen is started directly with the server stopped, so the country list
        // never loads.
        FNRegistration r = start(FNRegistration.class, new Intent(app, FNRegistration.class));
        // The test waits until the progress indicator is cleared even though the load failed.
        waitFor("no countries", () -> Const.gProgress == null);
        EditText num = r.findViewById(R.id.phoneNumber);
        num.setText("2025550166");
        num.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Without the country list, pressing done shows the connection error dialog instead of a
        // confirmation dialog.
        assertEquals(app.getString(R.string.connectionError), dialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        signIn(r, "+447700900555");
        assertEquals(app.getString(R.string.connectionError), dialog());
        assertNull(Const.getLogin());
    }

    /** Points the app at a server that signs a phone user in and refuses every other request. */
    private static HttpServer refusingServer() throws Exception {
        // Port 0 lets the system pick a free local port. Const.server is then pointed at that
        // port.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // Only the createCustomerFirebase path succeeds, answering with a number and a code.
            // Every other path gets error true and the message "Refused".
            byte[] b = (ex.getRequestURI().getPath().endsWith("createCustomerFirebase")
                    ? "{\"error\":false,\"data\":{\"cli\":\"+447700900777\",\"code\":\"c1\"}}"
                    : "{\"error\":true,\"message\":\"Refused\"}").getBytes();
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // The body length is sent up front as the content length, and the exchange is closed
            // after writing.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        Const.server = "http://127.0.0.1:" + s.getAddress().getPort();
        return s;
    }

    private void refused() {
        waitFor("refusal", () -> "Refused".equals(dialog()));
        // A refusal must also clear the progress indicator, not only show the message.
        assertNull(Const.gProgress);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void refusedRegistrationsAndLoginShowTheMessageAndHideTheProgress() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
        FNRegistration r = reg();
        // The refusing server is started after reg(), so the country list still comes from the
        // stub.
        HttpServer s = refusingServer();
        EditText num = r.findViewById(R.id.phoneNumber);
        num.setText("2025550166");
        num.onEditorAction(EditorInfo.IME_ACTION_DONE);
        yes();
        refused();
        r.findViewById(R.id.byEmail).performClick();
        ((Spinner) r.findViewById(R.id.email)).setSelection(1);
        waitFor("confirm", () -> dialog() != null);
        yes();
        refused();
        // Sign-in passes createCustomerFirebase, but the next request is refused, so the same
        // message appears and the registration screen stays open.
        signIn(r, "+447700900777");
        refused();
        assertFalse(r.isFinishing());
        s.stop(0);
    }

    @Test
    public void referralAndTerms() {
        // A referrer broadcast that arrives before registration opens fills in the referrer field.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "TT1001"));
        FNRegistration r = reg();
        assertEquals("TT1001", text(r, R.id.referrerCode));
        // A second broadcast while the screen is open replaces the code, but the field stays
        // hidden until promoCode is clicked.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "TT1002"));
        waitFor("referrer", () -> text(r, R.id.referrerCode).equals("TT1002"));
        assertEquals(View.GONE, r.findViewById(R.id.referrerCode).getVisibility());
        r.findViewById(R.id.promoCode).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.referrerCode).getVisibility());
        r.findViewById(R.id.terms).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        // The terms link opens the pages/terms address under the current API server.
        assertEquals(api + "/pages/terms", web.getDataString());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // With both mobile and Wi-Fi info removed, terms shows the no-connection dialog and starts
        // no activity.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        r.findViewById(R.id.terms).performClick();
        assertEquals("No connection. Please check your network and try again.", dialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
