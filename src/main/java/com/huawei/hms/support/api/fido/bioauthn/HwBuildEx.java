/*
 * Reads vendor build properties by reflection on android.os.SystemProperties and exposes the EMUI
 * version string and API level as constants evaluated once when their class loads. VersionCodes
 * lists API level numbers for EMUI releases, for comparison with VERSION.EMUI_SDK_INT. Both
 * readers return the supplied default whenever reflection fails or the result has an unexpected
 * type.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HwBuildEx {
    public static final String TAG = "HwBuildEx";

    /**
     * Empty string when the property is unset or cannot be read.
     */
    public static final String EMUI_VERSION = getSystemProperties("ro.build.version.emui", "");

    public static class VERSION {
        /**
         * Kept in a nested class, so this lookup runs only when EMUI_SDK_INT is first accessed;
         * the default 0 equals UNKNOWN_EMUI.
         */
        public static final int EMUI_SDK_INT = getSystemPropertiesInt("ro.build.hw_emui_api_level", 0);
    }

    public static class VersionCodes {
        public static final int UNKNOWN_EMUI = 0;
        public static final int EMUI_1_0 = 1;
        public static final int EMUI_1_5 = 2;
        public static final int EMUI_1_6 = 3;
        public static final int EMUI_2_0_JB = 4;
        public static final int EMUI_2_0_KK = 5;
        public static final int EMUI_2_3 = 6;
        public static final int EMUI_3_0 = 7;
        public static final int EMUI_3_0_5 = 8;
        /**
         * Shares level 8 with EMUI_3_0_5, so a level comparison cannot tell these two releases
         * apart; EMUI_5_1_B10X and EMUI_5_1_B200 likewise share 13.
         */
        public static final int EMUI_3_1 = 8;
        public static final int EMUI_4_0 = 9;
        public static final int EMUI_4_1 = 10;
        public static final int EMUI_5_0 = 11;
        public static final int EMUI_5_1 = 12;
        public static final int EMUI_5_1_B10X = 13;
        public static final int EMUI_5_1_B200 = 13;
        public static final int EMUI_6_0 = 14;
        public static final int EMUI_8_0 = 15;
        public static final int CUR_DEVELOPMENT = 10000;
    }

    public static String getSystemProperties(String key, String defValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getDeclaredMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored.
            Object value = getMethod.invoke(clazz, key, defValue);
            if (value instanceof String) {
                return (String) value;
            }
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | ClassCastException | ClassNotFoundException e) {
            // Falls back to defValue below.
        }
        return defValue;
    }

    public static int getSystemPropertiesInt(String key, int defValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getIntMethod = clazz.getDeclaredMethod("getInt", String.class, int.class);
            // The int result of getInt comes back boxed, which is why an Integer is expected.
            Object value = getIntMethod.invoke(clazz, key, defValue);
            if (value instanceof Integer) {
                return (Integer) value;
            }
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | ClassCastException | ClassNotFoundException e) {
            // Falls back to defValue below.
        }
        return defValue;
    }
}
