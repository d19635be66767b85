/*
 * Turns raw expiry text into MM/YY form and reports each result through ExpiryDateInputCallbacks
 * as valid, invalid with an error, or invalid quietly.
 */
package com.renvedex.mobile.ui

import com.renvedex.mobile.ui.card.CardValidator

class ExpiryDateInputViewModel(
    private val cardValidator: CardValidator,
    private val expiryDateInputCallbacks: ExpiryDateInputCallbacks
) {

    fun formatExpiryDate(input: String): String {
        if (input.isEmpty()) return ""

        var (month, year) = decomposeDate(input)


        // Digits typed past the month overflow into the year, and a year longer than two pulls its
        // leading digits back into the month; "123" gives "12/3" and "1/234" gives "12/34".
        if (month.length > 2) {
            val lastDigits = month.drop(2)
            month = month.dropLast(lastDigits.count())
            year = "$lastDigits$year"
        }
        if (year.length > 2) {
            val majups = year.dropLast(2)
            month = "$month$majups"
            year = year.drop(majups.count())
        }


        // A single month digit above 1 cannot begin a two-digit month, so "5" becomes "05"; a
        // month of "00" becomes "01".
        if (month.length == 1 && (month.toInt() > 1)) {
            month = "0$month"
        } else if (month.length == 2 && month == "00") {
            month = "01"
        }

        // A lone "1" stays bare while a second digit may follow, whereas "05" gets the separator
        // at once as "05/".
        val formattedInput = if (month.length > 1 || year.isNotEmpty()) {
            "$month/$year"
        } else {
            month
        }

        validateExpiryDate(month, year)

        return formattedInput
    }


    private fun decomposeDate(date: String): Pair<String, String> {
        val pair = date.split("/")
        val month = pair[0]
        val year = if (pair.size == 2) pair[1] else ""
        return Pair(month, year)
    }

    fun validateExpiryDate(expiryDate: String) {
        val (month, year) = decomposeDate(expiryDate)

        if (cardValidator.isExpiryDateValid(month, year)) {
            expiryDateInputCallbacks.onExpiryDateValid("$month/$year")
        } else expiryDateInputCallbacks.onExpiryDateInvalid(true)
    }

    /**
     * Only a complete MM/YY is checked; partial dates are reported invalid but show no error.
     */
    private fun validateExpiryDate(month: String, year: String) {
        if (month.length == 2 && year.length == 2) {
            if (cardValidator.isExpiryDateValid(month, year)) {
                expiryDateInputCallbacks.onExpiryDateValid("$month/$year")
            } else expiryDateInputCallbacks.onExpiryDateInvalid(true)
        } else {
            expiryDateInputCallbacks.onExpiryDateInvalid(false)
        }
    }

    interface ExpiryDateInputCallbacks {
        fun onExpiryDateValid(input: String)
        fun onExpiryDateInvalid(showError: Boolean)
    }
}
