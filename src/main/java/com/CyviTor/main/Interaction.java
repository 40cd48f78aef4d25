/*
 * Sends API requests through one Volley queue, owned by a lazily created singleton, and hands each
 * reply to a RequestListener on the main thread. sendRequest covers plain JSON GET and POST;
 * sendRequestA posts a form, parses the text reply into JSON itself, and adds login/password
 * headers when credentials are stored. loadData chains four steps: contacts, settings, rates,
 * balance. Each step starts the next whether it succeeded or failed, so the caller's listener is
 * reached at the end. Results are written into Const's static fields and the database rather than
 * returned.
 */
package com.CyviTor.main;

import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.model.ContactItem;
import com.CyviTor.main.model.FNRateItem;
import com.CyviTor.main.model.GeneralProperty;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;
import com.CyviTor.main.utils.PhoneUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Talks to the API (Const.server + path) through Volley; answers reach the listeners on the main thread.
 */
public class Interaction {

    /**
     * Created once by getInstance, so every caller shares the same queue.
     */
    private static Interaction instance;
    private final RequestQueue queue;
    /**
     * An extra observer of every settings reply. It is skipped when it is the same object as the
     * caller's listener, so it is never called twice for one reply.
     */
    private RequestListener settingsListener;

    /**
     * The method is synchronized, so callers on different threads cannot each build their own
     * instance and queue.
     */
    public static synchronized Interaction getInstance() {
        if (instance == null)
            instance = new Interaction();
        return instance;
    }

    private Interaction() {
        // Needs FNApplication.onCreate to have run first, because getAppContext reads the instance
        // set there. The application context keeps the queue independent of any single activity.
        queue = Volley.newRequestQueue(FNApplication.getAppContext());
    }

    /**
     * Subclasses must implement onReceived. The default onError hides the progress indicator and
     * logs the error. An override that does not call super leaves any progress indicator showing.
     */
    public abstract static class RequestListener {
        public abstract void onReceived(JSONObject json);

        public void onError(VolleyError error) {
            Const.hideProgress();
            Logger.e("Interaction", error);
        }
    }

    private void add(Request<?> request) {
        // With caching off, every GET reaches the server, for example each poll in FNVerification,
        // instead of reusing an earlier reply.
        request.setShouldCache(false);
        // no retry: a repeated POST could move money twice
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each request waits 15000 ms and is not retried, so one timeout goes straight to onError.
        // Volley delivers both callbacks on the main thread.
        queue.add(request);
    }

    /**
     * Adapts a Volley success callback to RequestListener.onReceived.
     */
    private Response.Listener<JSONObject> received(final RequestListener l) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                l.onReceived(json);
            }
        };
    }

    /**
     * Adapts a Volley error callback to RequestListener.onError, so an overridden onError takes
     * effect.
     */
    private Response.ErrorListener failed(final RequestListener l) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                l.onError(error);
            }
        };
    }

    /**
     * The url is appended to Const.server, so it must be a path relative to it. A null body makes
     * this a GET without content.
     */
    public void sendRequest(String url, RequestListener l) {
        add(new JsonObjectRequest(Request.Method.GET, Const.server + url, (JSONObject) null, received(l), failed(l)));
    }

    /**
     * Sends body as the JSON content of a POST to Const.server + url.
     */
    public void sendRequest(String url, JSONObject body, RequestListener l) {
        add(new JsonObjectRequest(Request.Method.POST, Const.server + url, body, received(l), failed(l)));
    }

    /** POSTs params; unless noAuth, with the stored login and code as the login/password headers. */
    public void sendRequestA(final boolean noAuth, String url, final HashMap<String, String> params, final RequestListener l) {
        // The reply is read as a string and parsed into JSON here. A body that is not JSON
        // therefore reaches the listener as an error instead of a reply.
        add(new StringRequest(Request.Method.POST, Const.server + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String answer) {
                JSONObject json;
                try {
                    json = new JSONObject(answer);
                } catch (JSONException e) {
                    // The JSONException is wrapped in a ParseError, so the listener's onError
                    // handles it like a network failure.
                    l.onError(new ParseError(e));
                    return;
                }
                l.onReceived(json);
            }
        }, failed(l)) {
            @Override
            protected Map<String, String> getParams() {
                // Entries with a null value are left out. A null params map gives an empty form.
                HashMap<String, String> p = new HashMap<>();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet())
                        if (e.getValue() != null)
                            p.put(e.getKey(), e.getValue());
                }
                return p;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> h = new HashMap<>();
                // Both headers are sent only when login and code are both stored, and not when
                // noAuth is true. Before sign-in the request goes without them.
                if (!noAuth && Const.getLogin() != null && Const.getCode() != null) {
                    h.put("login", Const.getLogin());
                    h.put("password", Const.getCode());
                }
                return h;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is always decoded as UTF-8, whatever charset the response headers name.
                // The cache headers are parsed, but add has turned caching off.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    /**
     * Reads "error" as a string and compares it with "false". Android's JSONObject turns a boolean
     * false into "false", so either form passes. A missing key throws, and callers catch the
     * exception.
     */
    private static boolean ok(JSONObject json) throws JSONException {
        return json.getString("error").equals("false");
    }

    /**
     * Only one settings listener is kept; a new one replaces the old, and null removes it.
     */
    public void setSettingsListener(RequestListener l) {
        settingsListener = l;
    }

    /** Loads and stores the general and customer settings, then calls l and the settings listener. */
    public void getAppSettings(final RequestListener l) {
        // The second format argument is appended query text carrying the app version.
        String url = String.format(Const.GET_APP_SETTINGS, Const.APP_ID, "&appVer=" + Const.getAppVer());
        // When no code is stored yet, as before registration, the settings are fetched without
        // auth headers.
        sendRequestA(Const.getCode() == null, url, null, new RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try {
                    if (ok(json)) {
                        JSONObject data = json.getJSONObject("data");
                        // generalSettings must be present, or the JSONException skips the rest.
                        // customerSettings is parsed only when the reply includes it.
                        Const.parseGeneralSettings(data.getJSONObject("generalSettings"));
                        if (data.optJSONObject("customerSettings") != null)
                            Const.parseCustomerSettings(data.getJSONObject("customerSettings"));
                        // PREF_IS_UPDATED is set only after the general settings parsed without
                        // error.
                        PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).edit()
                                .putBoolean(Const.PREF_IS_UPDATED, true).apply();
                    }
                } catch (JSONException e) {
                    Logger.e("Interaction", e);
                }
                // l receives the reply even when "error" is true or parsing failed, so it must
                // check the content itself.
                if (l != null)
                    l.onReceived(json);
                // The registered settings listener also receives every settings reply, unless it
                // is l itself.
                if (settingsListener != null && settingsListener != l)
                    settingsListener.onReceived(json);
            }

            @Override
            public void onError(VolleyError error) {
                // Without a caller listener, the default handling runs: the progress indicator is
                // hidden and the error is logged.
                if (l != null)
                    l.onError(error);
                else
                    super.onError(error);
            }
        });
    }

    /** Loads the skin, stores it for FNskin and applies it, then calls l. */
    public void setSkinListener(final RequestListener l) {
        // The screen is sent as width X height : density, for example "1080X1920:2.625".
        DisplayMetrics dm = FNApplication.getAppContext().getResources().getDisplayMetrics();
        String url = String.format(Const.GET_SKIN, Const.APP_ID, Const.getAppVer(), Const.getDeviceId(),
                Const.getDeviceName(), dm.widthPixels + "X" + dm.heightPixels + ":" + dm.density);
        // Uses the same rule as the settings call: no auth headers until a code is stored.
        sendRequestA(Const.getCode() == null, url, null, new RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try {
                    if (ok(json)) {
                        // The whole data object is saved as a string under the key "skin" before
                        // FNskin.update runs.
                        DBController.getInstance().saveSettings(new GeneralProperty("skin", json.getJSONObject("data").toString()));
                        FNskin.update();
                    }
                } catch (JSONException e) {
                    Logger.e("Interaction", e);
                }
                // l is called without a null check, so callers must pass a listener. It receives
                // failing replies too.
                l.onReceived(json);
            }

            @Override
            public void onError(VolleyError error) {
                // The error goes only to l, so whether the progress indicator is hidden depends on
                // l's onError.
                l.onError(error);
            }
        });
    }

    /** Contacts, then settings, rates and balance; l runs when all is done (also after failures). */
    public void loadData(android.content.Context ctx, final RequestListener l) {
        // loadRates later reads PhoneUtil.gContactList, which is why contacts are fetched before
        // the settings request.
        PhoneUtil.fetchContacts(ctx);
        getAppSettings(new RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                // A settings reply moves on to rates whatever its content.
                loadRates(l);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // A failed settings request still moves on to rates, so l is reached in every
                // case.
                loadRates(l);
            }
        });
    }

    /** Rates of the phone book's destinations into Const.rates/majorRates (the stored ones until they arrive). */
    private void loadRates(final RequestListener l) {
        // Until fresh rates arrive, the rates stored earlier are used. Both fields refer to the
        // same list.
        if (Const.rates == null)
            Const.rates = Const.majorRates = DBController.getInstance().getRates();
        StringBuilder numbers = new StringBuilder();
        // Raw numbers are joined with commas, for example "+3312,+4455". An empty contact list
        // sends "".
        for (ContactItem c : PhoneUtil.gContactList)
            numbers.append(numbers.length() > 0 ? "," : "").append(c.getRawPhone());
        HashMap<String, String> params = new HashMap<>();
        params.put("contacts", numbers.toString());
        // noAuth is false, so the stored login and code go in the headers when present.
        sendRequestA(false, String.format(Const.GET_RATES, Const.APP_ID), params, new RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try {
                    if (ok(json)) {
                        // Gson maps the "rates" array onto a list of FNRateItem.
                        ArrayList<FNRateItem> rates = new Gson().fromJson(json.getJSONObject("data").getJSONArray("rates").toString(),
                                new TypeToken<ArrayList<FNRateItem>>() {
                                }.getType());
                        // Stored so that the fallback above has these rates on the next start.
                        DBController.getInstance().addRates(rates);
                        Const.rates = Const.majorRates = rates;
                    }
                } catch (JSONException e) {
                    Logger.e("Interaction", e);
                }
                // The balance is loaded whether or not the rates parsed.
                loadBalance(l);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                loadBalance(l);
            }
        });
    }

    /**
     * Refreshes only the balance, with no callback.
     */
    public void loadBalance() {
        loadBalance(null);
    }

    private void loadBalance(final RequestListener l) {
        sendRequestA(false, String.format(Const.GET_BALANCE, Const.APP_ID), null, new RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try {
                    if (ok(json)) {
                        JSONObject data = json.getJSONObject("data");
                        // "balance" is required, and a missing value skips the update.
                        // "freeBalance" defaults to 0.
                        Const.balance = data.getDouble("balance");
                        Const.freeBalance = data.optDouble("freeBalance", 0);
                        // The symbol is empty until general settings with a currency symbol have
                        // been parsed.
                        String symbol = Const.generalSettings != null && Const.generalSettings.getCurrencySymbol() != null
                                ? Const.generalSettings.getCurrencySymbol() : "";
                        // balanceStr stays a plain number: the account tab shows the currency beside it
                        // and the transfer screen parses it
                        Const.balanceStr = String.format(Locale.US, "%,.2f", Const.balance);
                        // Locale.US fixes the grouping comma and decimal point on every device.
                        // For example, balance 1234.5 gives "1,234.50", and freeBalance 3 with
                        // symbol "$" gives "$3.00".
                        Const.freeStr = symbol + String.format(Locale.US, "%,.2f", Const.freeBalance);
                        // The account tab is refreshed only when the tab activity and its account
                        // fragment exist.
                        FNTabActivity tabs = FNTabActivity.getInstance();
                        if (tabs != null && tabs.accountFragment != null)
                            tabs.accountFragment.updateInterface();
                    }
                } catch (Exception e) {
                    Logger.e("Interaction", e);
                }
                // l receives the reply whatever its content.
                if (l != null)
                    l.onReceived(json);
            }

            @Override
            public void onError(VolleyError error) {
                // After the default error handling, l still receives an empty JSON object so the
                // loadData chain finishes. That object has no "error" key.
                super.onError(error);
                if (l != null)
                    l.onReceived(new JSONObject());
            }
        });
    }

    /** Which customers are online now (Const.onlineMap, number without "+" → true). */
    public void checkOnline(final RequestListener l) {
        // Called with noAuth false, so the stored credentials are sent.
        sendRequestA(false, String.format(Const.CHECK_ONLINE, Const.APP_ID, 1), null, new RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try {
                    if (ok(json)) {
                        JSONArray online = json.getJSONObject("data").getJSONArray("online");
                        HashMap<String, Boolean> map = new HashMap<>();
                        // Each id in "online" maps to true, and any id not in the list counts as
                        // offline. The whole map is replaced, so ids that have gone offline
                        // disappear.
                        for (int i = 0; i < online.length(); i++)
                            map.put(online.getString(i), true);
                        Const.onlineMap = map;
                    }
                } catch (JSONException e) {
                    Logger.e("Interaction", e);
                }
                // l is called for any reply. It is never called on a network error.
                l.onReceived(json);
            }

            @Override
            public void onError(VolleyError error) {
                // a background poll: leave any progress shown alone
                Logger.e("Interaction", error);
            }
        });
    }
}
