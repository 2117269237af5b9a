/*
 * Runs PaySendWyreBottomDialog inside a HomeActivity under Robolectric against a WyreServer on the
 * port of R.string.wyre_api_url. Each test opens the sheet and uses await until the dialog's
 * request has come back. It then checks the WebView's checkout URL, the loading and content views,
 * the keyboard margin, the callback or the error toast. setUp resets androidx's cached view-model
 * factory before building the activity, and tearDown closes the server so the next test can take
 * the same port.
 */
package net.brasalio.androidwallet.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import net.brasalio.androidwallet.R;
import net.brasalio.androidwallet.activity.HomeActivity;
import net.brasalio.androidwallet.model.common.PaymentMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.function.BooleanSupplier;

import standin.WyreServer;
import unnamed.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class PaySendWyreBottomDialogTest {
    private HomeActivity activity;
    private WyreServer wyre;

    @Before
    public void setUp() throws Exception {
        // Robolectric makes an Application per test; androidx keeps the first one's factory.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Clearing the field before buildActivity makes the factory get built again for this
        // test's Application. If the library renames this private field, getDeclaredField throws
        // and every test fails in setUp.
        factory.set(null, null);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        wyre = new WyreServer(URI.create(activity.getString(R.string.wyre_api_url)).getPort());
    }

    @After
    public void tearDown() {
        wyre.close();
    }

    /**
     * Polls up to 250 rounds of 20 ms real sleep, about five seconds, and idles the main looper
     * each round so results posted from other threads run. A condition that is already true
     * returns at once, and a timeout fails the final assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Without the stored address the service answers with an error, as
     * serviceErrorIsShownAsMessage shows. show() commits the fragment asynchronously, so idle()
     * must run the commit before the dialog's views exist.
     */
    private PaySendWyreBottomDialog open() {
        PreferenceHelper.putString(activity, "BRASALIO_ADDRESS", "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23");
        PaySendWyreBottomDialog dialog = PaySendWyreBottomDialog.Companion.newInstance(PaymentMethod.DEBIT_CARD, "ETH");
        dialog.show(activity.getSupportFragmentManager(), "wyre");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void sheetShowsTheReservedCheckoutAndClosesOnRedirect() throws Exception {
        PaySendWyreBottomDialog dialog = open();
        FrameLayout sheet = dialog.requireDialog().findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        // setStateInternal is private, so reflection fakes the start of a drag. The assertion
        // below shows that the sheet stays in, or returns to, EXPANDED.
        Method setStateInternal = BottomSheetBehavior.class.getDeclaredMethod("setStateInternal", int.class);
        setStateInternal.setAccessible(true);
        setStateInternal.invoke(behavior, BottomSheetBehavior.STATE_DRAGGING);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());

        View view = dialog.requireView();
        WebView webView = view.findViewById(R.id.webview);
        await(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("http://localhost:\\d+/purchase\\?reservation=\\w+"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.content).getVisibility());
        // Robolectric's WebView fires no page callbacks, so the test calls onPageFinished itself.
        // After that the loading view must hide and the content must show.
        webView.getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.content).getVisibility());

        // A true result means the dialog takes the redirect instead of the WebView. The dialog's
        // dismissal is a fragment transaction, which the idle() below runs.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://wallet.example/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void keyboardHeightBecomesThePagesBottomMargin() throws Exception {
        PaySendWyreBottomDialog dialog = open();
        View window = dialog.requireDialog().getWindow().getDecorView();
        // The keyboard opens: the window's visible frame loses 300 px at its bottom.
        ShadowDisplay display = Shadow.extract(ShadowDisplay.getDefaultDisplay());
        // The root view keeps its height while the display shrinks, so the dialog's global-layout
        // listener sees a 300 px gap. That gap must become the WebView's bottom margin.
        display.setHeight(window.getRootView().getHeight() - 300);
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        WebView webView = dialog.requireView().findViewById(R.id.webview);
        assertEquals(300, ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).bottomMargin);
    }

    @Test
    public void callbackGetsTheCheckoutUrlAndTheSheetCloses() throws Exception {
        PreferenceHelper.putString(activity, "BRASALIO_ADDRESS", "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23");
        PaySendWyreBottomDialog dialog = PaySendWyreBottomDialog.Companion.newInstance(PaymentMethod.APPLE_PAY, "BTC");
        String[] url = new String[1];
        // The callback's type needs a return value, so the lambda returns null. The one-element
        // array carries the URL out, since a lambda can capture only effectively final locals.
        dialog.showWithCallback(activity.getSupportFragmentManager(), u -> {
            url[0] = u;
            return null;
        });
        // The checkout URL reaches this callback instead of being loaded in the WebView, and the
        // sheet is already gone once it arrives.
        await(() -> url[0] != null);
        assertTrue(url[0].contains("reservation="));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void serviceErrorIsShownAsMessage() throws Exception {
        // No address is stored, so the request fails and its message appears as a toast, compared
        // as exact text. The WebView never loads a page.
        PaySendWyreBottomDialog dialog = PaySendWyreBottomDialog.Companion.newInstance(PaymentMethod.DEBIT_CARD, "ETH");
        dialog.show(activity.getSupportFragmentManager(), "wyre");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("dest is required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) dialog.requireView().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
