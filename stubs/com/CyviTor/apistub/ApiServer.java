// Stand-in for the app's HTTP API server (Const.server + the /api/app/ paths of Const), in memory, seeded from stubs/apistub-data.json.
package com.CyviTor.apistub;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Answers {"error": false|true, "message": "...", "data": ...}. Customers log in with the "login" and
 * "password" headers: password = MD5(MD5(code)), as the app stores it (Const.saveUser(makeMD5Digest(code), ..)).
 * Phone logins are "+" and digits; a phone is looked up by its digits, an email in lower case.
 * The static methods below play the outside world's part for tests (the user calling the dnid, reading
 * the mailed code, balances, customers coming online).
 */
public class ApiServer {

    private static final long ONLINE_MS = 60000;

    public static class Customer {
        public String login, code, referId, dnid, calledDnid, mailedCode, lang, pushId, deviceId;
        public double balance, freeBalance;
        public boolean verified, online;
        long seen;
    }

    private static HttpServer server;
    private static String base;
    private static JsonObject seed;
    private static final Map<String, Customer> customers = new LinkedHashMap<>();
    private static final Map<String, String> dsds = new HashMap<>();
    private static final List<String> events = new ArrayList<>();
    private static int dnidCount;
    private static final Random random = new Random();

    // ---- Java API for tests and the start command ----

    /** Loads the seed afresh (a new world) and starts serving on 127.0.0.1 at a free port if not yet; returns the base URL. */
    public static synchronized String start() {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange ex) throws IOException {
                        serve(ex);
                    }
                });
                server.start();
                base = "http://127.0.0.1:" + server.getAddress().getPort();
            }
            load();
            return base;
        } catch (IOException e) {
            throw new RuntimeException("ApiServer cannot start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
        base = null;
    }

    /** The phone has called the number: completes its verification when that is its dnid. */
    public static synchronized boolean dialled(String phone, String number) {
        Customer c = find(phone);
        if (c == null || c.dnid == null || !digits(c.dnid).equals(digits(number)))
            return false;
        c.calledDnid = c.dnid;
        event("dialled " + c.login + " " + c.dnid);
        return true;
    }

    /** The code last mailed to the email by registerCustomer (null if none is pending). */
    public static synchronized String mailedCode(String email) {
        Customer c = find(email);
        return c != null ? c.mailedCode : null;
    }

    public static synchronized double balance(String login) {
        return find(login).balance;
    }

    public static synchronized void setBalance(String login, double balance) {
        find(login).balance = balance;
    }

    public static synchronized Customer customer(String login) {
        return find(login);
    }

    /** Marks a customer online (or not) for imOnline, as its own app would. */
    public static synchronized void setOnline(String login, boolean online) {
        find(login).online = online;
    }

    /** What happened: "mail", "dialled", "callback", "dsd", "wakeup", "call", "receive", "transfer", "notify", "topup" lines. */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** The live general settings (change them before the app asks, e.g. services or call modes). */
    public static synchronized JsonObject generalSettings() {
        return seed.getAsJsonObject("generalSettings");
    }

    public static synchronized JsonObject skin() {
        return seed.getAsJsonObject("skin");
    }

    // ---- state ----

    private static void load() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/apistub-data.json")), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text.replace("{server}", base)).getAsJsonObject();
        customers.clear();
        dsds.clear();
        events.clear();
        dnidCount = 0;
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject o = e.getAsJsonObject();
            Customer c = add(o.get("login").getAsString(), o.get("code").getAsString(), o.get("balance").getAsDouble(), true);
            c.freeBalance = o.has("freeBalance") ? o.get("freeBalance").getAsDouble() : 0;
        }
    }

    private static Customer add(String login, String code, double balance, boolean verified) {
        Customer c = find(login);
        if (c == null) {
            c = new Customer();
            c.login = login.contains("@") ? login.trim().toLowerCase(Locale.US) : "+" + digits(login);
            c.code = code;
            c.balance = balance;
            c.referId = "TT" + (1001 + customers.size());
            customers.put(key(login), c);
        }
        c.verified |= verified;
        return c;
    }

    private static String key(String login) {
        return login.contains("@") ? login.trim().toLowerCase(Locale.US) : digits(login);
    }

    private static Customer find(String login) {
        return login == null ? null : customers.get(key(login));
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static void event(String line) {
        events.add(line);
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** What the app sends as the password for this code. */
    private static String password(Customer c) {
        return md5(md5(c.code));
    }

    private static String newCode() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextInt() & 0xfffffffL);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return generalSettings().get("currencySymbol").getAsString() + String.format(Locale.US, "%.2f", v);
    }

    /** The seed country whose prefix starts the number (the longest one). */
    private static JsonObject countryOf(String number) {
        return longestPrefix("countries", number);
    }

    /** The rate with the longest prefix starting the number. */
    private static JsonObject rateOf(String number) {
        return longestPrefix("rates", number);
    }

    private static JsonObject longestPrefix(String list, String number) {
        String d = digits(number);
        JsonObject best = null;
        for (JsonElement e : seed.getAsJsonArray(list)) {
            String p = digits(e.getAsJsonObject().get("prefix").getAsString());
            if (!d.isEmpty() && d.startsWith(p) && (best == null || p.length() > digits(best.get("prefix").getAsString()).length()))
                best = e.getAsJsonObject();
        }
        return best;
    }

    private static boolean isOnline(Customer c) {
        return c.online || System.currentTimeMillis() - c.seen < ONLINE_MS;
    }

    // ---- HTTP ----

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!body.trim().isEmpty()) {
                if (type != null && type.contains("json")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                        if (!e.getValue().isJsonNull())
                            p.put(e.getKey(), e.getValue().getAsString());
                } else {
                    form(body, p);
                }
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pages/")) {
                String name = path.substring(7);
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Tu Talk: " + name + "</h1>"
                        + (p.containsKey("login") ? "<p>Account " + p.get("login") + "</p>" : "") + "</body></html>");
                return;
            }
            JsonObject answer;
            synchronized (ApiServer.class) {
                answer = path.startsWith("/api/app/") ? answer(path.substring(9), p, ex.getRequestHeaders()) : null;
            }
            if (answer == null)
                send(ex, 404, "application/json; charset=utf-8", fail("Unknown path " + path).toString());
            else
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=utf-8", fail("Server error: " + e).toString());
        }
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JsonObject ok(JsonElement data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.addProperty("message", message);
        o.add("data", data != null ? data : new JsonObject());
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return ok(data, "");
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("message", message);
        o.add("data", new JsonObject());
        return o;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        put(o, key, value);
        return o;
    }

    private static JsonObject put(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement)
            o.add(key, (JsonElement) value);
        else if (value instanceof Number)
            o.addProperty(key, (Number) value);
        else if (value instanceof Boolean)
            o.addProperty(key, (Boolean) value);
        else
            o.addProperty(key, value == null ? null : value.toString());
        return o;
    }

    private static JsonObject credentials(Customer c) {
        return put(obj("cli", c.login), "code", c.code);
    }

    private static JsonObject customerSettings(Customer c) {
        JsonObject o = seed.getAsJsonObject("customerSettings").deepCopy();
        put(o, "sipUsername", c.login.contains("@") ? c.login : digits(c.login));
        put(o, "referId", c.referId);
        put(o, "freeCredits", String.format(Locale.US, "%.2f", c.freeBalance));
        return o;
    }

    private static final String WRONG_LOGIN = "Wrong login or password";

    /** The answer of one API path, or null for a path the API does not have. */
    private static JsonObject answer(String name, Map<String, String> p, Headers h) {
        String login = h.getFirst("login");
        Customer me = find(login);
        if (me != null && (!me.verified || !password(me).equals(h.getFirst("password"))))
            me = null;
        boolean wrongLogin = login != null && me == null;

        switch (name) {
            case "getAvailableCountries":
                return ok(obj("countries", seed.getAsJsonArray("countries")));
            case "getApplicationSettings": {
                if (wrongLogin)
                    return fail(WRONG_LOGIN);
                JsonObject data = obj("generalSettings", generalSettings());
                return ok(put(data, "customerSettings", me != null ? customerSettings(me) : new JsonObject()));
            }
            case "getApplicationInterfaceSettings":
                return wrongLogin ? fail(WRONG_LOGIN) : ok(skin());
            case "registerCustomer":
                return register(p);
            case "verifyCustomer": {
                Customer c = find(p.get("phone"));
                if (c == null || c.dnid == null || !digits(c.dnid).equals(digits(p.get("dnid"))))
                    return fail("Unknown phone number or verification number");
                if (!c.dnid.equals(c.calledDnid))
                    return fail("Your call to " + c.dnid + " has not been received yet");
                c.verified = true;
                return ok(credentials(c), "Phone number verified");
            }
            case "verifyCustomerByEmail": {
                Customer c = find(p.get("email"));
                String code = p.get("code") == null ? "" : p.get("code").trim();
                if (c == null || c.mailedCode == null || !c.mailedCode.equals(code))
                    return fail("Wrong code");
                c.verified = true;
                c.mailedCode = null;
                return ok(credentials(c), "Email verified");
            }
            case "createCustomerFirebase":
                return firebase(p);
            case "authCustomer": {
                Customer c = find(p.get("login"));
                if (c == null || !c.verified || !password(c).equals(p.get("code")))
                    return fail("Wrong login or code");
                if (p.get("deviceId") != null)
                    c.deviceId = p.get("deviceId");
                return ok(obj("login", c.login));
            }
        }

        if (!CUSTOMER_PATHS.contains(name))
            return null;
        if (me == null)
            return fail(WRONG_LOGIN);

        switch (name) {
            case "getCustomerBalance":
                return ok(put(obj("balance", round(me.balance)), "freeBalance", round(me.freeBalance)));
            case "getRatesByContacts": {
                JsonArray rates = new JsonArray();
                List<String> numbers = new ArrayList<>();
                for (String n : (p.get("contacts") == null ? "" : p.get("contacts")).split(","))
                    numbers.add(n);
                numbers.add(me.login);
                for (String n : numbers) {
                    JsonObject r = rateOf(n);
                    if (r != null && !rates.contains(r))
                        rates.add(r);
                }
                return ok(obj("rates", rates));
            }
            case "getRateByNumber": {
                JsonObject r = rateOf(p.get("destinationPhone"));
                return r == null ? fail("No rate for this destination") : ok(obj("rates", r));
            }
            case "getDsd": {
                String d = digits(p.get("destinationPhone"));
                JsonObject r = rateOf(d);
                if (r == null)
                    return fail("Calls to this destination are not available");
                JsonObject did;
                if (seed.getAsJsonArray("accessOnlyPrefixes").contains(r.get("prefix"))) {
                    did = put(obj("number", generalSettings().get("accessNumber").getAsString()), "type", "access");
                } else {
                    if (!dsds.containsKey(d))
                        dsds.put(d, "+1202555" + (2000 + dsds.size()));
                    did = put(obj("number", dsds.get(d)), "type", "dsd");
                }
                event("dsd " + me.login + " +" + d + " " + did.get("number").getAsString());
                return ok(obj("did", did));
            }
            case "makeCallback": {
                String d = digits(p.get("destination"));
                JsonObject r = rateOf(d);
                if (r == null)
                    return fail("Callback to this destination is not available");
                if (Double.parseDouble(r.get("cbRate").getAsString()) > 0 && me.balance + me.freeBalance <= 0)
                    return fail("Your balance is too low for this call");
                event("callback " + me.login + " +" + d);
                return ok(obj("destination", "+" + d), "We are calling you back now");
            }
            case "wakeUpDestination": {
                Customer to = find(p.get("destination"));
                event("wakeup " + me.login + " +" + digits(p.get("destination")));
                return ok(obj("online", to != null && isOnline(to)));
            }
            case "saveAppToAppCallLog":
                event("calling".equals(p.get("type")) ? "call " + me.login + " +" + digits(p.get("destination"))
                        : "receive " + me.login);
                return ok(null);
            case "imOnline": {
                me.seen = System.currentTimeMillis();
                JsonArray online = new JsonArray();
                for (Customer c : customers.values())
                    if (c != me && c.verified && isOnline(c))
                        online.add(c.login.contains("@") ? c.login : digits(c.login));
                return ok(obj("online", online));
            }
            case "updateCustomerSettings":
                if (p.get("lang") != null)
                    me.lang = p.get("lang");
                if (p.get("pushId") != null)
                    me.pushId = p.get("pushId");
                if (p.get("deviceId") != null)
                    me.deviceId = p.get("deviceId");
                return ok(null, "Settings saved");
            case "transferBalance":
                return transfer(me, p);
            case "getCountriesForInternationalTopup": {
                JsonArray isos = new JsonArray();
                for (String iso : seed.getAsJsonObject("topup").keySet())
                    isos.add(iso);
                return ok(isos);
            }
            case "checkDestinationForInternationalTopup": {
                JsonArray networks = networksOf(p.get("destination"));
                if (networks == null)
                    return fail("International top-up is not available for this number");
                return ok(put(obj("networks", networks), "selectedNetwork", 0));
            }
            case "makeInternationalTopupWithExistingCard":
                return topup(me, p);
        }
        return null;
    }

    private static final List<String> CUSTOMER_PATHS = Arrays.asList("getCustomerBalance", "getRatesByContacts",
            "getRateByNumber", "getDsd", "makeCallback", "wakeUpDestination", "saveAppToAppCallLog", "imOnline",
            "updateCustomerSettings", "transferBalance", "getCountriesForInternationalTopup",
            "checkDestinationForInternationalTopup", "makeInternationalTopupWithExistingCard");

    private static JsonObject register(Map<String, String> p) {
        String email = p.get("email");
        if (email != null) {
            email = email.trim().toLowerCase(Locale.US);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return fail("Invalid email address");
            Customer c = add(email, newCode(), 0, false);
            c.mailedCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
            c.pushId = p.get("pushId");
            c.deviceId = p.get("deviceId");
            event("mail " + email + " " + c.mailedCode);
            return ok(obj("email", email), "A code was sent to " + email);
        }
        String d = digits(p.get("phone"));
        if (d.length() < 8 || d.length() > 15 || countryOf(d) == null)
            return fail("Invalid phone number");
        Customer c = add(d, newCode(), 0, false);
        c.dnid = "+1800555" + String.format(Locale.US, "%04d", ++dnidCount);
        c.calledDnid = null;
        c.deviceId = p.get("deviceId");
        return ok(put(obj("verificationNumber", c.dnid), "customerNumber", d), "Call " + c.dnid + " to verify your number");
    }

    /** Sign-in by phone through Firebase: the uid sent as "code" must be the signed-in Firebase user's. */
    private static JsonObject firebase(Map<String, String> p) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || p.get("code") == null || !p.get("code").equals(user.getUid()) || digits(user.getPhoneNumber()).isEmpty())
            return fail("The sign-in could not be confirmed");
        String d = digits(user.getPhoneNumber());
        if (countryOf(d) == null)
            return fail("Phone numbers of this country are not served");
        boolean isNew = find(d) == null;
        Customer c = add(d, newCode(), 0, true);
        Customer referrer = null;
        for (Customer r : customers.values())
            if (r != c && r.referId.equalsIgnoreCase(p.get("referCode") == null ? "" : p.get("referCode").trim()))
                referrer = r;
        if (isNew && referrer != null)
            referrer.freeBalance = round(referrer.freeBalance + seed.get("referralBonus").getAsDouble());
        if (p.get("pushId") != null)
            c.pushId = p.get("pushId");
        if (p.get("deviceId") != null)
            c.deviceId = p.get("deviceId");
        return ok(credentials(c));
    }

    private static JsonObject transfer(Customer me, Map<String, String> p) {
        double amount;
        try {
            amount = Double.parseDouble(p.get("amount").replace(",", "").trim());
        } catch (Exception e) {
            return fail("Invalid amount");
        }
        Customer to = find(p.get("destination"));
        if (amount <= 0)
            return fail("Invalid amount");
        if (to == null || !to.verified)
            return fail("No customer has the number " + p.get("destination"));
        if (to == me)
            return fail("You cannot transfer credit to yourself");
        if (amount > me.balance + 1e-9)
            return fail("Your balance of " + money(me.balance) + " is less than " + money(amount));
        me.balance = round(me.balance - amount);
        to.balance = round(to.balance + amount);
        event("transfer " + me.login + " " + to.login + " " + String.format(Locale.US, "%.2f", amount));
        if ("1".equals(p.get("sendMessage")))
            event("notify " + to.login + " " + generalSettings().getAsJsonObject("transferBalance").get("notificationMessage").getAsString());
        return ok(obj("balance", me.balance), money(amount) + " sent to " + to.login);
    }

    private static JsonArray networksOf(String destination) {
        JsonObject country = countryOf(destination);
        if (country == null || digits(destination).length() < 8)
            return null;
        JsonElement n = seed.getAsJsonObject("topup").get(country.get("countryIso").getAsString());
        return n == null ? null : n.getAsJsonArray();
    }

    private static JsonObject topup(Customer me, Map<String, String> p) {
        if (!"balance".equals(p.get("type")))
            return fail("No saved card");
        JsonArray networks = networksOf(p.get("destination"));
        if (networks == null)
            return fail("International top-up is not available for this number");
        JsonObject ticket = null;
        String network = null;
        for (JsonElement n : networks) {
            if (!n.getAsJsonObject().get("id").getAsString().equals(p.get("networkId")))
                continue;
            network = n.getAsJsonObject().get("name").getAsString();
            for (JsonElement t : n.getAsJsonObject().getAsJsonArray("tickets"))
                if (t.getAsJsonObject().get("amount").getAsString().equals(p.get("amount")))
                    ticket = t.getAsJsonObject();
        }
        if (ticket == null)
            return fail("Unknown network or amount");
        double price = Double.parseDouble(ticket.get("price").getAsString());
        if (price > me.balance + 1e-9)
            return fail("Your balance of " + money(me.balance) + " is less than " + money(price));
        me.balance = round(me.balance - price);
        String to = "+" + digits(p.get("destination"));
        event("topup " + me.login + " " + to + " " + network + " " + p.get("amount") + " " + ticket.get("price").getAsString());
        return ok(obj("balance", me.balance), network + " top-up of " + p.get("amount") + " sent to " + to);
    }
}
