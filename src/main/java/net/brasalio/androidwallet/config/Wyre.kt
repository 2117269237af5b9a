/*
 * Fixed checkout parameters: a US debit-card purchase of ETH paid in USD, with only dest set at
 * runtime and destCurrency listed as locked.
 */
package net.brasalio.androidwallet.config

import androidx.annotation.Keep
import com.google.android.gms.common.annotation.KeepName

@KeepName
@Keep
class Wyre {
    val referrerAccountId = "YOUR_WYRE_REFERRER_ACCOUNT_ID"
    val paymentMethod = "debit-card"
    val redirectUrl = "https://wallet.example"
    val country = "US"
    val sourceCurrency = "USD"
    val destCurrency = "ETH"
    var dest:String? = null
    val lockFields = listOf("destCurrency")
}
