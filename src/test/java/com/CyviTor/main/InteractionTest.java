/*
 * Checks the settings request against the stub API server and where its answer lands. Each test
 * calls getAppSettings with a listener that puts a received JSON answer in got[0] and a
 * VolleyError in got[1], then waits on that slot before asserting. A good answer fills the general
 * settings, the customer settings, the settings table and the updated flag in preferences. A
 * refused login or a stopped server leaves those unset.
 */
package com.CyviTor.main;

import android.preference.PreferenceManager;

import com.CyviTor.apistub.ApiServer;
import com.CyviTor.main.model.ServicesSettings;
import com.CyviTor.main.utils.DBController;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InteractionTest extends AppHarness {
    /**
     * Slot 0 takes the JSON answer and slot 1 the error. A final array lets the anonymous listener
     * write results that the waitFor lambdas then read.
     */
    private final Object[] got = new Object[2];

    private Interaction.RequestListener listener() {
        return new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject json) { got[0] = json; }

            @Override
            public void onError(VolleyError error) { got[1] = error; }
        };
    }

    @Test
    public void settingsAnswerFillsGeneralAndCustomerSettings() {
        // The stub sends sipEncoding as the string "2", and the assert below reads it back as the
        // int 2.
        ApiServer.generalSettings().addProperty("sipEncoding", "2");
        signIn();
        Interaction.getInstance().getAppSettings(listener());
        waitFor("settings", () -> got[0] != null);
        assertEquals("$", Const.generalSettings.getCurrencySymbol());
        assertEquals("1", Const.generalSettings.getCallbackCalls());
        assertEquals("sip.tutalk.example", Const.generalSettings.getToRealm());
        assertEquals(2, Const.generalSettings.getSipEncoding());
        assertEquals(api + "/pages/payment", Const.generalSettings.getPaymentLink());
        assertEquals(api, Const.server);
        assertEquals("TT1001", Const.customerSettings.getReferId());
        assertEquals("1.00", Const.customerSettings.getFreeCredits());
        assertEquals("12025550101", Const.customerSettings.getSipUsername());
        DBController db = DBController.getInstance();
        // getSettingProperty looks up a group and then a key inside it. The next two asserts show
        // that it gives null when either one is unknown.
        assertEquals("5", db.getSettingProperty("transferBalance", "stepAmount"));
        assertNull(db.getSettingProperty("transferBalance", "none"));
        assertNull(db.getSettingProperty("none", "stepAmount"));
        // Under the stub's default settings, service id 1 reads as active "1", while ids 5 and 9
        // read as "0".
        assertEquals("1", new ServicesSettings("1").getActive());
        assertEquals("0", new ServicesSettings("5").getActive());
        assertEquals("0", new ServicesSettings("9").getActive());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Const.PREF_IS_UPDATED, false));
    }

    @Test
    public void serverRefusalReachesListenerAndStoresNothing() throws Exception {
        // The stored password digest is made from "wrong", so the stub refuses this login.
        Const.saveUser(Const.makeMD5Digest("wrong"), "+12025550101", "US", "1");
        Interaction.getInstance().getAppSettings(listener());
        // The refusal comes in through onReceived as an ordinary JSON answer carrying a message,
        // not through onError.
        waitFor("answer", () -> got[0] != null);
        assertEquals("Wrong login or password", ((JSONObject) got[0]).getString("message"));
        assertNull(Const.generalSettings);
        // After a refusal the updated flag keeps its default of false, unlike the successful case
        // above.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Const.PREF_IS_UPDATED, false));
    }

    @Test
    public void networkFailureReachesOnError() {
        // With the stub stopped, the request fails at the network level and only onError fires.
        ApiServer.stop();
        signIn();
        Interaction.getInstance().getAppSettings(listener());
        waitFor("error", () -> got[1] != null);
        assertNull(got[0]);
        boolean[] done = {false};
        // Even after that failure, loadData still reports that it is finished through onReceived,
        // so the test waits on its own done flag.
        Interaction.getInstance().loadData(app, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject json) { done[0] = true; }
        });
        waitFor("loadData done", () -> done[0]);
    }
}
