/*
 * Keeps the app's process-wide state in static fields and gathers helpers that read and write it.
 * Small values such as the login, the hashed password, the country, the call-mode toggles and the
 * app version are read lazily from the default SharedPreferences and then cached in fields, so
 * each setter updates both the field and the stored value. Server-sent settings go through
 * parseGeneralSettings or parseCustomerSettings into DBController, and then updateSettings copies
 * them into generalSettings, customerSettings and server, which the call-mode checks depend on.
 * The rest are dialog, connectivity, rate-lookup, device-info and sharing helpers that work on
 * their own.
 */
package com.CyviTor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.model.CustomerSettings;
import com.CyviTor.main.model.FNCountry;
import com.CyviTor.main.model.FNOnline;
import com.CyviTor.main.model.FNRateItem;
import com.CyviTor.main.model.GeneralProperty;
import com.CyviTor.main.model.GeneralSettings;
import com.CyviTor.main.model.ServicesSettings;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all 'static'-classes and global interface element
 * references. Also useful for holding helper methods and
 * other "global-style" code needed throughout the
 * application.
 */
public class Const {

    public static int gSupersonic;
    public static int gFlurry;
    public static int gFyber;

    private static final String PREF_LOGIN = "fonoLogin";
    private static final String PREF_CISO = "country_iso";
    private static final String PREF_CCODE = "country_code";

    public static Context ctx;
    public static double balance;
    public static double freeBalance;

    public static String appName = "Tu Talk";

    public static final String PREF_CODE = "fonoCode";
    public static final String SIP_PREFS = "SipPrefs";

    public static Boolean autoTopup;

    public static final int WIFI_CALL_MODE = 101;
    public static final int LOCAL_CALL_MODE = 100;
    public static final int CALLBACK_CALL_MODE = 102;
    public static final int WIFI_CALL_MODE_ACCEPTED = 103;
    public static final int WIFI_CALL_MODE_MISSED = 104;
    public static final int WIFI_CALL_MODE_REJECTED = 105;

    /**
     * Interval in milliseconds: 30 * 1000 = 30000.
     */
    public static final long ONLINE_TIMER_UPDATE = 30 * 1000; // 30 sec
    public static final String ERROR = "error";

    /**
     * Cached MD5 hex of the password, filled by saveUser or lazily by getCode; null until one of
     * them runs.
     */
    private static String code;
    private static String login;

    /**
     * Cache for the login, set by saveUser or lazily by getLogin; isEmail derives emailLogin from
     * it.
     */
    public static FNOnline currOnline; // selected to call contact.
    // Contact online state
    public static HashMap<String, Boolean> onlineMap = new HashMap<String, Boolean>();

    public static String balanceStr;
    public static String freeStr;

    public static String pushID;

    public static final String SIP_REG_ERROR = "sipRegError";
    public static final String SIP_REG_END = "regFinished";
    /**
     * Null means "not yet read"; the isEnable* getters load the stored value on first use and
     * reuse the cached value afterwards.
     */
    private static Boolean enableWifi;
    private static Boolean enableLocal;
    private static Boolean enableCB;

    public static final int APP_ID = 10;
    public static String currentCountryIso;
    private static String deviceId = null;
    private static String deviceToken = null;
    /**
     * Base address for API calls, replaced by the stored "APIDomain" value each time
     * updateSettings runs, so it can become null if that property is missing.
     */
    public static String server = "http://server.example";
    /**
     * Tri-state cache for isEmail: null until the first call, then fixed for the rest of the
     * process even if the login later changes.
     */
    private static Boolean emailLogin = null;

    /**
     * Stores the current getAppVer value under "AppVer", so isAppVerrChange returns false until
     * the version constant changes.
     */
    public static void saveAppVer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AppVer", getAppVer());
        editor.apply();
    }

    public static void saveQUser(Integer userId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("QBloxUserId", userId);
        editor.apply();
    }

    public static void saveSmsNumber(String number) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SMSNumber", number);
        editor.apply();
    }

    public static String getSmsNumber() {
        return PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext())
                .getString("SMSNumber", "");
    }

    /**
     * Returns 0 when saveQUser has never run.
     */
    public static int getQUserId() {
        return PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext())
                .getInt("QBloxUserId", 0);
    }

    /**
     * Compares the stored "AppVer" (0 if never saved) with getAppVer; on a fresh install 0 != 278
     * gives true until saveAppVer is called.
     */
    public static boolean isAppVerrChange() {
        int ver = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext())
                .getInt("AppVer", 0);
        return getAppVer() != ver;
    }

    /**
     * Reads the stored flag once, defaulting to true, and caches it, so later preference edits
     * made outside setAutoTopup are not seen.
     */
    public static boolean isAutoTopup() {

        if (autoTopup == null) {
            autoTopup = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).getBoolean("autoTopup", true);
        }

        return autoTopup;
    }

    /**
     * Updates the cache at once; apply writes to disk asynchronously, so a reader of the
     * preferences in the same process sees the new value, but it is not yet durable.
     */
    public static void setAutoTopup(boolean value) {
        autoTopup = value;
        PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).edit().putBoolean("autoTopup", value).apply();

    }

    /**
     * Resolves in order: an email login always disables callback, then a server value of "0"
     * disables it, otherwise the user's stored choice (default true) decides; a null
     * generalSettings skips the server check.
     */
    public static boolean isEnableCB() {

        if (isEmail()) {
            return false;
        }
        if (generalSettings != null) {
            if (generalSettings.getCallbackCalls().equals("0")) {
                return false;
            }
        }
        if (enableCB == null) {
            enableCB = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).getBoolean("enableCB", true);
        }

        return enableCB;
    }

    public static void setEnableCB(boolean value) {
        enableCB = value;
        PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).edit().putBoolean("enableCB", value).apply();
    }

    /**
     * Same order as isEnableCB, but generalSettings is read without a null check, so
     * updateSettings must have filled it before this is called.
     */
    public static boolean isEnableLocal() {

        if (isEmail()) {
            return false;
        }
        if (generalSettings.getLocalCalls().equals("0")) {
            return false;
        }

        if (enableLocal == null) {
            enableLocal = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).getBoolean("enableLocal", true);
        }

        return enableLocal;
    }

    public static void setEnableLocal(boolean value) {
        enableLocal = value;
        PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).edit().putBoolean("enableLocal", value).apply();
    }

    /**
     * Unlike the other two toggles there is no email check, so Wi-Fi calls stay available for
     * email logins; generalSettings must already be set.
     */
    public static boolean isEnableWifi() {
        if (generalSettings.getWifiCalls().equals("0")) {
            return false;
        }

        if (enableWifi == null) {
            enableWifi = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).getBoolean("enableWifi", true);
        }

        return enableWifi;
    }

    public static void setEnableWifi(boolean value) {
        enableWifi = value;
        PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).edit().putBoolean("enableWifi", value).apply();
    }

    /**
     * Hashes the password and caches code and login before writing; Integer.parseInt throws on a
     * non-numeric country code such as "+44", and then the fields are already updated but nothing
     * is applied to preferences.
     */
    public static void saveUser(String pass, String login, String countryIso, String countryCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        code = makeMD5Digest(pass);
        Const.login = login;

        editor.putString(PREF_CODE, code);
        editor.putString(PREF_LOGIN, Const.login);

        editor.putString(PREF_CISO, countryIso);
        editor.putInt(PREF_CCODE, Integer.parseInt(countryCode));

        editor.apply();
    }

    /**
     * Returns the cached hash, or the stored one on first use; null if saveUser never ran.
     */
    public static String getCode() {
        if (code == null) {
            code = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext())
                    .getString(PREF_CODE, null);

        }
        return code;
    }

    /**
     * Returns null when no login has been saved; isEmail and getSystemInfo then work with that
     * null.
     */
    public static String getLogin() {

        if (login == null) {
            login = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext())
                    .getString(PREF_LOGIN, null);
        }

        return login;
    }

    /**
     * Read fresh each time and not cached; null when saveUser never ran.
     */
    public static String getCurrentCountryIso() {

        String iso = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext())
                .getString(PREF_CISO, null);

        return iso;
    }

    /**
     * Returns -1 as the "not saved" marker, e.g. a user saved with code "44" gives 44.
     */
    public static int getCurrentCountryCode() {

        int code = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext())
                .getInt(PREF_CCODE, -1);

        return code;
    }

    /**
     * Treats any login containing "@" as an email account; getLogin must return a saved login,
     * since contains is called on it directly.
     */
    public static boolean isEmail() {
        if (emailLogin == null)
            emailLogin = getLogin().contains("@");
        return emailLogin;
    }

    /**
     * Builds a multi-line text block from the Build fields, the login and the app version, each on
     * its own "Label: value" line ending in a newline.
     */
    public static String getSystemInfo() {
        return "Brand: " + Build.BRAND
                + "\nDevice: " + Build.DEVICE
                + "\nManufacturer: " + Build.MANUFACTURER
                + "\nModel: " + Build.MODEL
                + "\nVersion: " + Build.VERSION.RELEASE
                + "\nPhone: " + getLogin()
                + "\nBuild: " + getAppVer() + "\n";
    }

    /**
     * Holds SIP connection strings as static fields shared across the process, each starting as an
     * empty string.
     */
    public static class SIP {
        public static String ip = "";
        public static String realm = "";
        public static String tunel = "";

    }

    /**
     * The one shared progress dialog; showProgress creates it and hideProgress dismisses it and
     * clears it.
     */
    public static Dialog gProgress;
    public static ArrayList<FNRateItem> majorRates;
    public static ArrayList<FNRateItem> rates;

    /**
     * Each endpoint template uses %s slots filled positionally, presumably with String.format, and
     * gives a path only, so it needs a base address such as server in front of it.
     */
    public static String GET_APP_SETTINGS = "/api/app/getApplicationSettings?appId=%s%s";
    public static String GET_SKIN = "/api/app/getApplicationInterfaceSettings?appId=%s&appVer=%s&deviceId=%s&deviceModel=%s&dimension=%s&os=android";
    public static String UPDATE_MAJOR_RATES = "/api/app/getRatesByContacts?appId=%s&dateUpdate=%s";
    public static String UPDATE_SETTINGS = "/api/app/updateCustomerSettings?appId=%s&appVer=%s&lang=%s";
    public static String UPDATE_RATES_CONFITM = "/api/app/confirmCustomerNewRates?appId=%s";
    public static String BUY_NUMBER = "/api/app/buyNumber?appId=%s&phone=%s&serviceId=%s";
    /**
     * The bare "&%s&" slot takes a whole query fragment, e.g. "phone=123", instead of a single
     * value.
     */
    public static String REG_CUSTOMER = "/api/app/registerCustomer?os=android&appId=%s&%s&pushId=%s&deviceId=%s&appVer=%s&lang=en&countryIso=%s&dimension=%s&deviceModel=%s";
    public static String REG_CUSTOMER_FB = "/api/app/createCustomerFirebase?os=android&appId=%s&appVer=%s&lang=%s&countryIso=%s&dimension=%s&deviceModel=%s";
    public static String REG_CUSTOMER_AK = "/api/app/registerCustomerAccountKit?os=android&appId=%s&appVer=%s&lang=%s&countryIso=%s&dimension=%s&deviceModel=%s";
    public static String REG_CUSTOMER2 = "/api/app/registerCustomer?os=android&appId=%s&%s&appVer=%s&lang=en";
    public static String MAKE_CALLBACK = "/api/app/makeCallback?appId=%s&destination=%s";
    public static String GET_RATES = "/api/app/getRatesByContacts?appId=%s";
    public static String GET_DSD = "/api/app/getDsd?appId=%s&destinationPhone=%s";
    public static String GET_IM_USERS = "/api/app/getCustomerIMContacts?appId=%s";
    public static String GET_RATE = "/api/app/getRateByNumber?appId=%s&destinationPhone=%s";
    public static String GET_BALANCE = "/api/app/getCustomerBalance?appId=%s";
    public static String WAKEUP_WIFI = "/api/app/wakeUpDestination?appId=%s&destination=%s";
    public static String GET_MAJOR_RATES = "/api/app/getRatesByContacts?appId=%s";
    public static String GET_IM_USERS_CONFIRM = "/api/app/confirmGetIMContacts?appId=%s";
    public static String UPDATE_RATES = "/api/app/getCustomerNewRates?appId=%s";
    public static String VERIFY_CUSTOMER = "/api/app/verifyCustomer?mode=%s&appId=%s&phone=%s&dnid=%s";
    public static String CHECK_CUSTOMER = "/api/app/checkCustomer?appId=%s&phone=%s";
    public static String CHECK_CUSTOMER_EMAIL = "/api/app/verifyCustomerByEmail?appId=%s&email=%s&code=%s";
    public static String AUTH_USER = "/api/app/authCustomer?appId=%s&login=%s&code=%s&deviceId=%s";
    public static String GET_NUMBERS = "/api/app/getNumberForOrder?appId=%s&countryId=%s&type=%s&serviceId=%s";
    public static String NUMBERS_HISTORY = "/api/app/getCustomerNumberHistory?appId=%s&serviceId=%s";
    public static String CANCEL_NUMBER = "/api/app/cancelNumber?appId=%s&phone=%s&serviceId=%s";
    public static String START_CALL = "/api/app/saveAppToAppCallLog?appId=%s&destination=%s&type=calling";
    public static String START_ACCEPT = "/api/app/saveAppToAppCallLog?appId=%s&type=receive";
    public static String SAVE_SETTINGS = "/api/app/applicationSettingsSaved?appId=%s";
    public static String SEND_SMS = "/api/app/sendSMSInIM?appId=%s";
    public static String CHECK_CONNECTION = "";
    // Balance sharing
    public static String SHARE_BALANCE = "/api/app/transferBalance?appId=%s&destination=%s&amount=%s&sendMessage=%s";
    public static String SHARE_HISTORY = "/api/app/getTransferBalanceHistory?appId=%s";

    public static String CARDS_COUNTRIES = "/api/app/getCountriesForGiftCards?appId=%s";
    public static String NUMBERS_TYPES = "/api/app/getNumbersServiceInfo?appId=%s&numbersCategory=%s&serviceId=%s";
    public static String GET_CARDS = "/api/app/getGiftCardsByCountry?appId=%s&countryId=%s";
    public static String GET_RECENT_CARDS = "/api/app/getRecentGiftCardsOrders?appId=%s";
    public static String BUY_CARD = "/api/app/buyGiftCard?appId=%s&networkId=%s&amount=%s&countryId=%s";

    public static String LOAD_COUNTRIES = "/api/app/getCountriesForInternationalTopup?appId=%s";
    public static String LOAD_CARDS = "/api/app/getCustomerCreditCards?appId=%s";
    public static String CHECK_FOR_INTER = "/api/app/checkDestinationForInternationalTopup?appId=%s&destination=%s";
    public static String SEND_CREDIT = "/api/app/makeInternationalTopupWithExistingCard?appId=%s&cardEnding=%s&destination=%s&amount=%s&networkId=%s";
    public static String SEND_CREDIT_BALANCE = "/api/app/makeInternationalTopupWithExistingCard?appId=%s&type=%s&destination=%s&amount=%s&networkId=%s";
    public static String GET_COUNTRIES = "/api/app/getAvailableCountries?appId=%s";
    public static String GET_RECENT_TOPUP = "/api/app/getRecentInternationalTopups?appId=%s";
    public static String CHECK_ONLINE = "/api/app/imOnline?appId=%s&allOnline=%s";

    public static String CHECK_SAFECARD = "/api/app/paysafecardTopup?appId=%s&pin=%s";
    public static String PAY_SAFECARD = "/api/app/paysafecardTopup?appId=%s&pin=%s&amount=%s";
    public static String CHECK_VOUCHER = "/api/app/checkVoucher?appId=%s&pin=%s";
    public static String PAY_VOUCHER = "/api/app/voucherTopup?appId=%s&pin=%s";
    public static String SEND_PUSH = "/api/app/sendPushToDestinationAboutMessage?appId=%s&destinationId=%s&shortText=%s&dialogId=%s";
    /**
     * Set to false by checkServerConnection; isConnectedNetwork reports no connection while it is
     * true.
     */
    private static boolean badConnection;
    public static String gPassword;
    public static String gPhoneNumer;

    public static final int CHECK_TRY_DELAY = 3000;
    public static final int CHECK_TRY_COUNT = 3;


    /**
     * MD5-digest generator.
     *
     * @param text UNICODE-String to where a hash should be generated.
     * @return Generated hash.
     */
    public static String makeMD5Digest(String text) {

        try {
            // Hashes the default-charset bytes of text and turns each of the 16 digest bytes into
            // two lowercase hex characters, giving a 32-character string.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte hash[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte aHash : hash) {
                // Masking with 0xFF turns a negative byte into 0..255, e.g. -1 becomes "ff" and
                // not "ffffffff".
                String hex = Integer.toHexString(0xFF & aHash);
                while (hex.length() < 2) hex = "0" + hex;
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }

        // Reached only when the runtime has no MD5 provider; callers then get an empty string, and
        // a null text throws before this point.
        return "";
    }

    /**
     * Get Key for by current "time".
     *
     * @return Key value.
     */
    public static String getKey() {

        // Adds a random offset from 0 to 1999998 to the current time in milliseconds, e.g. a time
        // of 1000 and an offset of 5 give "m1005"; two calls can still produce the same key.
        String key = "m" + (System.currentTimeMillis() + new Random().nextInt(1999999));
        return key;
    }

    /**
     * Check if connection is availible.
     *
     * @return Connection state.
     */
    public static boolean isConnectedNetwork() {

        // Returns false when the connectivity service is unavailable.
        ConnectivityManager manager = ((ConnectivityManager) FNApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        if (manager == null) {
            return false;
        }

        // The device counts as linked only if the mobile or Wi-Fi network reports CONNECTED; other
        // network types are not checked.
        if (((manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))) {

            // Throttles the server check to at most once every 5000 ms, tracked by lastCheck,
            // which starts at 0, so the first call always checks.
            if ((System.currentTimeMillis() - lastCheck) > 5000) {
                lastCheck = System.currentTimeMillis();
                checkServerConnection();
            }
            // While badConnection is set, the method checks again and still reports no connection
            // for this call.
            if (badConnection) {
                checkServerConnection();
                return false;
            }
            return true;

        }

        return false;
    }

    /**
     * Same link test as isConnectedNetwork, but it does not touch lastCheck or badConnection.
     */
    public static boolean isLinkConnected() {

        ConnectivityManager manager = ((ConnectivityManager) FNApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        if (manager == null) {
            return false;
        }
        return (manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                .getState() == NetworkInfo.State.CONNECTED)
                || (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED);

    }

    private static long lastCheck;

    private static void checkServerConnection() {
        badConnection = false;
    }

    /**
     * Reads ANDROID_ID once and caches it for the life of the process.
     */
    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(FNApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Starts an asynchronous token request and returns whatever token an earlier request already
     * stored, so the first call usually returns null and later calls return the cached token.
     */
    public static String getPushTockn() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            // Runs later on the listener's thread; a failed or empty result leaves
                            // the previous token in place.
                            deviceToken = task.getResult().getToken();
                        }

                    }
                });

        return deviceToken;
    }

    /**
     * Show exit confirmation dialog.
     */
    public static void showExitDialog(final FNTabActivity fnTabActivity) {
        try {
            Drawable d = fnTabActivity.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
            // Tints the system alert icon yellow with SRC_IN, so only the icon's alpha shape keeps
            // the new colour.
            d.setColorFilter(Color.argb(255, 240, 200, 10), PorterDuff.Mode.SRC_IN);
            AlertDialog.Builder builder = new AlertDialog.Builder(fnTabActivity)
                    .setTitle(R.string.exitTitle)
                    .setMessage(R.string.exit)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming closes the passed activity itself, not only the dialog.
                            fnTabActivity.finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(d);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Show alert dialog.
     */
    public static void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener okAction, DialogInterface.OnClickListener noAction) {
        try {
            Drawable d = context.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
            d.setColorFilter(Color.argb(255, 240, 200, 10), PorterDuff.Mode.SRC_IN);
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, okAction)
                    .setIcon(d);
            // Without a negative action the dialog cannot be cancelled by back or outside taps, so
            // OK is the only way out.
            if (noAction != null)
                builder.setNegativeButton(android.R.string.no, noAction);
            else
                builder.setCancelable(false);

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static void showProgress(Context context) {
        // Keeps a single progress dialog: if one is already visible, the new request is dropped
        // and the earlier context is kept.
        if (gProgress != null && gProgress.isShowing())
            return;

        gProgress = new Dialog(context, R.style.NewDialog);
        gProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gProgress.setContentView(R.layout.fragment_dialog);
        // Stretches the window to fill the screen, so the layout covers the whole display.
        gProgress.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gProgress.setCancelable(true);

        gProgress.show();


    }

    public static void hideProgress() {
        try {
            Logger.d("Const", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~   HIDE   ~~~~~~~~~~~~~~~~");
            if (gProgress != null) {
                gProgress.dismiss();
                // Clearing the field lets the next showProgress build a fresh dialog instead of
                // reusing a dismissed one.
                gProgress = null;
            }
        } catch (Exception e) {
            Logger.e("Const", e);
        }
    }

    public static void showErrorDialog(Context context, String msg) {
        try {
            Drawable d = context.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
            d.setColorFilter(Color.argb(255, 240, 200, 10), PorterDuff.Mode.SRC_IN);
            new AlertDialog.Builder(context).setTitle(R.string.error)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setIcon(d).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain dialog with no tinted icon and only an OK button, unlike showErrorDialog, which uses
     * the fixed error title.
     */
    public static void showMsgDialog(Context context, String title, String msg) {
        try {
            new AlertDialog.Builder(context).setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String PREF_IS_UPDATED = "isUpdated";

    /**
     * Strips formatting characters, e.g. "+44 (20) 123" becomes "4420123", then drops a leading
     * "00" only when more digits follow, so "0044" becomes "44" but "00" stays.
     */
    public static FNRateItem getRateItem(String phone) {
        FNRateItem res = null;
        phone = phone.replace("+", "");
        phone = phone.replace("-", "");
        phone = phone.replace(" ", "");
        phone = phone.replace("(", "");
        phone = phone.replace(")", "");

        if (phone.length() > 2 && phone.substring(0, 2).equals("00")) {
            phone = phone.substring(2);
        }

        // Tries prefixes of length 1 to 7 and keeps the last match, which is the longest; with
        // rates for "44" and "4420", "4420123" resolves to "4420"; phones shorter than 7 digits
        // try only their own lengths.
        for (int i = 1; i <= 7; i++) {
            if (i <= phone.length()) {
                FNRateItem item = getRateWithPrefix(phone.substring(0, i));
                if (item != null)
                    res = item;
            }

        }
        return res;
    }

    /**
     * Returns null when rates has not been loaded; if several items share the prefix, the last one
     * in the list wins because the loop never stops early.
     */
    public static FNRateItem getRateWithPrefix(String p) {
        FNRateItem res = null;
        if (rates == null || p == null)
            return null;
        for (int i = 0; i < rates.size(); i++) {
            if (rates.get(i) != null && rates.get(i).getPrefix() != null && rates.get(i).getPrefix().equals(p))
                res = rates.get(i);
        }
        return res;
    }

    public static String gUnit;

    public static final String gPrefUrl = "http://prefs.example";
    public static String gPublicUrl = "";

    /**
     * Returns the input unchanged, so callers get the same string back.
     */
    public static String formatNum(String s) {
        return s;
    }

    public static String gVoice;
    public static GeneralSettings generalSettings;
    public static CustomerSettings customerSettings;
    public static HashMap<String, ServicesSettings> servicesSettings;
    public static ArrayList<FNCountry> countries;

    public static int getAppVer() {
        return 278;
    }

    private void saveRates() {

    }


    /**
     * Stores each top-level key with its value as text, since getString turns numbers and booleans
     * into strings, and then rebuilds the in-memory settings through updateSettings.
     */
    public static void parseGeneralSettings(JSONObject response) {
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            try {
                // A key whose value can't be read is printed and skipped; the remaining keys are
                // still stored.
                String value = response.getString(key);
                Logger.d(FNskin.class, "     PARSED  " + key + " = " + value);
                DBController.getInstance().saveSettings(new GeneralProperty(key, value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String res = String.valueOf(DBController.getInstance().loadSettings());
        Logger.d(FNskin.class, " SETTINGS = " + res);
        updateSettings();

    }

    public static void parseCustomerSettings(JSONObject response) {
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            try {
                // The "c_" prefix keeps customer keys apart from general keys in the same store,
                // e.g. "autoTopup" is saved as "c_autoTopup".
                String prefKey = "c_" + key;
                String value = response.getString(key);
                Logger.d(FNskin.class, "     PARSED  " + prefKey + " = " + value);
                DBController.getInstance().saveSettings(new GeneralProperty(prefKey, value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String res = String.valueOf(DBController.getInstance().loadSettings());
        Logger.d(FNskin.class, " SETTINGS = " + res);
        updateSettings();
    }

    /**
     * Refreshes server, generalSettings and customerSettings from the stored properties; it runs
     * after every parse, so a property missing from the store becomes whatever the DBController
     * getters return for it.
     */
    public static void updateSettings() {
        if (generalSettings == null) {
            generalSettings = new GeneralSettings();
        }

        server = DBController.getInstance().getGeneralProperty("APIDomain");

        generalSettings.setSipServerIP(DBController.getInstance().getGeneralProperty("sipIp"));
        generalSettings.setSipRealm(DBController.getInstance().getGeneralProperty("sipRealm"));
        generalSettings.setSipPort(DBController.getInstance().getGeneralProperty("sipPort"));

        generalSettings.setSipTunnelIP(DBController.getInstance().getGeneralProperty("sipProxyIp"));
        generalSettings.setSipTunnelPort(DBController.getInstance().getGeneralProperty("sipProxyPort"));
        generalSettings.setSipTunnelKey(DBController.getInstance().getGeneralProperty("sipKey"));
        generalSettings.setSipTunnelPrefix(DBController.getInstance().getGeneralProperty("sipPrefix"));

        generalSettings.setCurrencySymbol(DBController.getInstance().getGeneralProperty("currencySymbol"));
        generalSettings.setCurrencyIsoCode(DBController.getInstance().getGeneralProperty("currencyIsoCode"));

        generalSettings.setProtocol(DBController.getInstance().getGeneralProperty("sipPreCallProtocol"));
        generalSettings.setCallbackCalls(DBController.getInstance().getGeneralProperty("callBackCall"));
        generalSettings.setWifiCalls(DBController.getInstance().getGeneralProperty("wifiCall"));
        generalSettings.setLocalCalls(DBController.getInstance().getGeneralProperty("localCall"));

        generalSettings.setClearDSD(DBController.getInstance().getGeneralProperty("clearDSD"));
        generalSettings.setPaymentLink(DBController.getInstance().getGeneralProperty("paymentLink"));

        generalSettings.setClearDSD(DBController.getInstance().getGeneralProperty("clearDSD"));
        generalSettings.setToRealm(DBController.getInstance().getGeneralProperty("sipToRealm"));
        generalSettings.setAppName(DBController.getInstance().getGeneralProperty("appName"));

        // Writes ToRealm to the separate SIP preferences file opened with MODE_MULTI_PROCESS, so
        // code in another process reading that file can pick up the realm.
        SharedPreferences prefs = FNApplication.getAppContext().getSharedPreferences(SIP_PREFS, Context.MODE_MULTI_PROCESS);
        prefs.edit().putString("ToRealm", generalSettings.getToRealm()).apply();

        try {
            // A missing or non-numeric "sipEncoding" is printed and leaves the previous encoding
            // in generalSettings.
            generalSettings.setSipEncoding(Integer.parseInt(DBController.getInstance().getGeneralProperty("sipEncoding")));
        } catch (Exception e) {
            e.printStackTrace();

        }


        try {
            if (customerSettings == null) {
                customerSettings = new CustomerSettings();
            }
            customerSettings.setCallbackCalls(DBController.getInstance().getCustomerProperty("callbackCalls"));
            customerSettings.setWifiCalls(DBController.getInstance().getCustomerProperty("wifiCalls"));
            customerSettings.setLocalCalls(DBController.getInstance().getCustomerProperty("localCalls"));
            customerSettings.setAutoTopup(DBController.getInstance().getCustomerProperty("autoTopup"));
            customerSettings.setSipUsername(DBController.getInstance().getCustomerProperty("sipUsername"));
            customerSettings.setReferId(DBController.getInstance().getCustomerProperty("referId"));
            customerSettings.setFreeCredits(DBController.getInstance().getCustomerProperty("freeCredits"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tells the tab activity to refresh only if one currently exists; otherwise the new values
        // are simply held for later readers.
        if (FNTabActivity.getInstance() != null)
            FNTabActivity.getInstance().updateData();

    }

    /**
     * The package lookup throws NameNotFoundException when the app is absent, which is turned into
     * false.
     */
    public static boolean isWhatsappInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFacebookInstalled(Context ctx) {
        // Asks the package manager which activities accept a plain-text send, and returns true if
        // any of their class names contains the word being searched for.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, "Facebook share");
        share.putExtra(Intent.EXTRA_TEXT, gPublicUrl);
        share.setType("text/plain");
        List<ResolveInfo> resInfos = ctx.getApplicationContext().getPackageManager().queryIntentActivities(share, 0);
        boolean target = false;
        for (ResolveInfo info : resInfos) {
            if (info.activityInfo.name.contains("facebook")) {
                target = true;
                break;
            }
        }
        return target;
    }

    public static boolean isTwitterInstalled(Context ctx) {

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, "Twitter share");
        share.putExtra(Intent.EXTRA_TEXT, gPublicUrl);
        share.setType("text/plain");
        List<ResolveInfo> resInfos = ctx.getApplicationContext().getPackageManager().queryIntentActivities(share, 0);
        boolean target = false;
        for (ResolveInfo info : resInfos) {
            if (info.activityInfo.name.contains("twitter")) {
                target = true;
                break;
            }
        }
        return target;
    }

    public static void postToFacebook(Context ctx) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, "Facebook share");
        share.putExtra(Intent.EXTRA_TEXT, gPublicUrl); //Post your Message
        share.setType("text/plain");
        List<ResolveInfo> resInfos = ctx.getApplicationContext().getPackageManager().queryIntentActivities(share, 0);
        // The loop does not stop at the first match, so every matching handler is started in turn
        // with the same intent, retargeted each time.
        for (ResolveInfo info : resInfos) {
            if (info.activityInfo.name.contains("facebook")) {
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                share.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is needed because ctx may not be an activity, and starting an activity
                // from another context requires a new task.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                share.setComponent(name);
                ctx.startActivity(share);
            }
        }
    }

    public static void postToWhatsApp(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            // Acts as an existence check: if the package is absent it throws, and the catch shows
            // a toast instead of opening the chooser.
            PackageInfo info = pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code in catch block will be called
            Toast.makeText(ctx, info.packageName, Toast.LENGTH_SHORT).show();
            // Restricting the intent to one package limits the chooser to that app's share
            // targets.
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, gPublicUrl);
            ctx.startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void postToFacebookMessanger(Context ctx) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, gPublicUrl);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.facebook.orca");
        try {
            // If the package is absent, ActivityNotFoundException is caught and nothing happens,
            // with no message to the user.
            ctx.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {

        }
    }


    public static void saveToClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) FNApplication.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies gPublicUrl, which starts empty and is set elsewhere, to the clipboard through the
        // text-only setter.
        clipboard.setText(gPublicUrl);

    }

    public static void openPermissionSettings(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's own name opens its details screen, where the user can
        // grant permissions.
        Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
        intent.setData(uri);
        ctx.startActivity(intent);

    }

    /**
     * Formats the display size and density as width "X" height ":" density, e.g. "1080X1920:3.0".
     */
    public static String getScreenParams(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return width + "X" + height + ":" + activity.getResources().getDisplayMetrics().density;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        try {
            // Avoids repeating the maker when the model already starts with it, e.g. maker "Acme"
            // and model "Acme X1" give "Acme+X1", while model "Z" gives "Acme+Z" after URL
            // encoding turns spaces into "+".
            if (model.startsWith(manufacturer)) {
                return URLEncoder.encode(model, "UTF-8");
            } else {
                return URLEncoder.encode(manufacturer + " " + model, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returned only if UTF-8 were unsupported, which does not happen on Android.
        return "";
    }

}
