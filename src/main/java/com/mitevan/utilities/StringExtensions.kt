package com.mitevan.utilities

import java.math.BigDecimal
import java.math.RoundingMode

fun String.centsToDollars(): String {
    if (isEmpty()) return "0"
    // Whole amounts drop decimals: "500" gives "5"; "1234" gives "12.34" after rounding to two
    // places.
    return (toFloat() / 100).let { number ->
        if (number % 1 == 0f) number.toInt().toString() else BigDecimal((number).toString())
            .setScale(2, RoundingMode.HALF_UP).toDouble().toString()
    }
}

/**
 * Rounds to the nearest cent, so float error cannot make "0.29" yield "28".
 */
fun String.dollarsToCents() = (Math.round(toFloat() * 100).toString())
