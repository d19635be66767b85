/*
 * Card networks with their serialized names; declaration order sets the order in which getCardType
 * tries them.
 */
package com.renvedex.mobile.ui.card.model

enum class CardType(val serializedName: String) {
    Visa("VISA"),
    Mastercard("MASTERCARD"),
    Amex("AMEX"),
    Maestro("MAESTRO"),
    Discover("DISCOVER"),
    Diners("DINERS"),
    JCB("JCB"),
    Unknown("")
}
