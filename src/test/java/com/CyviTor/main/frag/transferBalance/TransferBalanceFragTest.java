/*
 * Tests the balance-transfer screen reached through the service_2 extra. A contact provider
 * supplies the pick list, SelectUserForPayment picks a recipient, and a SeekBar chooses the
 * amount. A transfer then goes through a confirm dialog and a processing dialog to the server's
 * answer. The tests check both the server balances and the slider after the balance changes,
 * including refusals of the transfer and of the country list. Lower down, checkCountryByISO and
 * checkCountry are called directly on a new fragment.
 */
package com.CyviTor.main.frag.transferBalance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.CyviTor.apistub.ApiServer;
import com.CyviTor.main.AppHarness;
import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.activities.SelectUserForPayment;
import com.CyviTor.main.frag.HelperFrag;
import com.CyviTor.main.utils.DBController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TransferBalanceFragTest extends AppHarness {
    /**
     * Returns two contacts, one with a UK number and one with a Brazilian number, for any query;
     * the type column is given as an Integer.
     */
    public static class Book extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"Ann", "+44 7700 900123", 2, null});
            c.addRow(new Object[]{"Bob", "+55 11 91234 5678", 2, null});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private FNTabActivity tabs;
    private View v;

    private String text(int id) { return ((android.widget.TextView) v.findViewById(id)).getText().toString(); }

    /**
     * Registers the provider and the permission before the tabs open, then opens the third tab. It
     * returns the amount slider once the view, the slider and HelperFrag.filteredList all exist.
     */
    private SeekBar openTransfer() {
        Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        tabs = openTabs(new Intent().putExtra("screenID", "service_2"));
        waitFor("skin and balance", () -> DBController.getInstance().getGeneralProperty("skin") != null && Const.balanceStr != null);
        ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildAt(2).performClick();
        waitFor("transfer", () -> (v = tabs.findViewById(R.id.serviceContainer)) != null && v.findViewById(R.id.toTransfer) != null && HelperFrag.filteredList != null);
        return v.findViewById(R.id.toTransfer);
    }

    /** Picks with SelectUserForPayment: a contact of the list, or (row < 0) the typed number. */
    private void pick(int row, String typed) {
        v.findViewById(R.id.confirm).performClick();
        // Confirm starts SelectUserForPayment for a result. The test builds that activity from the
        // same intent and, once the choice is made, hands its result code and intent back to tabs
        // itself.
        Intent req = shadowOf(app).getNextStartedActivity();
        SelectUserForPayment sel = start(SelectUserForPayment.class, req);
        ListView list = sel.findViewById(R.id.selectList);
        // performItemClick needs a row view, so the adapter builds the view for that row.
        if (row >= 0) list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        else {
            ((EditText) sel.findViewById(R.id.selectSearch)).setText(typed);
            sel.findViewById(R.id.selectUseNumber).performClick();
        }
        shadowOf(tabs).receiveResult(req, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
    }

    /**
     * Returns the confirm dialog's text followed by the text of the answer dialog.
     */
    private String transfer() {
        v.findViewById(R.id.redeem).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String shown = texts(confirm.getWindow().getDecorView());
        confirm.findViewById(R.id.send).performClick();
        AlertDialog processing = ShadowAlertDialog.getLatestAlertDialog();
        // Right after send, the latest dialog is the processing one, so the wait ends when the
        // answer dialog replaces it.
        waitFor("answer", () -> ShadowAlertDialog.getLatestAlertDialog() != processing);
        return shown + texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    @Test
    public void transferToAPickedContactMovesTheAmountAndShowsTheNewBalance() {
        SeekBar slider = openTransfer();
        assertEquals(View.GONE, tabs.findViewById(R.id.services).getVisibility());
        // The slider runs in whole steps of 5 starting at 5: progress p means 5 + 5p. A balance of
        // 25 gives max (25 - 5) / 5 = 4, and progress 2 gives 15.00.
        assertEquals(4, slider.getMax());
        assertEquals(2, slider.getProgress());
        pick(0, null);
        assertTrue(texts(v).contains("Ann\n+44 7700 900123\nRemove\nAmount\n15.00\nUSD"));
        String shown = transfer();
        // The confirm dialog shows the number without its plus or spaces, and it shows the balance
        // as it was before the transfer.
        assertTrue(shown, shown.endsWith("\nNumber\n447700900123\nAmount\n15.00 USD\nBalance\n25.00 USD\nChange\nSend\nThe credits were sent.\nOK\n"));
        assertEquals(10.0, ApiServer.balance("+12025550101"), 0);
        assertEquals(20.0, ApiServer.balance("+447700900123"), 0);
        assertEquals(10.0, Const.balance, 0);
        assertEquals("10.00", text(R.id.maxValue));
        // With 10 left, max becomes (10 - 5) / 5 = 1. Progress 2 is clamped to 1, which gives a
        // share of 10.00.
        assertEquals(1, slider.getMax());
        assertEquals("10.00", text(R.id.shareAmount));
    }

    @Test
    public void aRefusedTransferShowsTheServersMessageAndMovesNothing() {
        openTransfer();
        pick(-1, "+49 1512 3456789");
        // A typed number is kept with its spaces removed.
        assertEquals("+4915123456789", text(R.id.search));
        // With the general settings cleared, the amount appears with an empty currency, as the
        // trailing space in the regex expects.
        Const.generalSettings = null;
        assertTrue(transfer().matches("(?s).*\nAmount\n15.00 \n.*\nNo customer has the number \\+4915123456789\nTry again\n"));
        assertEquals(25.0, ApiServer.balance("+12025550101"), 0);
        // After the refusal the slider still has its max of 4, because the balance is unchanged.
        assertEquals(4, ((SeekBar) v.findViewById(R.id.toTransfer)).getMax());
    }

    @Test
    public void aRefusedCountryListHidesTheProgress() {
        tabs = openTabs(new Intent().putExtra("screenID", "service_2"));
        waitFor("balance", () -> Const.balanceStr != null);
        // Changing the customer's code on the server makes the country-list request refused. The
        // progress dialog is then cleared and filteredList stays null.
        ApiServer.customer("+12025550101").code = "changed";
        ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildAt(2).performClick();
        waitFor("transfer", () -> tabs.findViewById(R.id.toTransfer) != null);
        waitFor("refusal", () -> Const.gProgress == null);
        assertNull(HelperFrag.filteredList);
    }

    @Test
    public void sliderCountsWholeStepsOfTheBalance() {
        ApiServer.setBalance("+12025550101", 1234.5);
        SeekBar slider = openTransfer();
        // The balance of 1234.5 is cut to the step grid at 1230, so max is (1230 - 5) / 5 = 245.
        // The remaining balance is 1230 minus the share: 1225 at progress 0 and 0 at progress 245.
        assertEquals(245, slider.getMax());
        assertEquals(Arrays.asList("5.00", "1,230.00"), Arrays.asList(text(R.id.minValue), text(R.id.maxValue)));
        slider.setProgress(0);
        assertEquals(Arrays.asList("5.00", "1,225.00"), Arrays.asList(text(R.id.shareAmount), text(R.id.currentBalance)));
        slider.setProgress(245);
        assertEquals(Arrays.asList("1,230.00", "0.00"), Arrays.asList(text(R.id.shareAmount), text(R.id.currentBalance)));
    }

    @Test
    public void countriesOfTheTopupListDecideTheContactsAndFlags() {
        TransferBalanceFrag f = new TransferBalanceFrag();
        // Before a country list is set, no ISO code matches. Matching ignores case, and null never
        // matches.
        assertFalse(f.checkCountryByISO("gb"));
        f.countries = new java.util.ArrayList<>(Arrays.asList("US", "GB"));
        assertTrue(f.checkCountryByISO("gb"));
        assertFalse(f.checkCountryByISO("br"));
        assertFalse(f.checkCountryByISO(null));
        // An international number is matched by its country code. A local number starting with 0
        // is matched through Const.currentCountryIso.
        assertTrue(f.checkCountry("447400123456"));
        assertFalse(f.checkCountry("5511912345678"));
        Const.currentCountryIso = "GB";
        assertTrue(f.checkCountry("07400 123456"));
    }
}
