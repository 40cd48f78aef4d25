/*
 * Checks the contacts tab against a contacts provider registered in the test. The list shows each
 * contact once, splits into local and international tabs, filters by search, and opens both a
 * contact card and the call-mode popup with rates. A second test checks how
 * PhoneUtil.fetchContacts divides contacts by the saved user's country. PhoneBook.install runs
 * before the tabs open, so the first load already reads these rows.
 */
package com.CyviTor.main.frag;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.CyviTor.main.AppHarness;
import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.utils.PhoneUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsFragmentTest extends AppHarness {
    /** The device's phone book (one number twice). */
    public static class PhoneBook extends ContentProvider {
        /**
         * Registers the provider under the contacts authority and grants READ_CONTACTS, which the
         * contact loading needs.
         */
        public static void install() {
            Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and sort, and returns the same four rows for every query.
         * MatrixCursor.addRow needs one value per projection column, so this works only for a
         * four-column projection; values are matched to columns by position.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (String[] r : new String[][]{{"Alice", "+1 202 555 0123", "2", null}, {"Alice", "(202) 555-0123", "1", null},
                    {"Bob", "+44 7700 900456", "2", null}, {"Carl", "(202) 555-0177", "1", null}})
                c.addRow(r);
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Joins the item names with a trailing comma, so "A,B," means two items and an empty adapter
     * gives "".
     */
    public static String items(ListAdapter a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) sb.append(((ContactItem) a.getItem(i)).getName()).append(',');
        return sb.toString();
    }

    @Test
    public void contactsTabSplitsSearchesShowsCardAndOpensCallModesWithRates() {
        PhoneBook.install();
        FNTabActivity tabs = openTabs(null);
        ContactsFragment c = tabs.contactsFragment;
        // Alice's two rows hold one number in two formats, and she is listed once.
        assertEquals("Alice,Bob,Carl,", items(c.tmpContacts.getAdapter()));
        c.tbLocal.performClick();
        // The local tab keeps the two numbers in US format, and the international tab keeps only
        // the +44 one.
        assertEquals("Alice,Carl,", items(c.tmpContacts.getAdapter()));
        c.tbInational.performClick();
        assertEquals("Bob,", items(c.tmpContacts.getAdapter()));
        c.tbAll.performClick();

        // A touch-down on the search field is enough to show the cancel button.
        c.search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, c.vBtnCancel.getVisibility());
        c.search.setText("CA");
        // The filter runs asynchronously and ignores case: "CA" matches only Carl.
        waitFor("search", () -> items(c.tmpContacts.getAdapter()).equals("Carl,"));
        c.vBtnCancel.performClick();
        assertEquals("", c.search.getText().toString());
        assertEquals(View.GONE, c.vBtnCancel.getVisibility());
        assertEquals("Alice,Bob,Carl,", items(c.tmpContacts.getAdapter()));

        // Waits until all three rows are laid out, so that child 1 is Bob's row.
        waitFor("rows", () -> c.tmpContacts.getChildCount() == 3);
        c.tmpContacts.getChildAt(1).findViewById(R.id.contactInfo).performClick();
        View card = tabs.getSupportFragmentManager().findFragmentById(R.id.contactInfo).getView();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(texts(card).startsWith("Bob\n+44 7700 900456\n"));
        card.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, card.getVisibility());

        // A click on the row opens the popup for Bob and shows the rate of each mode.
        c.tmpContacts.performItemClick(null, 1, 1);
        View modes = tabs.callModesView;
        assertEquals(View.VISIBLE, modes.getVisibility());
        assertTrue(texts(modes).contains("Bob\n+44 7700 900456\n"));
        assertTrue(texts(modes).contains("Local call\n0.02 $\nWi-Fi call\n0.01 $\nCallback\n0.03 $\n"));
    }

    @Test
    public void localContactsAreThoseOfTheUsersCountry() {
        PhoneBook.install();
        // With a GB user whose code is 44, the +44 number is the only local contact. Alice goes to
        // the international list under the format of her first row.
        Const.saveUser(Const.makeMD5Digest("seed-code-2"), "+447700900123", "GB", "44");
        PhoneUtil.fetchContacts(app);
        assertEquals("[Bob +44 7700 900456]", PhoneUtil.gContactsLocal.toString());
        assertEquals("Alice +1 202 555 0123", PhoneUtil.gContactsInter.get(0).toString());
    }
}
