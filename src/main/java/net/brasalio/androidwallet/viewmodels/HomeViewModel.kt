/*
 * Builds a checkout order as JSON, posts it to the Wyre reserve endpoint on a new thread, and
 * turns the answer into a CheckoutPage or an error message, each handed back through a Handler on
 * the main looper. One OkHttpClient and one Gson live as long as the view model and serve every
 * call, so several fetches may run at once.
 */
package net.brasalio.androidwallet.viewmodels

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import net.brasalio.androidwallet.R
import net.brasalio.androidwallet.config.Wyre
import net.brasalio.androidwallet.model.common.CheckoutPage
import net.brasalio.androidwallet.model.common.PaymentMethod
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.PreferenceHelper

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val client = OkHttpClient()
    private val gson = Gson()

    /**
     * Reserves a Wyre checkout that pays into the wallet's address. The call runs off the main
     * thread; success gets the checkout page, error the service's message, both on the main thread.
     */
    fun fetchCheckoutPage(
        paymentMethod: PaymentMethod,
        currencyCode: String,
        success: (CheckoutPage?) -> Unit,
        error: (String?) -> Unit
    ) {
        val app = getApplication<Application>()
        val wyre = Wyre()
        // With no BRASALIO_ADDRESS stored, dest is null and Gson by default leaves it out of the
        // JSON.
        wyre.dest = PreferenceHelper.getString(app, "BRASALIO_ADDRESS")
        // The config becomes a JSON tree first so the per-call fields can be added; a config field
        // with the same name is replaced by addProperty.
        val order = gson.toJsonTree(wyre).asJsonObject
        order.addProperty("paymentMethod", paymentMethod.value)
        order.addProperty("destCurrency", currencyCode)
        // The wyre_api_url string must end with a slash, as RESERVE_PATH is joined on without one.
        val request = Request.Builder()
            .url(app.getString(R.string.wyre_api_url) + RESERVE_PATH)
            .post(order.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // Made on the calling thread but bound to the main looper, so both callbacks run on the
        // main thread whichever thread called.
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                // use closes the response, and with it the body, even when parsing throws.
                client.newCall(request).execute().use { response ->
                    val body = response.body?.string()
                    if (response.isSuccessful) {
                        // An empty or absent body gives a null page, which success accepts.
                        val page = gson.fromJson(body, CheckoutPage::class.java)
                        main.post { success(page) }
                    } else {
                        // The message field of a JSON error body is used; if the body is not JSON,
                        // lacks message, or is empty, the raw body, possibly null, is passed on
                        // instead.
                        val message = runCatching {
                            gson.fromJson(body, JsonObject::class.java).get("message").asString
                        }.getOrDefault(body)
                        main.post { error(message) }
                    }
                }
            } catch (e: Exception) {
                // Network failures and a success body that Gson cannot parse end here, with the
                // exception's message, which may be null.
                main.post { error(e.message) }
            }
        }.start()
    }

    companion object {
        const val RESERVE_PATH = "v3/orders/reserve"
    }
}
