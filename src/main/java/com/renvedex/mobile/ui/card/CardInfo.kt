/*
 * Static lookup tables keyed by CardType: six-digit IIN ranges used to detect the network, plus
 * accepted number lengths, display masks, icons and CVV lengths. CardValidator reads the ranges,
 * lengths and CVV length, and the min and max helpers are derived from the length lists.
 */
package com.renvedex.mobile.ui.card

import androidx.annotation.DrawableRes
import com.mitevan.R
import com.renvedex.mobile.ui.card.model.CardType

internal object CardInfo {

    /**
     * Each # is one digit, giving 19 digits, the longest length any type accepts; every type not
     * named in getInputMask uses it.
     */
    const val DEFAULT_INPUT_MASK = "#### #### #### #### ###"

    /**
     * Bounds are inclusive and are compared with the first six digits, which getCardType pads with
     * zeros, so "37" becomes 370000 and falls in an Amex range.
     */
    fun getIinRanges(cardType: CardType): List<IntRange> = when (cardType) {
        CardType.Visa -> listOf(400000..499999)
        CardType.Mastercard -> listOf(510000..559999, 222100..272099)
        CardType.Amex -> listOf(340000..349999, 370000..379999)
        CardType.Maestro -> listOf(
            500000..509999,
            560000..601099,
            601200..622125,
            622926..623999,
            627000..628199,
            628900..639999,
            660000..699999
        )
        CardType.Discover -> listOf(
            601100..601199,
            622126..622925,
            624000..626999,
            628200..628899,
            640000..659999
        )
        CardType.Diners -> listOf(300000..305999, 309500..309599, 380000..399999, 360000..369999)
        CardType.JCB -> listOf(352800..358999)
        // Matches only 0 and 1, so a hit here still yields Unknown.
        CardType.Unknown -> listOf(0..1)
    }

    /**
     * Keep each list ascending, because the min and max helpers take the first and last entries;
     * for Visa that gives 13 and 19.
     */
    fun getValidNumberLengths(cardType: CardType): List<Int> = when (cardType) {
        CardType.Visa -> listOf(13, 16, 19)
        CardType.Mastercard -> listOf(16)
        CardType.Amex -> listOf(15)
        CardType.Maestro -> listOf(12, 13, 14, 15, 16, 17, 18, 19)
        CardType.Discover -> listOf(14, 15, 16, 17, 18, 19)
        CardType.Diners -> listOf(14, 15, 16, 17, 18, 19)
        CardType.JCB -> listOf(15, 16, 19)
        CardType.Unknown -> listOf(16)
    }

    fun getInputMask(cardType: CardType): String = when (cardType) {
        CardType.Amex -> "#### ###### #####"
        CardType.Diners -> "#### ###### ####"
        CardType.Mastercard, CardType.Unknown -> "#### #### #### ####"
        else -> DEFAULT_INPUT_MASK
    }

    @DrawableRes
    fun getIcon(cardType: CardType): Int = when (cardType) {
        CardType.Visa -> R.drawable.ic_visa
        CardType.Mastercard -> R.drawable.ic_mastercard
        CardType.Amex -> R.drawable.ic_amex
        CardType.Maestro -> R.drawable.ic_maestro
        CardType.Discover -> R.drawable.ic_discover
        CardType.Diners -> R.drawable.ic_diners
        CardType.JCB -> R.drawable.ic_jcb
        CardType.Unknown -> R.drawable.ic_credit_card
    }

    fun getMinNumberLength(cardType: CardType) = getValidNumberLengths(cardType).first()

    fun getMaxNumberLength(cardType: CardType) = getValidNumberLengths(cardType).last()

    /**
     * Spaces are counted too: the Amex mask holds 15 digits but is 17 characters long.
     */
    fun getMaxMaskLength(cardType: CardType) = getInputMask(cardType).length

    fun getCvvLength(cardType: CardType) = when (cardType) {
        CardType.Amex -> 4
        else -> 3
    }
}
