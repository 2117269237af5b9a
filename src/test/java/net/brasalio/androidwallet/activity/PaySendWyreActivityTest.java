/*
 * Launches PaySendWyreActivity through Robolectric with and without the URL extra and checks,
 * through shadows, what its WebView loaded and whether its loading dialog shows. The WebView
 * client's callbacks are called directly to play a finished load and a navigation, so no network
 * is touched.
 */
package net.brasalio.androidwallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import net.brasalio.androidwallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PaySendWyreActivityTest {
    /**
     * Only needs to round-trip through the URL extra into the WebView.
     */
    private static final String CHECKOUT = "http://localhost:18546/purchase?reservation=R1";

    private PaySendWyreActivity launch(Intent intent) {
        return Robolectric.buildActivity(PaySendWyreActivity.class, intent).setup().get();
    }

    @Test
    public void checkoutLoadsBehindLoadingDialogAndClosesOnRedirect() {
        PaySendWyreActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), PaySendWyreActivity.class).putExtra("URL", CHECKOUT));
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals(CHECKOUT, page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // Found by the tag that ProgressLoading.show uses, the class's simple name.
        Dialog loading = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProgressLoading")).getDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading", shadowOf(loading).getTitle().toString());

        // Idling after the direct call runs anything it posted before the dialog is checked.
        webView.getWebViewClient().onPageFinished(webView, CHECKOUT);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // Returning false lets the WebView load the checkout page itself, and the activity stays
        // open.
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(webView, CHECKOUT));
        assertFalse(activity.isFinishing());
        // A navigation carrying an orderId query, the redirect after payment, makes the activity
        // finish.
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://wallet.example/?orderId=1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutUrlNoPageLoads() {
        PaySendWyreActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), PaySendWyreActivity.class));
        // Without the URL extra the activity still starts but loads nothing.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
