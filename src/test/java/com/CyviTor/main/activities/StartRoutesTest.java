/*
 * Tests where a start leads: a new install goes through loading to registration with the SIM's
 * country picked, and a skin colour from the stub is applied. It also checks that a screenID extra
 * opens the matching tab and that the account tab reloads the balance on each resume. Stub
 * settings and skin are changed before the screen is started, so the first load already sees them.
 */
package com.CyviTor.main.activities;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.CyviTor.apistub.ApiServer;
import com.CyviTor.main.AppHarness;
import com.CyviTor.main.R;
import com.CyviTor.main.frag.template1.AccountFragmentT1;
import com.CyviTor.main.frag.template1.ServicesFragmentT1;
import com.CyviTor.main.utils.FNskin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartRoutesTest extends AppHarness {
    @Test
    public void newInstallLoadsThenRegistersWithSimCountry() {
        // The SIM country is given in lower case as "gb", yet it still selects the United Kingdom
        // entry.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        // Changes the stub skin's main bg-color before loading, which the last assert reads back
        // through FNskin.
        ApiServer.skin().getAsJsonObject("main").addProperty("bg-color", "#FF0000");
        start(FNSplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        follow(FNLoad.class);
        FNRegistration reg = follow(FNRegistration.class);
        TextView code = reg.findViewById(R.id.countryCode);
        waitFor("country", () -> code.getText().length() > 0);
        assertEquals("+44", code.getText().toString());
        assertEquals(1, ((Spinner) reg.findViewById(R.id.countriesList)).getSelectedItemPosition());
        // The stub country list has five entries, and the United Kingdom is at position 1.
        assertEquals(5, ((Spinner) reg.findViewById(R.id.countriesList)).getCount());
        assertTrue(texts(reg.getWindow().getDecorView()).contains("United Kingdom (+44)"));
        ImageView flag = reg.findViewById(R.id.flag);
        assertEquals(R.drawable.flag_gb, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // The six-digit skin colour comes back with a full alpha byte, giving 0xFFFF0000.
        assertEquals(0xFFFF0000, FNskin.defaultBGColor);
    }

    @Test
    public void screenIdExtraOpensThatTab() {
        // Service 5 is activated so that a fifth tab exists, as the last assert counts.
        ApiServer.generalSettings().getAsJsonObject("services").getAsJsonObject("5").addProperty("active", "1");
        Intent extras = new Intent().putExtra("screenID", "services");
        FNTabActivity tabs = openTabs(extras);
        // The "services" extra selects tab 3 and uses the template-1 services fragment.
        waitFor("services tab", () -> tabs.servicesFragment instanceof ServicesFragmentT1 && FNTabActivity.selectedTab == 3);
        assertEquals(5, ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildCount());
    }

    @Test
    public void balanceRefreshedOnEachResumeInAccountTab() {
        signIn();
        start(FNSplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The tabs activity is built from the intent the splash screen started, so it gets the
        // same extras a real start would give it.
        ActivityController<FNTabActivity> c = Robolectric.buildActivity(FNTabActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ((ViewGroup) c.get().findViewById(R.id.tabs)).getChildAt(3).performClick();
        // price_txt only appears once the account tab's view exists, so the test waits for the
        // view before reading it.
        waitFor("account tab", () -> c.get().findViewById(R.id.price_txt) != null);
        TextView price = c.get().findViewById(R.id.price_txt);
        // The stub balance of 25 is shown with two decimals.
        waitFor("balance", () -> "25.00".equals(price.getText().toString()));
        assertTrue(c.get().accountFragment instanceof AccountFragmentT1);
        assertEquals("USD", ((TextView) c.get().findViewById(R.id.currency_txt)).getText().toString());
        ApiServer.setBalance("+12025550101", 7.5);
        // Pausing and resuming makes the account tab ask for the balance again, and the stub's new
        // 7.5 is shown as "7.50".
        c.pause().resume();
        waitFor("new balance", () -> "7.50".equals(price.getText().toString()));
    }
}
