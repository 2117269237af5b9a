/*
 * Each method's value is the string sent as paymentMethod in a checkout reservation.
 */
package net.brasalio.androidwallet.model.common

import java.io.Serializable

/**
 * The payment methods that a Wyre checkout takes, under Wyre's names.
 */
enum class PaymentMethod(val value: String) : Serializable {
    DEBIT_CARD("debit-card"),
    APPLE_PAY("apple-pay")
}
