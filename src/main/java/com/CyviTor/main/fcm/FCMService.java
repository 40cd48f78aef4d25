package com.CyviTor.main.fcm;

/**
 * Push handling; the app reads only the screen ids a push's "screenID" may name.
 * SCREENS: chat, contacts, recent, services, account tabs (five-tab page order), then the prefixes
 * "account_<item>" (account tab, item to open) and "service_<N>" (services tab, service N).
 */
public class FCMService {
    public static final String[] SCREENS = {"chat", "contacts", "recent", "services", "account", "account_", "service_"};
}
