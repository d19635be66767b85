/*
 * Holds entered card number, expiry, CVV and detected network.
 */
package com.renvedex.mobile.ui.card.model

data class Card(
    val pan: String,
    val expiryDate: String,
    val cvv: String,
    val cardType: CardType
)
