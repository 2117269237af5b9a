package net.brasalio.androidwallet.model.common

/**
 * A reserved Wyre checkout: the page where the user pays.
 */
class CheckoutPage(val url: String? = null)
