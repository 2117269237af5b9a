/*
 * Launches SplashActivity under Robolectric with chosen preferences and Intent extras, then checks
 * which activity it starts next. The plain, password and notification cases wait out the splash
 * delay with afterDelay. The verified-wallet cases use launchVerified, which seeds a wallet in
 * preferences and answers its transaction-count request from a loopback ChainNodeServer on the
 * port of R.string.chain_node_url.
 */
package net.brasalio.androidwallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;


import net.brasalio.androidwallet.R;
import net.brasalio.androidwallet.common.TokenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.web3j.crypto.Credentials;

import java.net.URI;
import java.time.Duration;
import java.util.Collections;

import standin.ChainNodeServer;
import unnamed.FlagStore;
import unnamed.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Credentials.create derives the wallet address from this hex key, while launchVerified stores
     * the Base64 of its 64 hex characters, not of the 32 bytes they spell.
     */
    private static final String KEY = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318";

    private final Context context = RuntimeEnvironment.getApplication();

    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * After 1900 ms of looper time nothing may have started, and 100 ms more (2000 ms in all) must
     * start the next screen and finish the splash, so navigation outside that window fails here.
     * getNextStartedActivity removes the Intent it returns, so each Intent can be read only once.
     */
    private Intent afterDelay(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void plainLaunchShowsVersionThenMainWithoutPassword() {
        SplashActivity splash = launch(new Intent(context, SplashActivity.class));
        assertEquals("V2.72", ((TextView) splash.findViewById(R.id.text_version)).getText().toString());
        assertEquals(MainActivity.class.getName(), afterDelay(splash).getComponent().getClassName());
    }

    @Test
    public void storedPasswordOpensPasswordScreen() {
        PreferenceHelper.putString(context, "BRASALIO_PASSWORD", "secret");
        SplashActivity splash = launch(new Intent(context, SplashActivity.class));
        assertEquals(EnterPasswordActivity.class.getName(), afterDelay(splash).getComponent().getClassName());
    }

    @Test
    public void notificationDropsItsHashFromPendingList() {
        // A notification for 0xaa must leave ["0xbb"]. The list is compared as exact text, so the
        // spacing of the rewritten JSON matters.
        PreferenceHelper.putString(context, "localTransaction", "[\"0xaa\",\"0xbb\"]");
        Intent intent = new Intent(context, SplashActivity.class)
                .putExtra("isFrom", "Notification").putExtra("transactionHash", "0xaa");
        SplashActivity splash = launch(intent);
        // This is checked with no idle, so the list must already be rewritten while setup() runs.
        assertEquals("[\"0xbb\"]", PreferenceHelper.getString(context, "localTransaction"));
        assertEquals(MainActivity.class.getName(), afterDelay(splash).getComponent().getClassName());
    }

    @Test
    public void notificationLeavesListWithoutItsHashUntouched() {
        // The spaces expose any rewrite, since re-serialising would give ["0xbb"]; equality shows
        // the stored text is kept as it is when the hash is absent.
        PreferenceHelper.putString(context, "localTransaction", "[ \"0xbb\" ]");
        Intent intent = new Intent(context, SplashActivity.class)
                .putExtra("isFrom", "Notification").putExtra("transactionHash", "0xaa");
        launch(intent);
        assertEquals("[ \"0xbb\" ]", PreferenceHelper.getString(context, "localTransaction"));
    }

    /**
     * Returns the first Intent started within 100 rounds of 20 ms, about two seconds of real time,
     * or null. Each round sleeps for real because the count request runs on another thread over a
     * socket. idle() then runs what that thread posted, but it does not move Robolectric's clock.
     */
    private Intent launchVerified(long count) throws Exception {
        String address = Credentials.create(KEY).getAddress();
        PreferenceHelper.prefs(context).edit().putBoolean("verified", true).apply();
        PreferenceHelper.putString(context, "BRASALIO_PRIVATE_KEY", Base64.encodeToString(KEY.getBytes(), Base64.NO_WRAP));
        PreferenceHelper.putString(context, "BRASALIO_ADDRESS", address);
        PreferenceHelper.putString(context, "passPhrase", "phrase");
        // The port is read from the app's own URL so the server listens where the app connects; a
        // URL without a port gives -1, and the server cannot start on it.
        int port = URI.create(context.getString(R.string.chain_node_url)).getPort();
        // Closing the server through try-with-resources frees the port for the next test even when
        // an assertion fails.
        try (ChainNodeServer node = new ChainNodeServer(port, Collections.singletonMap(address, count))) {
            SplashActivity splash = launch(new Intent(context, SplashActivity.class));
            assertEquals(address, splash.walletViewModel.getWallet().getAddress());
            assertEquals(TokenType.BEP_20.getName(), PreferenceHelper.getString(context, "DEFAULT_GATEWAY"));
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(splash).getNextStartedActivity();
                if (next != null) {
                    return next;
                }
            }
            return null;
        }
    }

    @Test
    public void verifiedWalletWithTransactionsOpensHome() throws Exception {
        // The ledger's 3 is served as "0x3", and a nonzero count must turn on TRANSACTIONS_FOUND.
        Intent next = launchVerified(3);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(FlagStore.isEnabled(FlagStore.TRANSACTIONS_FOUND, context));
    }

    @Test
    public void verifiedWalletWithoutTransactionsStillOpensHome() throws Exception {
        // With 0, served as "0x0", the route stays HomeActivity and the flag must stay off.
        assertEquals(HomeActivity.class.getName(), launchVerified(0).getComponent().getClassName());
        assertTrue(!FlagStore.isEnabled(FlagStore.TRANSACTIONS_FOUND, context));
    }
}
