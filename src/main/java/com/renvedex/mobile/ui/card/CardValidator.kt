/*
 * Checks card input against the CardInfo tables. It detects the network from the leading digits,
 * then validates number length, Luhn checksum, expiry date and CVV length; the length and CVV
 * checks take a CardType, such as the one getCardType returns.
 */
package com.renvedex.mobile.ui.card

import com.renvedex.mobile.ui.card.model.CardType
import java.util.Calendar

/**
 * Validates Cards
 */
public class CardValidator {

    public fun getCardType(input: String): CardType {
        // A lone "4" is enough to recognise Visa; any other input needs at least two digits.
        if (input.length < 2 && input != "4") {
            return CardType.Unknown
        }

        // Input must be digits or toInt throws. Types are tried in enum order, and the first range
        // containing the value returns its type.
        val stripped = input.padEnd(6, '0').take(6).toInt()
        CardType.values().forEach {
            CardInfo.getIinRanges(it).forEach { range ->
                if (stripped > range.last || range.first > stripped) {
                    return@forEach
                }

                return it
            }
        }

        return CardType.Unknown
    }

    public fun checkWithLuhn(cardNumber: String): Boolean {
        var sum = 0
        // Every second digit from the right is added as is, and the rest are doubled, minus 9 when
        // over 9. For 79927398713 this gives 42 + 28 = 70, so it passes.
        for (i in cardNumber.length - 1 downTo 0 step 2) {
            sum += cardNumber[i] - '0'
        }

        for (i in cardNumber.length - 2 downTo 0 step 2) {
            var new = (cardNumber[i] - '0') * 2
            if (new > 9) {
                new -= 9
            }

            sum += new
        }

        return sum % 10 == 0
    }

    public fun isNumberLengthValid(cardNumber: String, cardType: CardType): Boolean =
        CardInfo.getValidNumberLengths(cardType).contains(cardNumber.length)

    public fun isExpiryDateValid(month: String, year: String): Boolean {
        if (month.length < 2 || year.length < 2) {
            return false
        }

        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based; a card stays valid through its whole expiry month.
        val realMonth = calendar.get(Calendar.MONTH) + 1
        val realYear = calendar.get(Calendar.YEAR)

        val castedMonth = month.toInt()
        val castedYear = 2000 + year.toInt()

        if (castedMonth > 12) {
            return false
        }

        if (castedYear < realYear) {
            return false
        }

        if (castedYear == realYear) {
            return castedMonth >= realMonth
        }

        return true
    }

    public fun isCvvValid(cvv: String, cardType: CardType): Boolean =
        cvv.length == CardInfo.getCvvLength(cardType)
}
