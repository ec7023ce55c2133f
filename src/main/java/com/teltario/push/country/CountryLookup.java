package com.teltario.push.country;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Holds the country name and country code of the default locale.
 * <p/>
 * The locale variant is used as country code when it is set; otherwise the
 * country of the default locale is used.
 * <p/>
 */
public final class CountryLookup {
    /**
     * The name of the country.
     *
     */
    private String countryName;
    /**
     * The country code for the country.
     *
     */
    private String countryCode;

    /**
     * Constructs a new {@link CountryLookup} object and sets the countryName and countryCode attributes.
     */
    public CountryLookup() {
        this.countryName = Locale.getDefault().getDisplayCountry();

        // A non-empty variant is used as the code; otherwise the country is used. For example,
        // with locale en_US and no variant the code is "US".
        final String country = Locale.getDefault().getVariant();
        this.countryCode = TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
    }

    /**
     * Returns the country code associated with the country.
     *
     * @return the country code
     */
    public final String getCountryCode() {
        return countryCode;
    }

    /**
     * Equality and the hash use only the country code, so lookups with different display names but
     * the same code are equal. Two null codes are also equal.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;

        if (!(o instanceof CountryLookup)) return false;

        final CountryLookup country = (CountryLookup) o;

        return !(countryCode != null ? !countryCode.equals(country.countryCode) : country.countryCode != null);
    }

    @Override
    public final int hashCode() {
        return countryCode != null ? countryCode.hashCode() : 0;
    }

    @Override
    public final String toString() {
        return "Country{" +
                "CountryName='" + countryName + '\'' +
                ", CountryCode='" + countryCode +
                "'}";
    }
}
