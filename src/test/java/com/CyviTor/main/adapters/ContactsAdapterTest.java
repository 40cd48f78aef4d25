/*
 * Tests the contacts list adapter: its search filter, relative call-time labels, date visibility
 * in recycled rows, and the icon chosen for each call mode. Adapters are built from alternating
 * name and phone strings. Filter results are read through the item helper from the contacts
 * fragment test after the asynchronous filter reports that it is finished.
 */
package com.CyviTor.main.adapters;

import com.CyviTor.main.AppHarness;
import com.CyviTor.main.Const;
import com.CyviTor.main.R;
import com.CyviTor.main.frag.ContactsFragmentTest;
import com.CyviTor.main.model.ContactItem;

import android.view.View;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class ContactsAdapterTest extends AppHarness {
    /**
     * Reads the arguments in pairs, a name and then its phone. An odd count would throw when the
     * last name has no phone to pair with.
     */
    ContactsAdapter adapter(String... nameAndPhone) {
        ArrayList<ContactItem> list = new ArrayList<>();
        for (int i = 0; i < nameAndPhone.length; i += 2) {
            ContactItem c = new ContactItem();
            c.setName(nameAndPhone[i]);
            c.setPhone(nameAndPhone[i + 1]);
            list.add(c);
        }
        return new ContactsAdapter(app, R.layout.contacts_row, list, true);
    }

    /**
     * Filtering runs asynchronously, so the test waits for the listener's callback before reading
     * the items. The result is the names, each followed by a comma.
     */
    String filtered(ContactsAdapter a, String s) {
        boolean[] done = {false};
        a.getFilter().filter(s, n -> done[0] = true);
        waitFor("filter", () -> done[0]);
        return ContactsFragmentTest.items(a);
    }

    @Test
    public void filterMatchesNameIgnoringCaseOrNumberWithoutSpaces() {
        ContactsAdapter a = adapter("Anna Berg", "+44 7700 900456", "Bert", "+1 202 555 0123", "Carl", "+1 202 555 0177");
        // Name matching ignores case, so "BER" finds "Anna Berg" and "Bert".
        assertEquals("Anna Berg,Bert,", filtered(a, "BER"));
        // Digits match against the phone number with its spaces taken out, so "7700900" finds "+44
        // 7700 900456".
        assertEquals("Anna Berg,", filtered(a, "7700900"));
        assertEquals("Bert,Carl,", filtered(a, "+1202555"));
        assertEquals("", filtered(a, "zed"));
        // An empty query brings back every contact in the original order.
        assertEquals("Anna Berg,Bert,Carl,", filtered(a, ""));
    }

    @Test
    public void formattedDateByAge() {
        TimeZone was = TimeZone.getDefault();
        // now % day is the UTC time of day, so offsetting by 18h minus it puts local time at
        // exactly 18:00. For example, 10:00 UTC gives an offset of 8h. Thirteen hours earlier is
        // then still today, and one day earlier is yesterday.
        long now = System.currentTimeMillis(), h = 3600000, day = 24 * h, off = 18 * h - now % day;
        Calendar c = Calendar.getInstance(new SimpleTimeZone((int) off, "T"));
        // On the first day of the year, moving to the next local day keeps the yesterday case from
        // crossing into the previous year.
        if (c.get(Calendar.DAY_OF_YEAR) == 1) off += day;
        TimeZone.setDefault(new SimpleTimeZone((int) off, "T"));
        try {
            ContactsAdapter a = adapter();
            assertEquals("25 min ago", a.getFormattedDate(now - 25 * 60000 - 1000));
            // Three hours and 59 minutes back is shown as "3 hours ago", so whole hours are
            // counted down rather than rounded.
            assertEquals("3 hours ago", a.getFormattedDate(now - 4 * h + 60000));
            assertEquals("today", a.getFormattedDate(now - 13 * h));
            assertEquals("yesterday", a.getFormattedDate(now - day));
            // Ten days back falls to the month-and-day pattern, formatted in the same temporary
            // default zone.
            assertEquals(new SimpleDateFormat("MMM dd").format(new Date(now - 10 * day)), a.getFormattedDate(now - 10 * day));
        } finally {
            // Restores the original default zone so later tests keep their own time zone.
            TimeZone.setDefault(was);
        }
    }

    @Test
    public void aRecycledRecentRowWithoutACallTimeShowsNoDate() {
        ContactsAdapter list = adapter("Ann", "+447700900123", "Bob", "+12025550123");
        list.getItem(0).setCallTime(System.currentTimeMillis());
        // Item 0 has a call time and item 1 has none.
        ContactsAdapter a = new ContactsAdapterT1(app, R.layout.contacts_row, new ArrayList<>(Arrays.asList(list.getItem(0), list.getItem(1))), true);
        View row = a.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.contactDate).getVisibility());
        // Row 0's view, which shows its date, is reused for item 1. The date must be hidden again
        // rather than left visible from the earlier row.
        assertEquals(View.GONE, a.getView(1, row, null).findViewById(R.id.contactDate).getVisibility());
    }

    @Test
    public void callModeIconOutgoingAlwaysOutIncomingByMode() {
        ContactsAdapter a = adapter();
        // An outgoing call (false) always gets the outgoing icon, whatever its mode.
        assertEquals(R.drawable.out_call, a.getCallModeRes(Const.WIFI_CALL_MODE_MISSED, false));
        assertEquals(R.drawable.in_call, a.getCallModeRes(Const.WIFI_CALL_MODE_ACCEPTED, true));
        assertEquals(R.drawable.miss_call, a.getCallModeRes(Const.WIFI_CALL_MODE_MISSED, true));
        // For incoming calls, a rejected call shares the accepted icon, a missed call has its own,
        // and WIFI_CALL_MODE gets the answer icon.
        assertEquals(R.drawable.in_call, a.getCallModeRes(Const.WIFI_CALL_MODE_REJECTED, true));
        assertEquals(R.drawable.answer_call, a.getCallModeRes(Const.WIFI_CALL_MODE, true));
    }
}
