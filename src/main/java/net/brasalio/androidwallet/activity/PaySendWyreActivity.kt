/*
 * Shows a checkout page in a full-screen WebView, taking its address from the "URL" intent extra.
 * onCreate sets the layout and reads the extra before loadPaySendPage runs, because
 * loadPaySendPage looks up the WebView and loads whatever url holds at that moment. A loading
 * dialog stays up until a page finishes. Any navigation whose address contains the wallet host
 * closes the activity.
 */
package net.brasalio.androidwallet.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import net.brasalio.androidwallet.R
import net.brasalio.androidwallet.dialogs.ProgressLoading

class PaySendWyreActivity : AppCompatActivity() {

    var url: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun loadPaySendPage() {
        val webView = findViewById<WebView>(R.id.webview)
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        val progressLoading = ProgressLoading.newInstance(false, getString(R.string.loading), "")
        progressLoading.show(supportFragmentManager)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressLoading.dismiss()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The checkout redirects back to the wallet site once it is done
                if (url.contains("wallet.example")) {
                    finish()
                }
                // Returning false lets the WebView go on loading the address itself, so finish()
                // runs alongside that load rather than in place of it.
                return false

            }
        }
        // With no extra, no page is loaded and the loading dialog is not dismissed by this code.
        url?.let {
            webView.loadUrl(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_send_wyre)
        supportActionBar?.hide()
        this.url = intent.getStringExtra("URL")
        loadPaySendPage()
    }
}
