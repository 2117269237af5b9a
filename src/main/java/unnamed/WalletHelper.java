/*
 * Reads the stored password through PreferenceHelper, and turns a stored private key back into its
 * hex text by Base64 decoding it and reading the bytes as UTF-8.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class WalletHelper {
    public static final String PASSWORD = "BRASALIO_PASSWORD";

    /**
     * @return the stored password, or null when none is set
     */
    public static String getPassword(Context context) {
        return PreferenceHelper.getString(context, PASSWORD);
    }

    /**
     * The private key is stored as Base64 of its hex form.
     */
    public static String decodePrivateKey(String stored) {
        return new String(Base64.decode(stored, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
