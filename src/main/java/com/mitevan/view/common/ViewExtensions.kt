/*
 * Small view helpers plus a normaliser for numeric strings. The normaliser turns the input into a
 * plain dot-decimal string, maps Arabic-Indic digits to ASCII and strips leading zeros.
 */
package com.mitevan.view.common

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/**
 * Height of the current display in pixels, taken from the activity's resources.
 */
val Activity.displayHeight: Int
    get() = resources.displayMetrics.heightPixels

fun replaceNonstandardDigits(number: String): String {
    var localizedNum = number
    if ((number.contains(",") && number.contains("."))
            || (number.contains(".") && number.contains("."))) {
        // The English format treats ',' as grouping and '.' as decimal, so "1,234.5" parses to
        // 1234.5. A result with no fraction comes back as a Long, so "3.0" becomes "3". When
        // nothing at the start can be read, parse returns null and "0.0" is used.
        val format = NumberFormat.getInstance(Locale.ENGLISH)
        val nmbr = format.parse(number, ParsePosition(0))
        localizedNum = nmbr?.toString() ?: "0.0"
    } else {
        // "12,5" becomes "12.5".
        localizedNum = number.replace(",", ".")
    }

    localizedNum = localizedNum
            .replace("\u0660", "0")
            .replace("\u0661", "1")
            .replace("\u0662", "2")
            .replace("\u0663", "3")
            .replace("\u0664", "4")
            .replace("\u0665", "5")
            .replace("\u0666", "6")
            .replace("\u0667", "7")
            .replace("\u0668", "8")
            .replace("\u0669", "9")
    // Keeps at least one character: "007" becomes "7", and a lone "0" stays.
    while (localizedNum.length > 1 && localizedNum.get(0) == '0') {
        localizedNum = localizedNum.substring(1)
    }
    return localizedNum;
}
