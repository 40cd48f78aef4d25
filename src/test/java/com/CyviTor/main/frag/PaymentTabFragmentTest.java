/*
 * Tests the top-up screen reached through the service_1 extra. A number is checked with the stub
 * server, which answers with the networks and amounts for it, and a top-up is then sent and paid
 * from the account balance. Every helper works on the field v, which openTopup sets, so openTopup
 * must run first. check waits on a different signal for served and unserved numbers, because only
 * served numbers show the network chooser.
 */
package com.CyviTor.main.frag;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.CyviTor.apistub.ApiServer;
import com.CyviTor.main.AppHarness;
import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.utils.DBController;

import org.junit.Test;

import static org.junit.Assert.*;

public class PaymentTabFragmentTest extends AppHarness {
    private View v;

    private TextView result() { return v.findViewById(R.id.result); }

    private void openTopup() {
        FNTabActivity tabs = openTabs(new Intent().putExtra("screenID", "service_1"));
        // The third tab is clicked only after the skin and the balance are loaded. The next wait
        // also assigns v once the fragment has a view.
        waitFor("skin and balance", () -> DBController.getInstance().getGeneralProperty("skin") != null && Const.balanceStr != null);
        ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildAt(2).performClick();
        waitFor("top-up", () -> tabs.paymentTab != null && (v = tabs.paymentTab.getView()) != null);
    }

    private void check(String number, boolean served) {
        ((EditText) v.findViewById(R.id.search)).setText(number);
        v.findViewById(R.id.checkNumber).performClick();
        // A served number shows the networks container; an unserved one only writes a result
        // message.
        waitFor("check", () -> served ? v.findViewById(R.id.networksContainer).getVisibility() == View.VISIBLE : result().length() > 0);
    }

    private void send() {
        v.findViewById(R.id.redeem).performClick();
        waitFor("result", () -> result().length() > 0);
    }

    @Test
    public void topupOfAChosenNetworkAndAmountIsPaidFromTheBalance() {
        openTopup();
        check("+234 803 123 4567", true);
        Spinner network = v.findViewById(R.id.selectNetworkSpinner), amount = v.findViewById(R.id.selectAmountSpinner);
        // The stub offers two networks for this number, and the first network with its first
        // amount is preselected.
        assertEquals(2, PageFragment.networks.size());
        assertEquals("MTN Nigeria 500", network.getSelectedItem() + " " + amount.getSelectedItem());
        network.setSelection(1);
        // Picking the second network reloads its amounts, so the wait holds until the amount
        // spinner shows that network's first amount.
        waitFor("amounts", () -> "400".equals(String.valueOf(amount.getSelectedItem())));
        amount.setSelection(1);
        // An always-true wait lets queued work, such as the spinner's selection callbacks, run
        // before the send.
        waitFor("idle", () -> true);
        send();
        assertEquals("Airtel Nigeria top-up of 2000 sent to +2348031234567", result().getText().toString());
        // The server has charged the top-up, and the app then refreshes its own balance string
        // with two decimals.
        assertEquals(19.4, ApiServer.balance("+12025550101"), 1e-9);
        waitFor("new balance", () -> "19.40".equals(Const.balanceStr));
    }

    @Test
    public void refusalsShowTheServersMessage() {
        openTopup();
        v.findViewById(R.id.checkNumber).performClick();
        // With no number typed, pressing check shows the invalid-number hint.
        assertEquals(View.VISIBLE, v.findViewById(R.id.numberNotValid).getVisibility());
        check("+55 11 91234 5678", false);
        assertEquals("International top-up is not available for this number", result().getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.networksContainer).getVisibility());
        check("+49 1512 3456789", true);
        // A balance of 1 makes the server refuse the send. Its message is shown as it is, and the
        // balance is left unchanged.
        ApiServer.setBalance("+12025550101", 1);
        send();
        assertEquals("Your balance of $1.00 is less than $17.20", result().getText().toString());
        assertEquals(1, ApiServer.balance("+12025550101"), 0);
        // With the server stopped, check ends in the connection-error string.
        ApiServer.stop();
        check("+49 1512 3456789", false);
        assertEquals(app.getString(R.string.connectionError), result().getText().toString());
    }
}
