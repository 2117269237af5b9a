/*
 * Keeps the restored wallet's credentials in memory and asks the chain about it: restoreWallet
 * sets wallet at once, before any network call, then a new thread asks the node named by
 * chain_node_url for the address's transaction count at the latest block. resetState clears
 * wallet, but a count already in flight still reaches its callback.
 */
package net.brasalio.androidwallet.viewmodels

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import net.brasalio.androidwallet.R
import org.web3j.crypto.Credentials
import org.web3j.protocol.Web3j
import org.web3j.protocol.core.DefaultBlockParameterName
import org.web3j.protocol.http.HttpService

class MultiWalletViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The restored wallet, null until restoreWallet has run.
     */
    var wallet: Credentials? = null

    fun resetState() {
        wallet = null
    }

    /**
     * Restores the wallet from its private key, then asks the chain node, off the main thread, for
     * the wallet's transaction count; the callback gets it on the main thread, or null when it
     * cannot be had.
     */
    fun restoreWallet(
        privateKey: String,
        defaultChain: String?,
        passPhrase: String?,
        callback: (Long?) -> Unit
    ) {
        // Anything thrown by Credentials.create surfaces on the caller's thread, before wallet
        // changes or any thread starts.
        val credentials = Credentials.create(privateKey)
        wallet = credentials
        val nodeUrl = getApplication<Application>().getString(R.string.chain_node_url)
        Thread {
            val count = try {
                val response = Web3j.build(HttpService(nodeUrl))
                    .ethGetTransactionCount(credentials.address, DefaultBlockParameterName.LATEST)
                    .send()
                // Node errors and thrown failures both give null, so null means the count is
                // unknown, not zero.
                if (response.hasError()) null else response.transactionCount.toLong()
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post { callback(count) }
        }.start()
    }
}
