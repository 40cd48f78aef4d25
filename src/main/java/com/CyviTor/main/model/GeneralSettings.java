/*
 * Mutable holder of application-wide settings; every value is a string except sipEncoding, which
 * is an int. Strings stay null and sipEncoding stays 0 until their setters run, so readers must
 * allow for unset values. The SIP server, tunnel, protocol, clear-DSD and app-name values have
 * setters only and cannot be read back through this class.
 */
package com.CyviTor.main.model;

/**
 * Application-wide settings from GET_APP_SETTINGS, filled by Const.updateSettings.
 */
public class GeneralSettings {
    private String sipServerIP, sipRealm, sipPort, sipTunnelIP, sipTunnelPort, sipTunnelKey, sipTunnelPrefix;
    private String currencySymbol, currencyIsoCode, protocol, callbackCalls, wifiCalls, localCalls;
    private String clearDSD, paymentLink, toRealm, appName;
    /**
     * A primitive int, so an unset value reads as 0 rather than null.
     */
    private int sipEncoding;

    public void setSipServerIP(String v) { sipServerIP = v; }
    public void setSipRealm(String v) { sipRealm = v; }
    public void setSipPort(String v) { sipPort = v; }
    public void setSipTunnelIP(String v) { sipTunnelIP = v; }
    public void setSipTunnelPort(String v) { sipTunnelPort = v; }
    public void setSipTunnelKey(String v) { sipTunnelKey = v; }
    public void setSipTunnelPrefix(String v) { sipTunnelPrefix = v; }
    public String getCurrencySymbol() { return currencySymbol; }
    public void setCurrencySymbol(String v) { currencySymbol = v; }
    public String getCurrencyIsoCode() { return currencyIsoCode; }
    public void setCurrencyIsoCode(String v) { currencyIsoCode = v; }
    public void setProtocol(String v) { protocol = v; }
    /**
     * These three call-type values share their names with CustomerSettings fields but are held
     * separately, and nothing in this class combines them.
     */
    public String getCallbackCalls() { return callbackCalls; }
    public void setCallbackCalls(String v) { callbackCalls = v; }
    public String getWifiCalls() { return wifiCalls; }
    public void setWifiCalls(String v) { wifiCalls = v; }
    public String getLocalCalls() { return localCalls; }
    public void setLocalCalls(String v) { localCalls = v; }
    public void setClearDSD(String v) { clearDSD = v; }
    public String getPaymentLink() { return paymentLink; }
    public void setPaymentLink(String v) { paymentLink = v; }
    public String getToRealm() { return toRealm; }
    public void setToRealm(String v) { toRealm = v; }
    public void setAppName(String v) { appName = v; }
    public int getSipEncoding() { return sipEncoding; }
    public void setSipEncoding(int v) { sipEncoding = v; }
}
