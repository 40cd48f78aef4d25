/*
 * Plain holder of the signed-in customer's settings, each kept as a string exactly as set and null
 * until its setter runs. Only the SIP username, refer id and free credits can be read back; the
 * other four values have setters only.
 */
package com.CyviTor.main.model;

/**
 * The signed-in customer's settings ("c_" keys), filled by Const.updateSettings.
 */
public class CustomerSettings {
    private String callbackCalls, wifiCalls, localCalls, autoTopup, sipUsername, referId, freeCredits;

    public void setCallbackCalls(String v) { callbackCalls = v; }
    public void setWifiCalls(String v) { wifiCalls = v; }
    public void setLocalCalls(String v) { localCalls = v; }
    public void setAutoTopup(String v) { autoTopup = v; }
    public String getSipUsername() { return sipUsername; }
    public void setSipUsername(String v) { sipUsername = v; }
    public String getReferId() { return referId; }
    public void setReferId(String v) { referId = v; }
    public String getFreeCredits() { return freeCredits; }
    public void setFreeCredits(String v) { freeCredits = v; }
}
