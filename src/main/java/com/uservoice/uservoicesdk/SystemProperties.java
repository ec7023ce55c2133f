package com.uservoice.uservoicesdk;

import com.uservoice.uservoicesdk.util.LogUtils;

import java.lang.reflect.Method;

public class SystemProperties {

    private static final String TAG = SystemProperties.class.getSimpleName();

    /**
     * Reads a system property through android.os.SystemProperties; "" when it is not there.
     */
    public static String get(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(c, key);
        } catch (Exception e) {
            LogUtils.w(TAG, e);
            return "";
        }
    }
}
