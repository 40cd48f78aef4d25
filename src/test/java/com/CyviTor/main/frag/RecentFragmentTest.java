/*
 * Drives the dialpad on the recent tab. A long press on the key at position 10 enters a plus, and
 * the call button stays disabled until digits follow. Digits are pressed by their index in the
 * grid, and the call button opens the call-mode popup. Two callbacks in a row then show the recent
 * list keeping one row for the number, with its count rising from 1 to 2, and a tap on that row
 * reopens the popup.
 */
package com.CyviTor.main.frag;

import android.view.View;

import com.CyviTor.main.AppHarness;
import com.CyviTor.main.R;
import com.CyviTor.main.activities.FNTabActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecentFragmentTest extends AppHarness {
    @Test
    public void dialpadNumberOpensCallModesAndRecentRowsShowCountsAndDates() {
        ContactsFragmentTest.PhoneBook.install();
        FNTabActivity tabs = openTabs(null);
        ((TabLayout) tabs.findViewById(R.id.tabs)).getChildAt(1).performClick();
        RecentFragment r = tabs.recentFragment;
        r.dialpadBtn.performClick();
        assertEquals(View.VISIBLE, r.dialpadContainer.getVisibility());
        r.vDialGrid.getOnItemLongClickListener().onItemLongClick(r.vDialGrid, null, 10, 10);
        assertFalse(r.vBtnCall.isEnabled());
        // Each digit is pressed at its index in the grid's key order; for example, '4' is position
        // 3 and '0' is position 10.
        for (char k : "4930123456".toCharArray()) r.vDialGrid.performItemClick(null, "123456789*0#".indexOf(k), 0);
        assertEquals("+4930123456", r.vTxtNum.getText().toString());
        assertTrue(r.vBtnCall.isEnabled());
        r.vBtnCall.performClick();
        View modes = tabs.callModesView;
        waitFor("call modes", () -> modes.getVisibility() == View.VISIBLE);
        assertTrue(texts(modes).contains("+4930123456\n+4930123456\n") && texts(modes).contains("Local call\n0.02 $"));

        for (int i = 1; i <= 2; i++) {
            tabs.callModes.callBack.performClick();
            waitFor("recent", () -> r.lvContacts.getAdapter().getCount() == 1);
            // Copied into an effectively final local so the lambda below can read the loop count.
            int n = i;
            waitFor("row", () -> texts(r.lvContacts).startsWith("+4930123456 (" + n + ")\n"));
            // The row ends with its relative time and the info button.
            assertTrue(texts(r.lvContacts).endsWith("0 min ago\nInfo\n"));
            r.lvContacts.performItemClick(null, 0, 0);
            assertEquals(View.VISIBLE, modes.getVisibility());
        }
    }
}
