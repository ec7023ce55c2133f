/*
 * Stand-in for the vendor update SDK's DeviceUtils (com.teltario.updatesdk.utility): not served. A China build is
 * one whose system property ro.build.asus.sku starts with CN.
 */
package com.teltario.updatesdk.utility;

public class DeviceUtils {

    public static boolean checkCnSku() {
        try {
            Object sku = Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "ro.build.asus.sku");
            return String.valueOf(sku).toUpperCase(java.util.Locale.US).startsWith("CN");
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
