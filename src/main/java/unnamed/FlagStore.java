/*
 * Reads and sets boolean flags in PreferenceHelper's preferences file; a flag never set reads as
 * false, and onTransactionsFound writes its flag through apply, in the background.
 */
package unnamed;

import android.content.Context;

/**
 * Boolean flags kept in the app's preferences.
 */
public class FlagStore {
    public static final String TRANSACTIONS_FOUND = "transactionsFound";

    public static boolean isEnabled(String flag, Context context) {
        return PreferenceHelper.prefs(context).getBoolean(flag, false);
    }

    /**
     * Marks that the restored wallet has transactions on the chain.
     */
    public static void onTransactionsFound(Context context) {
        PreferenceHelper.prefs(context).edit().putBoolean(TRANSACTIONS_FOUND, true).apply();
    }
}
