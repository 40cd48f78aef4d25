/*
 * Immutable rates of one number prefix, kept as the strings received or stored.
 * DBController.addRates writes the four values as one row of the rates table, and getRates
 * rebuilds items from those rows.
 */
package com.CyviTor.main.model;

/**
 * Call rates of one number prefix (Gson from the rates answers).
 */
public class FNRateItem {
    private String prefix;
    private String localRate;
    private String inetRate;
    private String cbRate;

    public FNRateItem(String prefix, String localRate, String inetRate, String cbRate) {
        this.prefix = prefix;
        this.localRate = localRate;
        this.inetRate = inetRate;
        this.cbRate = cbRate;
    }

    public String getPrefix() { return prefix; }
    public String getLocalRate() { return localRate; }
    public String getInetRate() { return inetRate; }
    public String getCbRate() { return cbRate; }
}
