/*
 * Checks how DBController stores recent calls. Counts are keyed by the number, the call-mode code
 * and the incoming flag joined as strings, the same way the recent list looks them up. A DSD is
 * stored only with the entry that supplied one.
 */
package com.CyviTor.main.utils;

import com.CyviTor.main.AppHarness;
import com.CyviTor.main.Const;
import com.CyviTor.main.model.ContactItem;

import org.junit.Test;

import java.util.HashMap;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DBControllerTest extends AppHarness {
    private static ContactItem contact(String phone) {
        ContactItem c = new ContactItem();
        c.setName("N" + phone);
        c.setPhone(phone);
        return c;
    }

    @Test
    public void recentCountsAreKeyedAsTheListReadsThem() {
        DBController db = DBController.getInstance();
        db.addToRecent(contact("+14155550100"), false, Const.WIFI_CALL_MODE);
        db.addToRecent(contact("+14155550100"), false, Const.WIFI_CALL_MODE);
        db.addToRecent(contact("+14155550100"), true, Const.WIFI_CALL_MODE_MISSED);
        // This four-argument form stores a DSD with the recent entry.
        db.addToRecent(contact("+447700900999"), false, Const.LOCAL_CALL_MODE, "+12025550777");
        HashMap<String, Integer> counts = db.getRecentCount();
        // The two outgoing Wi-Fi calls share one key with a count of 2. The missed incoming call
        // and the local call each get their own key.
        assertEquals(3, counts.size());
        assertEquals(2, (int) counts.get("+14155550100101false"));
        assertEquals(1, (int) counts.get("+14155550100104true"));
        HashSet<ContactItem> set = db.getRecentSet();
        assertEquals(3, set.size());
        // Every item in the recent set can be mapped back to its count key.
        for (ContactItem c : set)
            assertNotNull(counts.get(c.getPhone() + c.getCallMode() + c.isIncome()));
        assertEquals("+12025550777", db.getRecentWithDSD("+447700900999").getDSD());
        // An entry added without a DSD gives null here.
        assertNull(db.getRecentWithDSD("+14155550100"));
    }
}
