package com.CyviTor.main.model;

/**
 * A country offered at registration (Gson from GET_COUNTRIES).
 */
public class FNCountry {
    private String name;
    private String prefix;
    private String countryIso;

    public String getName() { return name; }
    public String getPrefix() { return prefix; }
    public String getCountryIso() { return countryIso; }
}
