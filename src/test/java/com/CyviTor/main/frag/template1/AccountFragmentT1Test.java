/*
 * Checks the template-1 account tab and the screens it opens: the support mail, the FAQ and
 * payment pages in FNPaymentActivity's web view, invite sharing and free credits. With no network,
 * the FAQ button shows a connection error and starts no payment activity. Further tests cover
 * FNPaymentActivity restoring its URL after saved state, sending PDFs to an external viewer, and
 * AccountFragment.getFormatedPhone.
 */
package com.CyviTor.main.frag.template1;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.CyviTor.main.AppHarness;
import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNPaymentActivity;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.activities.myAccount.*;
import com.CyviTor.main.frag.AccountFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountFragmentT1Test extends AppHarness {
    /**
     * Returns the URL last loaded into the payment screen's web view.
     */
    private String url(FNPaymentActivity p) {
        return shadowOf((WebView) p.findViewById(R.id.paymentWeb)).getLastLoadedUrl();
    }

    @Test
    public void accountTabShowsBalanceAndOpensSupportFaqCreditsSharingAndFreeCredits() {
        FNTabActivity tabs = openTabs(null);
        waitFor("balance", () -> Const.balanceStr != null);
        ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildAt(3).performClick();
        // The wait can pass only if newInstance hands back the fragment already on screen, since a
        // new fragment would have no view.
        waitFor("account tab", () -> AccountFragmentT1.newInstance().getView() != null);
        View v = AccountFragmentT1.newInstance().getView();
        // The whole tab text is the failure message, so a mismatch shows what was on screen.
        assertTrue(texts(v), texts(v).contains("Tu Talk credits\n25.00\nUSD\nAdd credits\nMy account\n+1 202-555-0101\nFree credits earned\n$1.00"));

        v.findViewById(R.id.support).performClick();
        follow(Support.class);
        // The support screen starts a mail intent whose body carries the account's phone.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("mailto:support@tutalk.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Phone: +12025550101"));

        v.findViewById(R.id.info_btn).performClick();
        String login = "?login=+12025550101";
        // Each page URL gets the login query with the account number appended.
        assertEquals(api + "/pages/faq" + login, url(follow(FNPaymentActivity.class)));
        v.findViewById(R.id.credit_layout).performClick();
        follow(AddCredits.class);
        FNPaymentActivity pay = follow(FNPaymentActivity.class);
        assertEquals(api + "/pages/payment" + login, url(pay));
        // The account code goes in a request header rather than in the URL.
        assertEquals(Const.getCode(), shadowOf((WebView) pay.findViewById(R.id.paymentWeb)).getLastAdditionalHttpHeaders().get("password"));

        v.findViewById(R.id.invite_layout).performClick();
        ShareActivity share = follow(ShareActivity.class);
        assertTrue(texts(share.getWindow().getDecorView()).startsWith(api + "/pages/invite\n"));
        share.findViewById(R.id.shareCopy).performClick();
        assertEquals(api + "/pages/invite", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        v.findViewById(R.id.freeCreditsBtn).performClick();
        FreeCredits free = follow(FreeCredits.class);
        String referId = Const.customerSettings.getReferId();
        assertTrue(texts(free.getWindow().getDecorView()).contains("1.00 USD\nYour referral code\n" + referId));
        free.findViewById(R.id.freeShare).performClick();
        // The share button starts a chooser, and the real share intent is wrapped in its
        // EXTRA_INTENT.
        Intent sent = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(referId));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        v.findViewById(R.id.info_btn).performClick();
        assertEquals(app.getString(R.string.connectionError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Drains every started intent and checks that none of them opens the payment activity.
        for (Intent n; (n = shadowOf(app).getNextStartedActivity()) != null; )
            assertNotEquals(FNPaymentActivity.class.getName(), n.getComponent() == null ? null : n.getComponent().getClassName());
    }

    @Test
    public void paymentPageComesBackAfterARestoreAndAPdfGoesToTheViewerWithoutCredentials() {
        signIn();
        // The static url is the input for the next FNPaymentActivity. It is cleared after saving,
        // so the restored activity can only get its page from the bundle.
        FNPaymentActivity.url = api + "/pages/payment";
        ActivityController<FNPaymentActivity> c = Robolectric.buildActivity(FNPaymentActivity.class).setup();
        Bundle saved = new Bundle();
        c.saveInstanceState(saved);
        FNPaymentActivity.url = null;
        assertEquals(api + "/pages/payment?login=+12025550101", url(Robolectric.buildActivity(FNPaymentActivity.class).setup(saved).get()));
        // A PDF URL is URL-encoded into the viewer's url parameter with no login query added.
        FNPaymentActivity.url = api + "/docs/rates.pdf?v=2";
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url="
                + api.replace(":", "%3A").replace("/", "%2F") + "%2Fdocs%2Frates.pdf%3Fv%3D2", url(Robolectric.buildActivity(FNPaymentActivity.class).setup().get()));
    }

    @Test
    public void accountNumberIsFormattedInternationallyAndAnEmailOrJunkKeptAsItIs() {
        // A digit string without a plus gets one and international grouping. An email or a string
        // with letters is returned unchanged.
        assertEquals("+44 7911 123456", AccountFragment.getFormatedPhone("447911123456"));
        assertEquals("+1 202-555-0101", AccountFragment.getFormatedPhone("+12025550101"));
        assertEquals("ann@mail.example", AccountFragment.getFormatedPhone("ann@mail.example"));
        assertEquals("12ab", AccountFragment.getFormatedPhone("12ab"));
    }
}
