/*
 * Stand-in for Google Tag Manager's Container: not served. An empty container: every value is "", so the app uses
 * its defaults.
 */
package com.google.android.gms.tagmanager;

public class Container {

    /**
     * Every key gives "" here, unlike Tag Manager, whose Container returns the value it holds for
     * the key.
     */
    public String getString(String key) {
        return "";
    }
}
