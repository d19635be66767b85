// Stand-in for the RenveDex (card gateway) SDK's PaymentSession, which the vendored part of the SDK
// lacks: one payment with its JWT and the card details typed in.
package com.renvedex.mobile.core

class PaymentSession(
    val jwtProvider: () -> String,
    val cardPan: String,
    val expiryDate: String,
    val cvv: String,
)
