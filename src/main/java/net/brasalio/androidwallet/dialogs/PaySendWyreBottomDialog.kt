/*
 * Bottom sheet that asks the shared HomeViewModel for a checkout page for one payment method and
 * currency, then either hands the page URL to a caller's callback or loads it into an embedded
 * WebView. Arguments must come from newInstance, and the callback path needs showWithCallback
 * instead of show. loadingState switches between the spinner and the content until a page finishes
 * loading. A keyboard height listener, attached only while resumed, lifts the WebView above the
 * keyboard. Navigation back to the wallet site dismisses the sheet.
 */
package net.brasalio.androidwallet.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import net.brasalio.androidwallet.R
import net.brasalio.androidwallet.databinding.DialogPaySendwyreBinding
import net.brasalio.androidwallet.model.common.PaymentMethod
import net.brasalio.androidwallet.viewmodels.HomeViewModel
import unnamed.KeyboardHeightProvider
import unnamed.showMessage

class PaySendWyreBottomDialog : BottomSheetDialogFragment() {

    private var binding: DialogPaySendwyreBinding? = null
    private val homeViewModel: HomeViewModel by activityViewModels()
    private var keyboardListener: KeyboardHeightProvider? = null
    /**
     * Set only through showWithCallback; when present, the fetched URL goes here instead of into
     * the WebView.
     */
    private var callBack: ((url: String) -> Unit)? = null
    /**
     * Read lazily from the arguments that newInstance sets; requireArguments throws if the
     * fragment has none.
     */
    private val paymentMethod by lazy { requireArguments().getSerializable(ARG_PAYMENT_METHOD) as PaymentMethod }

    /**
     * Falls back to an empty string when no currency code was passed.
     */
    private val currencyCode by lazy { requireArguments().getString(ARG_CURRENCY_CODE, "") }

    /**
     * Starts as true, so the spinner shows from the first frame until onPageFinished clears it.
     */
    private val loadingState = MutableLiveData(true)

    fun showWithCallback(fragmentManager: FragmentManager, callBack: (url: String) -> Unit) {
        // The callback is assigned after show, which works because show commits its transaction
        // asynchronously, so onViewCreated and the fetch run later.
        show(fragmentManager, PaySendWyreBottomDialog::class.java.simpleName)
        this.callBack = callBack
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogPaySendwyreBinding.inflate(inflater, null, false)
        // The provider is started here, but it only reports heights while onResume has given it a
        // listener.
        keyboardListener = KeyboardHeightProvider(this).start()
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        keyboardListener?.setListener(object : KeyboardHeightProvider.Listener {
            override fun onHeightChanged(padding: Int) {
                val binding = binding ?: return
                val webview = binding.webview
                val lp = webview.layoutParams as ViewGroup.MarginLayoutParams
                // The keyboard height becomes the WebView's bottom margin, so the focused checkout
                // fields stay visible above the keyboard.
                lp.bottomMargin = padding
                webview.requestLayout()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Detaching on pause stops keyboard changes from relaying out a sheet that is not in the
        // foreground.
        keyboardListener?.setListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.apply {
            // design_bottom_sheet is the container that the Material bottom sheet dialog wraps the
            // content in.
            val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val bottomSheetBehavior: BottomSheetBehavior<FrameLayout> =
                BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.apply {
                state = BottomSheetBehavior.STATE_EXPANDED

                // Together with SheetStateCallback, this pins the sheet fully open.
                addBottomSheetCallback(SheetStateCallback(this))
            }
        }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed.
        loadingState.observe(viewLifecycleOwner, ::onLoadingChanged)

        with(binding!!.webview) {
            settings.apply {
                javaScriptEnabled = true
                setSupportZoom(false)
                javaScriptCanOpenWindowsAutomatically = false
                builtInZoomControls = false
                setGeolocationEnabled(false)
            }
            webViewClient = object : WebViewClient() {
                // The checkout redirects back to the wallet site once it is done
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    // Older Android versions call this String overload. Returning true cancels
                    // loading the redirect, so the sheet closes without showing the wallet page.
                    return url?.let {
                        if (it.startsWith("https://wallet.example/")) {
                            dismiss()
                            true
                        } else {
                            false
                        }
                    } ?: false
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    if (request?.url?.toString()?.startsWith("https://wallet.example/") == true) {
                        dismiss()
                        return true
                    }
                    // For any other address the default returns false, so the WebView loads it in
                    // place.
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Runs after every page load; only the change to false hides the spinner and
                    // reveals the content.
                    loadingState.value = false
                }
            }
        }

        homeViewModel.fetchCheckoutPage(
            paymentMethod,
            currencyCode,
            success = { checkoutPage ->
                checkoutPage?.url?.let { url ->
                    if (isAdded) {
                        if (callBack != null) {
                            callBack?.invoke(url)
                            // With a callback, the sheet closes straight away and never loads the
                            // page itself.
                            dismiss()
                        } else {
                            binding!!.webview.loadUrl(url)
                        }
                    }
                }
            },
            error = {
                if (isAdded && it != null) {
                    // Errors with a null message are dropped silently.
                    requireContext().showMessage(it)
                }
            }
        )
    }

    private fun showLoading(loading: Boolean) {
        binding?.loading?.visibility = if (loading) View.VISIBLE else View.GONE
        binding?.content?.visibility = if (loading) View.GONE else View.VISIBLE
    }

    private fun onLoadingChanged(loading: Boolean) {
        showLoading(loading)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle must run in onCreate, before the dialog is built, for the theme to apply.
        setStyle(
            STYLE_NORMAL,
            R.style.AppBottomSheetDialogTheme
        )
    }

    class SheetStateCallback(private val behavior: BottomSheetBehavior<FrameLayout>) :
        BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Any drag is forced back to expanded, so the user cannot swipe the sheet closed.
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    companion object {
        const val ARG_PAYMENT_METHOD = "ARG_PAYMENT_METHOD"
        const val ARG_CURRENCY_CODE = "ARG_CURRENCY_CODE"

        /**
         * The payment method is stored as a Serializable and read back by the lazy paymentMethod
         * property.
         */
        fun newInstance(
            paymentMethod: PaymentMethod,
            currencyCode: String
        ) = PaySendWyreBottomDialog().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PAYMENT_METHOD, paymentMethod)
                putString(ARG_CURRENCY_CODE, currencyCode)
            }
        }
    }
}
