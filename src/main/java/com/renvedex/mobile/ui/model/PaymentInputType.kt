/*
 * Names the three payment input kinds: PAN, expiry date and CVV.
 */
package com.renvedex.mobile.ui.model

enum class PaymentInputType {
    PAN,
    ExpiryDate,
    CVV
}
