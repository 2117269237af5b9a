/*
 * Finds the app's resumed Activity by reflection on the platform's ActivityThread. getActivity
 * reads its mActivities map of activity records and returns the activity of the first record whose
 * paused flag is false. It returns null when the map is null, when no record is unpaused, or when
 * a listed reflection exception is caught and logged.
 */
package com.huawei.hms.support.api.fido.bioauthn.common.update;

import android.app.Activity;

import com.huawei.hms.support.log.HMSLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

public final class UpdateTools {
    public final static String TAG = "com.huawei.hms.support.api.fido.bioauthn.UpdateTools";

    public static Activity getActivity() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            // currentActivityThread is static, so invoke takes a null receiver and yields the
            // process's ActivityThread instance.
            Object activityThreadObject = currentActivityThread.invoke(null);
            Field activitiesField = activityThread.getDeclaredField("mActivities");
            // Privilege operation
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                public Object run() {
                    activitiesField.setAccessible(true);
                    return null;
                }
            });
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThreadObject);
            if (null == activities) {
                return null;
            }
            // When several records are unpaused, the map's iteration order decides which one is
            // returned.
            for (Object activityRecordObject : activities.values()) {
                Class<? extends Object> activityRecordClass = activityRecordObject.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                // Privilege operation
                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                    public Object run() {
                        pausedField.setAccessible(true);
                        return null;
                    }
                });
                // The first unpaused record is taken as the current activity.
                if (!pausedField.getBoolean(activityRecordObject)) {
                    // Get to the activity of the current application.
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    // Privilege operation
                    AccessController.doPrivileged(new PrivilegedAction<Object>() {
                        public Object run() {
                            activityField.setAccessible(true);
                            return null;
                        }
                    });
                    return (Activity) activityField.get(activityRecordObject);
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | NoSuchFieldException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // Every listed reflection failure ends here and falls through to return null.
            HMSLog.e(TAG, "fido kit service upgrade failed. " + e.getMessage());
        }
        return null;
    }
}
