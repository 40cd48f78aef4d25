/*
 * Static holder of skin values read from the stored skin JSON, which is organised as sections of
 * key/value pairs. The class initialiser calls update, so the first use of any member reads the
 * database, and calling update again after a new skin is stored refreshes every public field.
 * Lookups go through getString, which returns the given default when the section or key is
 * missing; getColor and getSize also fall back when a value does not parse. The remaining helpers
 * apply current values to views and pick fragment classes.
 */
package com.CyviTor.main.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.frag.BaseFrag;
import com.CyviTor.main.frag.CallModesFragment;
import com.CyviTor.main.frag.ContactsFragment;
import com.CyviTor.main.frag.RecentFragment;
import com.CyviTor.main.frag.ServicesFragment;
import com.CyviTor.main.frag.template1.AccountFragmentT1;
import com.CyviTor.main.frag.template1.CallModesFragmentT1;
import com.CyviTor.main.frag.template1.ContactsFragmentT1;
import com.CyviTor.main.frag.template1.RecentFragmentT1;
import com.CyviTor.main.frag.template1.ServicesFragmentT1;

import org.json.JSONObject;

/**
 * The interface skin (GET_SKIN, stored as the "skin" setting): template, colours, sizes, fonts.
 * Every value has a default, so screens look right before a skin arrives.
 */
public class FNskin {

    /**
     * Template number from the skin, 1 when it is absent or not an integer; among the factories
     * only newCallModes reads it.
     */
    public static int TEMPLATE;

    public static int defaultBGColor;
    public static int defaultTextColor;
    public static int tabInac;
    public static int editTextColor;
    public static int hintTxtColor;
    public static float hintTxtSize;
    public static int padBGColor;
    public static int callmodeTextColor;

    public static int listMainTxtColor;
    public static int listSubTxtColor;
    public static float listMainTxtSize;
    public static float listSubTxtSize;
    public static String listTxtDecoration;
    public static String listSubDecoration;

    public static Typeface gFontRegular;
    public static Typeface gFontLight;

    private static JSONObject skin = new JSONObject();
    private static int statusBarColor;

    static {
        update();
    }

    /** Reloads every value from the stored skin. */
    public static void update() {
        try {
            String s = DBController.getInstance().getGeneralProperty("skin");
            // A stored skin that is not valid JSON is logged and treated as empty, so every value
            // takes its default.
            skin = s != null ? new JSONObject(s) : new JSONObject();
        } catch (Exception e) {
            Logger.e("FNskin", e);
            skin = new JSONObject();
        }
        try {
            TEMPLATE = Integer.parseInt(skin.optString("template", "1"));
        } catch (NumberFormatException e) {
            TEMPLATE = 1;
        }
        // defaultBGColor is set first because editTextColor's default and the two-argument
        // getColor both use it.
        defaultBGColor = getColor("main", "bg-color", 0xFF1E88E5);
        defaultTextColor = getColor("main", "text-color", Color.WHITE);
        statusBarColor = getColor("main", "statusbar-color", Color.WHITE);
        tabInac = getColor("main", "tab-inactive-color", 0xFF9E9E9E);
        editTextColor = getColor("main", "edit-text-color", defaultBGColor);
        hintTxtColor = getColor("main", "hint-text-color", 0xFF757575);
        // Sizes are parsed as floats, so "15.5" gives 15.5f.
        hintTxtSize = getSize("main", "hint-text-size", 14);
        padBGColor = getColor("dialpad", "bg-color", 0xFF37474F);
        callmodeTextColor = getColor("callmodes", "text-color", 0xFF212121);
        listMainTxtColor = getColor("list", "main-text-color", 0xFF212121);
        listSubTxtColor = getColor("list", "sub-text-color", 0xFF757575);
        listMainTxtSize = getSize("list", "main-text-size", 16);
        listSubTxtSize = getSize("list", "sub-text-size", 13);
        listTxtDecoration = getString("list", "main-text-decoration", "none");
        listSubDecoration = getString("list", "sub-text-decoration", "none");
    }

    /** A colour of the skin; the main background colour when the skin has none. */
    public static int getColor(String section, String key) {
        // Reads defaultBGColor at call time, so the result follows the last update.
        return getColor(section, key, defaultBGColor);
    }

    private static int getColor(String section, String key, int def) {
        String v = getString(section, key, null);
        try {
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB"; a malformed value
            // throws IllegalArgumentException and the default is returned.
            return v != null ? Color.parseColor(v) : def;
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    private static float getSize(String section, String key, float def) {
        try {
            // A missing key makes the default go to text and back: 14 gives "14.0", then 14.0f.
            return Float.parseFloat(getString(section, key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String getString(String section, String key, String def) {
        JSONObject o = skin.optJSONObject(section);
        // optJSONObject gives null when the section is missing or not an object; optString turns a
        // non-string value such as a number into text.
        return o != null && o.has(key) ? o.optString(key) : def;
    }

    public static int getStatusBarColor() {
        return statusBarColor;
    }

    public static void actionBar(Activity activity) {
        ActionBar bar = activity.getActionBar();
        if (bar != null)
            bar.setBackgroundDrawable(new ColorDrawable(defaultBGColor));
        // The status bar takes the main background colour here, not statusBarColor;
        // setStatusBarColor exists from API 21.
        activity.getWindow().setStatusBarColor(defaultBGColor);
    }

    /** Tab icons in page order: chat (IM) first when IM is on, then contacts, dialpad, services, account. */
    public static Integer[] getTabIcons(boolean im) {
        // With im true the array has five entries, otherwise four, so the same index names a
        // different tab in the two cases.
        if (im)
            return new Integer[]{R.drawable.chat, R.drawable.contacts_ico, R.drawable.dialpad_ico,
                    R.drawable.services_ico, R.drawable.settings_ico};
        return new Integer[]{R.drawable.contacts_ico, R.drawable.dialpad_ico, R.drawable.services_ico,
                R.drawable.settings_ico};
    }

    public static void setCursorDrawableColor(EditText editText, int color) {
        // The cursor drawable can be read and set through the public API only from Android 10 (API
        // 29); on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable d = editText.getTextCursorDrawable();
            if (d != null) {
                // mutate gives this view its own drawable state, so the colour filter does not
                // reach other views that share the drawable.
                d = d.mutate();
                d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                editText.setTextCursorDrawable(d);
            }
        }
    }

    /** decoration: "underline", "bold", "italic" or anything else for none. */
    public static void setTextDecoration(TextView tv, String decoration) {
        // Only adds to the view's style: it never clears an underline or bold set earlier, and an
        // unknown value leaves the view unchanged.
        if ("underline".equals(decoration))
            tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        else if ("bold".equals(decoration))
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        else if ("italic".equals(decoration))
            tv.setTypeface(tv.getTypeface(), Typeface.ITALIC);
    }

    public static void setColorFilter(ImageView iv) {
        // SRC_IN keeps the image's alpha shape and fills it with the main background colour.
        iv.setColorFilter(defaultBGColor, PorterDuff.Mode.SRC_IN);
    }

    public static CallModesFragment newCallModes() {
        // TEMPLATE 1 gives the template-1 call modes screen and any other number the base one; the
        // factories below return template-1 screens whatever TEMPLATE is.
        return TEMPLATE == 1 ? CallModesFragmentT1.newInstance() : CallModesFragment.newInstance();
    }

    public static ContactsFragment newContactsFrag() {
        return ContactsFragmentT1.newInstance();
    }

    public static RecentFragment newRecentFrag() {
        return RecentFragmentT1.newInstance();
    }

    public static ServicesFragment newServicesFrag() {
        return ServicesFragmentT1.newInstance();
    }

    public static BaseFrag newAccountFrag() {
        return AccountFragmentT1.newInstance();
    }
}
