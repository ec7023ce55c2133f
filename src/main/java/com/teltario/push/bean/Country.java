/*
 * Holds a country name and code, either given directly or taken from the default Locale. Equality
 * and hashing use the code alone, so two instances with different names but the same code count as
 * equal.
 */
package com.teltario.push.bean;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Country contains country name and country code.
 */
public class Country {

    /**
     * Country name
     */
    private String CountryName;


    /**
     * Country code
     */
    private String CountryCode;


    public Country() {
        String tempCountryName = Locale.getDefault().getDisplayCountry();
        // The variant is preferred over the country code; for a default Locale with country "US"
        // and an empty variant, the code becomes "US".
        String tempCountryCode = Locale.getDefault().getVariant();
        if(TextUtils.isEmpty(tempCountryCode)) {
            tempCountryCode= Locale.getDefault().getCountry();
        }
        this.CountryName = tempCountryName;
        this.CountryCode = tempCountryCode;
    }

    public Country(String countryName, String countryCode) {
        this.CountryName = countryName;
        this.CountryCode = countryCode;
    }


    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    /**
     * Names are ignored here; a null code equals only another null code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Country)) return false;

        Country country = (Country) o;

        if (CountryCode != null ? !CountryCode.equals(country.CountryCode) : country.CountryCode != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the code, with 0 for a null code.
        return CountryCode != null ? CountryCode.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Country{" +
                "CountryName='" + CountryName + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                '}';
    }
}
