/*
 * Single SQLite helper for the app's local data: a key/value settings table, a prefix-keyed rates
 * table and a log of recent calls. Settings use insert-or-replace, so each key holds only its
 * latest value, and the customer and JSON-group readers both go through getGeneralProperty.
 * addRate keeps the rates table and the in-memory Const.rates list in step. This class only
 * inserts recent entries; its readers query them by phone, by newest row per group, or by count
 * per group.
 */
package com.CyviTor.main.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.CyviTor.main.Const;
import com.CyviTor.main.FNApplication;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.model.FNRateItem;
import com.CyviTor.main.model.GeneralProperty;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The app's database: settings (key/value; customer keys start with "c_"), rates and the recent calls.
 */
public class DBController extends SQLiteOpenHelper {

    private static DBController instance;

    /**
     * Synchronized, so two threads cannot each build a helper on first use.
     */
    public static synchronized DBController getInstance() {
        if (instance == null)
            instance = new DBController();
        return instance;
    }

    private DBController() {
        // Schema version 1 with an empty onUpgrade: a schema change needs a higher version and
        // upgrade steps, or existing installs keep the old tables.
        super(FNApplication.getAppContext(), "fono.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. key and prefix are primary keys,
        // which is what lets the CONFLICT_REPLACE inserts overwrite a row instead of adding a
        // duplicate.
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE rates (prefix TEXT PRIMARY KEY, localRate TEXT, inetRate TEXT, cbRate TEXT)");
        // The AUTOINCREMENT id grows with each insert, so the highest id is the newest call; the
        // readers below order by id, not by callTime.
        db.execSQL("CREATE TABLE recent (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, isMobile INTEGER,"
                + " image TEXT, callMode INTEGER, isIncome INTEGER, callTime INTEGER, dsd TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveSettings(GeneralProperty p) {
        ContentValues v = new ContentValues();
        v.put("key", p.getKey());
        v.put("value", p.getValue());
        // A second save of the same key replaces the old row, so the table never holds two values
        // for one key.
        getWritableDatabase().insertWithOnConflict("settings", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<GeneralProperty> loadSettings() {
        ArrayList<GeneralProperty> res = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT key, value FROM settings", null);
        while (c.moveToNext())
            res.add(new GeneralProperty(c.getString(0), c.getString(1)));
        c.close();
        return res;
    }

    public String getGeneralProperty(String key) {
        Cursor c = getReadableDatabase().rawQuery("SELECT value FROM settings WHERE key = ?", new String[]{key});
        // null both for a missing key and for a key stored with a null value.
        String res = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return res;
    }

    public String getCustomerProperty(String key) {
        // Customer keys share the settings table behind a "c_" prefix, so
        // getCustomerProperty("name") reads the row with key "c_name".
        return getGeneralProperty("c_" + key);
    }

    /** `key` of the settings object stored as JSON under `group` (nested objects as JSON text), null if absent. */
    public String getSettingProperty(String group, String key) {
        try {
            String json = getGeneralProperty(group);
            if (json == null)
                return null;
            JSONObject o = new JSONObject(json);
            // getString also turns a non-string value into text, so a stored number 5 comes back
            // as "5"; malformed JSON falls to the catch and gives null.
            return o.has(key) ? o.getString(key) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores the rate and puts it in Const.rates in place of one with the same prefix. */
    public void addRate(FNRateItem rate) {
        addRates(Collections.singletonList(rate));
        if (Const.rates == null)
            Const.rates = new ArrayList<>();
        // Walks backwards so remove(i) cannot shift an unvisited item into the index just checked.
        // Every item with this prefix goes, then the new one is appended, so for a non-null prefix
        // the list ends with exactly one item for it.
        for (int i = Const.rates.size() - 1; i >= 0; i--) {
            if (Const.rates.get(i) != null && rate.getPrefix() != null && rate.getPrefix().equals(Const.rates.get(i).getPrefix()))
                Const.rates.remove(i);
        }
        Const.rates.add(rate);
    }

    public void addRates(List<FNRateItem> rates) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole list: if any insert throws, endTransaction in finally runs
        // without setTransactionSuccessful and every row of this call is rolled back.
        db.beginTransaction();
        try {
            for (FNRateItem r : rates) {
                ContentValues v = new ContentValues();
                v.put("prefix", r.getPrefix());
                v.put("localRate", r.getLocalRate());
                v.put("inetRate", r.getInetRate());
                v.put("cbRate", r.getCbRate());
                db.insertWithOnConflict("rates", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<FNRateItem> getRates() {
        ArrayList<FNRateItem> res = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT prefix, localRate, inetRate, cbRate FROM rates", null);
        while (c.moveToNext())
            res.add(new FNRateItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        c.close();
        return res;
    }

    public void addToRecent(ContactItem contact, boolean isIncome, int callMode) {
        addToRecent(contact, isIncome, callMode, null);
    }

    public void addToRecent(ContactItem contact, boolean isIncome, int callMode, String dsd) {
        ContentValues v = new ContentValues();
        v.put("name", contact.getName());
        v.put("phone", contact.getPhone());
        v.put("isMobile", contact.isMobile() ? 1 : 0);
        // The contact must have a non-null image; fromCursor turns this text back into a Uri with
        // Uri.parse.
        v.put("image", contact.getImage().toString());
        v.put("callMode", callMode);
        v.put("isIncome", isIncome ? 1 : 0);
        v.put("callTime", System.currentTimeMillis());
        v.put("dsd", dsd);
        getWritableDatabase().insert("recent", null, v);
    }

    /** The newest recent entry of this phone that kept a DSD, or null. */
    public ContactItem getRecentWithDSD(String phone) {
        // Rows with a null or empty DSD are skipped, and ORDER BY id DESC LIMIT 1 picks the latest
        // insert; phone must match the stored text exactly.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM recent WHERE phone = ? AND dsd IS NOT NULL AND dsd != ''"
                + " ORDER BY id DESC LIMIT 1", new String[]{phone});
        ContactItem res = c.moveToFirst() ? fromCursor(c) : null;
        c.close();
        return res;
    }

    /** The newest entry of each (phone, callMode, isIncome) group. */
    public HashSet<ContactItem> getRecentSet() {
        HashSet<ContactItem> res = new HashSet<>();
        // The subquery keeps MAX(id), the newest row of each phone/callMode/isIncome group; three
        // outgoing calls in one mode to one number give one item, the last of them.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM recent WHERE id IN"
                + " (SELECT MAX(id) FROM recent GROUP BY phone, callMode, isIncome)", null);
        while (c.moveToNext())
            res.add(fromCursor(c));
        c.close();
        return res;
    }

    /** Entries per group, keyed phone + callMode + isIncome (e.g. "+14155550100104true"). */
    public HashMap<String, Integer> getRecentCount() {
        HashMap<String, Integer> res = new HashMap<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT phone, callMode, isIncome, COUNT(*) FROM recent"
                + " GROUP BY phone, callMode, isIncome", null);
        while (c.moveToNext())
            res.put(c.getString(0) + c.getInt(1) + (c.getInt(2) == 1), c.getInt(3));
        c.close();
        return res;
    }

    /**
     * Reads columns by name with getColumnIndexOrThrow, so the cursor must carry every recent
     * column, as the SELECT * queries do; a null image becomes Uri.EMPTY.
     */
    private ContactItem fromCursor(Cursor c) {
        ContactItem item = new ContactItem();
        item.setName(c.getString(c.getColumnIndexOrThrow("name")));
        item.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
        item.setMobile(c.getInt(c.getColumnIndexOrThrow("isMobile")) == 1);
        String image = c.getString(c.getColumnIndexOrThrow("image"));
        item.setImage(image == null ? Uri.EMPTY : Uri.parse(image));
        item.setCallMode(c.getInt(c.getColumnIndexOrThrow("callMode")));
        item.setIncome(c.getInt(c.getColumnIndexOrThrow("isIncome")) == 1);
        item.setCallTime(c.getLong(c.getColumnIndexOrThrow("callTime")));
        item.setDSD(c.getString(c.getColumnIndexOrThrow("dsd")));
        return item;
    }
}
