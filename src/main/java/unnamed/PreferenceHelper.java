/*
 * Every method opens the same private preferences file, named by PREFERENCES, so values written
 * through one helper are read by the others, such as FlagStore and WalletHelper. putString saves
 * with apply, which writes to disk in the background, while a read right after already sees the
 * new value in memory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's SharedPreferences.
 */
public class PreferenceHelper {
    public static final String PREFERENCES = "brasalio";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when the key is absent
     */
    public static String getString(Context context, String key) {
        return getStringWithDefault(context, key, null);
    }

    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
