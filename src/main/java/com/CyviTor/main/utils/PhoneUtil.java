/*
 * Phone number and contact helpers built on libphonenumber. Numbers are compared in a raw form,
 * international digits without "+", produced by toRaw; isoOf maps that form to a lowercase country
 * code and homeIso supplies the user's own. fetchContacts fills three shared static lists from the
 * device phone book, and findContactByPhone searches the full one by raw number. Other helpers
 * validate numbers, pick flags and local times, and add numbers to device contacts.
 */
package com.CyviTor.main.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.CyviTor.main.Const;
import com.CyviTor.main.FNApplication;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.model.ContactItem;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Phone book and phone number helpers.
 */
public class PhoneUtil {

    /**
     * All three are null until fetchContacts runs, which then replaces each as a whole list.
     */
    public static ArrayList<ContactItem> gContactList;
    public static ArrayList<ContactItem> gContactsLocal;
    public static ArrayList<ContactItem> gContactsInter;

    private static final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    /** Reads the phone book (one entry per number) and splits it into home-country and other contacts. */
    public static void fetchContacts(Context ctx) {
        ArrayList<ContactItem> all = new ArrayList<>();
        ArrayList<ContactItem> local = new ArrayList<>();
        ArrayList<ContactItem> inter = new ArrayList<>();
        // Without READ_CONTACTS the three lists are set to empty, not left null.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Cursor c = null;
            try {
                c = ctx.getContentResolver().query(Phone.CONTENT_URI,
                        new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_URI},
                        null, null, Phone.DISPLAY_NAME + " ASC");
                // Raw numbers already taken; with rows sorted by name, the first contact in that
                // order keeps a number shared by several.
                HashSet<String> seen = new HashSet<>();
                String home = homeIso();
                while (c != null && c.moveToNext()) {
                    String number = c.getString(1);
                    if (number == null)
                        continue;
                    ContactItem item = new ContactItem();
                    item.setName(c.getString(0) != null ? c.getString(0) : number);
                    item.setPhone(number);
                    if (item.getRawPhone().isEmpty() || !seen.add(item.getRawPhone()))
                        continue;
                    item.setMobile(c.getInt(2) == Phone.TYPE_MOBILE);
                    item.setImage(c.getString(3) != null ? Uri.parse(c.getString(3)) : Uri.EMPTY);
                    all.add(item);
                    // A contact whose ISO differs from home, or is null, goes to the other list.
                    if (home != null && home.equals(item.getCountryIso()))
                        local.add(item);
                    else
                        inter.add(item);
                }
            } catch (Exception e) {
                // After an error the lists keep the rows read so far, since they are still
                // assigned below.
                Logger.e("PhoneUtil", e);
            } finally {
                if (c != null)
                    c.close();
            }
        }
        gContactList = all;
        gContactsLocal = local;
        gContactsInter = inter;
    }

    /** A full international number (prefix + digits) that libphonenumber accepts; otherwise the user is told. */
    public static boolean isNumCorrect(Context ctx, String phone) {
        try {
            // A missing "+" is added and no default region is given, so the country code must
            // already be there: "4155550100" is read with 41 as its country code.
            String p = phone.trim();
            if (!p.startsWith("+"))
                p = "+" + p;
            if (util.isValidNumber(util.parse(p, null)))
                return true;
        } catch (NumberParseException e) {
            Logger.e("PhoneUtil", e);
        }
        // Reached for an invalid number and for one that cannot be parsed; a null phone throws
        // NullPointerException to the caller instead.
        Toast.makeText(ctx, R.string.label_number_not_valid, Toast.LENGTH_LONG).show();
        return false;
    }

    /** Lowercase ISO of the SIM, else of the network, else of the device locale. */
    public static String simCountryIso(Context ctx) {
        String iso = null;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (iso == null || iso.isEmpty())
                iso = tm.getNetworkCountryIso();
        }
        // The locale's country can be empty, and then the result is empty too.
        if (iso == null || iso.isEmpty())
            iso = Locale.getDefault().getCountry();
        return iso.toLowerCase(Locale.US);
    }

    public static String getSimPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) FNApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-number permission this throws SecurityException, which ends in null
            // like any other failure; the platform may also return null or an empty string itself.
            return tm.getLine1Number();
        } catch (Exception e) {
            Logger.e("PhoneUtil", e);
            return null;
        }
    }

    public static int getFlag(String iso) {
        if (iso == null)
            return R.drawable.globe;
        Context ctx = FNApplication.getAppContext();
        // The drawable name is "flag_" plus the lowercase ISO, so "DE" looks up flag_de;
        // getIdentifier returns 0 when no such drawable exists, and the globe is used.
        int id = ctx.getResources().getIdentifier("flag_" + iso.toLowerCase(Locale.US), "drawable", ctx.getPackageName());
        return id != 0 ? id : R.drawable.globe;
    }

    /** Creates the device contact `name` with `number`, or adds the number to it when it lacks it. */
    public static void updateContact(Activity activity, String name, String number) {
        if (activity == null || name == null || number == null || number.isEmpty()
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return;
        ContentResolver cr = activity.getContentResolver();
        try {
            long rawId = -1;
            // Matches contacts by exact display name; with several matches the first row's raw
            // contact is used.
            Cursor c = cr.query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID},
                    Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
                    new String[]{StructuredName.CONTENT_ITEM_TYPE, name}, null);
            if (c != null) {
                if (c.moveToFirst())
                    rawId = c.getLong(0);
                c.close();
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            if (rawId < 0) {
                // A new raw contact with null account type and name, tied to no account; the name
                // and number rows point back to it through result 0 of the batch.
                ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, name).build());
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_WORK).build());
            } else {
                // Compares the stored number text exactly, so the same number written another way
                // counts as new and is added.
                Cursor p = cr.query(Data.CONTENT_URI, new String[]{Phone.NUMBER},
                        Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.NUMBER + "=?",
                        new String[]{String.valueOf(rawId), Phone.CONTENT_ITEM_TYPE, number}, null);
                boolean has = p != null && p.getCount() > 0;
                if (p != null)
                    p.close();
                if (has)
                    return;
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue(Data.RAW_CONTACT_ID, rawId)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_WORK).build());
            }
            // Applies the collected inserts in one batch; any failure, including a provider error,
            // is only logged.
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Logger.e("PhoneUtil", e);
        }
    }

    /** Number to dial in international form: spaces dropped, "00" or no prefix becomes "+". */
    public static String checkPlus(String number) {
        // Removes whitespace, hyphens and brackets only. "00 44 20 7946 0000" gives
        // "+442079460000", while "(415) 555-0100" gives "+4155550100", since a number without a
        // country code gains only the "+".
        String n = number.replaceAll("[\\s\\-()]", "");
        if (n.startsWith("00"))
            return "+" + n.substring(2);
        if (!n.startsWith("+"))
            return "+" + n;
        return n;
    }

    /** True when the number belongs to the user's home country. */
    public static boolean isLocal(String phone) {
        // Both sides are lowercase ISO codes, and a number whose country is unknown is never
        // local.
        String iso = isoOf(toRaw(phone));
        return iso != null && iso.equals(homeIso());
    }

    /** Current time (HH:mm) in the country; the device's zone when it is one of the country's. */
    public static String getLocalTimeOfCountry(String iso) {
        TimeZone tz = TimeZone.getDefault();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // ICU lists every zone id of the country; the device zone is kept when it is among
            // them, otherwise the first listed id is used. Before Android 7, or for a country with
            // no ids, the device zone is used.
            String[] ids = android.icu.util.TimeZone.getAvailableIDs(iso.toUpperCase(Locale.US));
            boolean own = false;
            for (String id : ids)
                own |= id.equals(tz.getID());
            if (!own && ids.length > 0)
                tz = TimeZone.getTimeZone(ids[0]);
        }
        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.getDefault());
        f.setTimeZone(tz);
        return f.format(new Date());
    }

    public static ContactItem findContactByPhone(String phone) {
        String raw = toRaw(phone);
        // null before fetchContacts has run or when the phone has no digits; otherwise a linear
        // scan returns the first contact with the same raw number.
        if (raw == null || raw.isEmpty() || gContactList == null)
            return null;
        for (ContactItem c : gContactList) {
            if (raw.equals(c.getRawPhone()))
                return c;
        }
        return null;
    }

    private static String homeIso() {
        // The app's current country wins over the device's; simCountryIso never returns null, so
        // neither does this.
        String iso = Const.getCurrentCountryIso();
        if (iso == null)
            iso = simCountryIso(FNApplication.getAppContext());
        return iso.toLowerCase(Locale.US);
    }

    /** International digits without "+" ("+1 (415) 555-0100" and, at home in US, "415 555 0100" give "14155550100"). */
    public static String toRaw(String phone) {
        if (phone == null)
            return null;
        // Keeps only digits and "+" and turns a leading "00" into "+", so "0049 30 1234" becomes
        // "+49301234".
        String p = phone.replaceAll("[^0-9+]", "");
        if (p.startsWith("00"))
            p = "+" + p.substring(2);
        try {
            Phonenumber.PhoneNumber n = null;
            if (!p.startsWith("+")) {
                // A number without "+" is read as a national number of the home country and also
                // as an international one.
                n = util.parse(p, homeIso().toUpperCase(Locale.US));
                Phonenumber.PhoneNumber intl = null;
                try {
                    intl = util.parse("+" + p, null);
                } catch (NumberParseException e) {
                    // not an international number
                }
                // The international reading wins only when the national one is invalid and the
                // international one is valid or at least possible. With home "us", "442079460000"
                // is too long for a US number, so its "+44" reading is used and "442079460000" is
                // returned.
                if (intl != null && !util.isValidNumber(n) && (util.isValidNumber(intl) || util.isPossibleNumber(intl)))
                    n = intl;
            } else {
                n = util.parse(p, null);
            }
            // E.164 is "+" followed by digits, so dropping the first character leaves the raw
            // form.
            return util.format(n, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
        } catch (Exception e) {
            // Any parse failure returns the cleaned text with every "+" removed; an empty input
            // gives an empty string.
            return p.replace("+", "");
        }
    }

    /** Lowercase ISO of an international number without "+", null when unknown. */
    public static String isoOf(String raw) {
        if (raw == null || raw.isEmpty())
            return null;
        try {
            Phonenumber.PhoneNumber n = util.parse("+" + raw, null);
            // getRegionCodeForNumber gives null when the number fits no region of its country
            // code; the code's main region is then used, so an unmatched +1 number gives "us".
            String region = util.getRegionCodeForNumber(n);
            if (region == null)
                region = util.getRegionCodeForCountryCode(n.getCountryCode());
            // ZZ is libphonenumber's unknown region, as for an unassigned country code; that case
            // and any parse error give null.
            return "ZZ".equals(region) ? null : region.toLowerCase(Locale.US);
        } catch (Exception e) {
            return null;
        }
    }
}
