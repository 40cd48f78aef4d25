/*
 * Immutable key/value pair that DBController.saveSettings stores as a settings row, replacing any
 * row with the same key.
 */
package com.CyviTor.main.model;

/**
 * One stored settings entry (key, value).
 */
public class GeneralProperty {
    private String key;
    private String value;

    public GeneralProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public String getValue() { return value; }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
