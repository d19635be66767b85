/*
 * Turns a two-letter country code into its flag emoji by mapping each letter onto the Unicode
 * regional indicator symbols. Any other input is returned unchanged.
 */
package com.mitevan.view.common

import java.util.Locale

fun String.toFlagEmoji(): String {
    if (this.length != 2) return this
    val uppercase = this.uppercase(Locale.ROOT)

    // Map 'A'..'Z' onto the regional indicator symbols
    val firstLetter = Character.codePointAt(uppercase, 0) - 0x41 + 0x1F1E6
    val secondLetter = Character.codePointAt(uppercase, 1) - 0x41 + 0x1F1E6

    // The code points are computed first but used only when both characters are letters, so "1A"
    // is returned as is.
    return if (uppercase[0].isLetter() && uppercase[1].isLetter()) {
        String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
    } else this
}
